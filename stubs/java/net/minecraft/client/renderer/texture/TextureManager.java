/* Stand-in for Minecraft's TextureManager: textures by id; releasing one closes it. */
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {

    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();

    public void register(ResourceLocation id, DynamicTexture texture) {
        DynamicTexture old = textures.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public void release(ResourceLocation id) {
        DynamicTexture texture = textures.remove(id);
        if (texture != null) {
            texture.close();
        }
    }

    /** The registered texture, or null. */
    public DynamicTexture getTexture(ResourceLocation id) {
        // Minecraft's loads and registers a texture for an unknown id instead of giving null.
        return textures.get(id);
    }
}
