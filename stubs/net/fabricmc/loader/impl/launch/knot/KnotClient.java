// Stand-in for Fabric's client main class: starts every mod found on the classpath, then runs the stand-in client.
package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_310;

public class KnotClient {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        start().method_1514();
    }

    /** Calls the "main" entrypoints, creates the client, then calls the "client" entrypoints. */
    public static class_310 start() throws Exception {
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(KnotClient.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        for (Object entrypoint : entrypoints(mods, "main")) ((ModInitializer) entrypoint).onInitialize();
        class_310 client = new class_310();
        for (Object entrypoint : entrypoints(mods, "client")) ((ClientModInitializer) entrypoint).onInitializeClient();
        return client;
    }

    private static List<Object> entrypoints(List<JsonObject> mods, String name) throws Exception {
        List<Object> result = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonArray classes = mod.getAsJsonObject("entrypoints").getAsJsonArray(name);
            if (classes == null) continue;
            for (JsonElement className : classes) {
                // Each listed entrypoint is read as a bare class name and built with its
                // no-argument constructor. Fabric also accepts objects with a value and an
                // adapter, as well as method or field references.
                result.add(Class.forName(className.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        return result;
    }
}
