package com.ld.imageoverlay.client;

import com.ld.imageoverlay.ImageEntry;
import com.ld.imageoverlay.OverlayConfig;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public class ImageoverlayClient implements ClientModInitializer {

	public static class_304 openSettingsKey;
	public static class_304 openDragKey;

	@Override
	public void onInitializeClient() {
		openSettingsKey = KeyBindingHelper.registerKeyBinding(new class_304(
			"key.imageoverlay.settings",
			class_3675.class_307.field_1668,
			GLFW.GLFW_KEY_I,
			"category.imageoverlay.general"
		));

		openDragKey = KeyBindingHelper.registerKeyBinding(new class_304(
			"key.imageoverlay.drag",
			class_3675.class_307.field_1668,
			GLFW.GLFW_KEY_O,
			"category.imageoverlay.general"
		));

		new OverlayHudRenderer().register();

		// Sync runs before save and reload, so both the saved file and the reload see the synced
		// entry list.
		ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
			OverlayConfig cfg = OverlayConfig.getInstance();
			cfg.syncWithDisk();
			cfg.save();
			OverlayTextureManager.getInstance().reloadAll();
		});

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			if (openSettingsKey.method_1436()) {
				client.method_1507(new OverlayScreen());
			}
			if (openDragKey.method_1436()) {
				client.method_1507(new OverlayDragScreen());
			}
			// Per-image key bindings (only poll when no screen is open)
			if (client.field_1755 == null) {
				long handle = client.method_22683().method_4490();
				for (ImageEntry entry : OverlayConfig.getInstance().entries) {
					// Edge detection: the toggle happens once when the key goes down, and
					// _keyWasDown stops a held key from toggling again every tick.
					if (entry.boundKey != -1 && GLFW.glfwGetKey(handle, entry.boundKey) == GLFW.GLFW_PRESS) {
						if (!entry._keyWasDown) {
							entry.enabled = !entry.enabled;
							entry._keyWasDown = true;
						}
					} else {
						// Reset only while polling runs, so a key still held when polling resumes
						// toggles once if its flag was cleared earlier.
						entry._keyWasDown = false;
					}
				}
			}
		});
	}
}
