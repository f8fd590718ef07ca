/* Stand-in for AstemirLib's attachable renderer: records each attachable it would draw, with the pose it was given. */
package com.astemir.astemirlib.re.client.model.render.renderer;

import com.astemir.astemirlib.re.client.model.core.attachable.Attachable;
import com.astemir.astemirlib.re.client.model.core.attachable.AttachableContext;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public final class AstemirAttachableRenderer {

    public static final AstemirAttachableRenderer INSTANCE = new AstemirAttachableRenderer();

    /** One attachable drawn: the stack, the arm holding it and the pose it was drawn at. */
    public record Draw(ItemStack stack, HumanoidArm arm, Matrix4f pose) {
    }

    public final List<Draw> draws = new ArrayList<>();

    private AstemirAttachableRenderer() {
    }

    public void renderAttachables(PoseStack pose, MultiBufferSource buffers, AttachableContext context,
                                  int light, float partialTick) {
        if (Attachable.shouldUseSystem(context)) {
            draws.add(new Draw(context.getItemStack(), context.getArm(), new Matrix4f(pose.last().pose())));
        }
    }
}
