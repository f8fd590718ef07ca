/* Stand-in for Minecraft's BlockRenderDispatcher: draws a block as the eight corners of its unit cube and keeps the states drawn. */
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockRenderDispatcher {

    public final List<BlockState> rendered = new ArrayList<>();

    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers,
                                  int light, int overlay, ModelData data, RenderType type) {
        rendered.add(state);
        VertexConsumer buffer = buffers.getBuffer(type);
        for (int corner = 0; corner < 8; corner++) {
            buffer.addVertex(pose.last(), corner & 1, corner >> 1 & 1, corner >> 2 & 1);
        }
    }
}
