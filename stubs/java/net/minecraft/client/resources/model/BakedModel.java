/* Stand-in for Minecraft's BakedModel: an item model's transform per display context. */
package net.minecraft.client.resources.model;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;

public class BakedModel {

    /** Contexts without an entry leave the pose as it is. */
    public final Map<ItemDisplayContext, Matrix4f> transforms = new EnumMap<>(ItemDisplayContext.class);

    public BakedModel applyTransform(ItemDisplayContext context, PoseStack pose, boolean leftHand) {
        Matrix4f transform = transforms.get(context);
        if (transform != null) {
            pose.mulPose(transform);
        }
        return this;
    }
}
