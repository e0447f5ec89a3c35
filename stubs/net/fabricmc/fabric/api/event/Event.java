// Stand-in for Fabric's Event: registered listeners, all called through the invoker.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public abstract class Event<T> {
    public abstract void register(T listener);

    public abstract T invoker();

    /** An event whose invoker is made from its list of listeners. */
    public static <T> Event<T> of(Function<List<T>, T> invokerFactory) {
        List<T> listeners = new ArrayList<>();
        T invoker = invokerFactory.apply(listeners);
        return new Event<>() {
            @Override
            public void register(T listener) {
                listeners.add(listener);
            }

            @Override
            public T invoker() {
                return invoker;
            }
        };
    }
}
