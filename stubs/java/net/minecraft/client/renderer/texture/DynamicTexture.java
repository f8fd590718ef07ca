/* Stand-in for Minecraft's DynamicTexture: a texture made from an image in memory. */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture {

    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public void close() {
        pixels.close();
    }
}
