/*
 * Fabric common entry point whose onInitialize does no work.
 */
package com.ld.imageoverlay;

import net.fabricmc.api.ModInitializer;

public class Imageoverlay implements ModInitializer {
	@Override
	public void onInitialize() {
	}
}
