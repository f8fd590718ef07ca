/* Stand-in for Minecraft's Sheets: the render type of blocks drawn from the block atlas. */
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public final class Sheets {

    private Sheets() {
    }

    public static RenderType cutoutBlockSheet() {
        return new RenderType("cutout_block_sheet", ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png"));
    }
}
