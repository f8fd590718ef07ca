/* Stand-in for Minecraft's ModelLayers: the player model layer. */
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayers {

    public static final ResourceLocation PLAYER = ResourceLocation.withDefaultNamespace("player");

    private ModelLayers() {
    }
}
