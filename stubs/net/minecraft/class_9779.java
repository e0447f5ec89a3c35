// Stand-in for Minecraft's class_9779 (RenderTickCounter); the mod calls none of its members.
package net.minecraft;

public interface class_9779 {
}
