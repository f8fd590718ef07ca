/*
 * Draws the claw gauntlet mesh onto a player's arm when handed a PunchyApi.ArmDraw request. draw
 * returns early unless the mod is enabled, the player holds claws that PunchyCompat says take over
 * first person, the request carries a PoseStack and a MultiBufferSource, an arm part can be found,
 * and ClawGloveModel has quads and a texture loaded. It then moves into the arm part's space and
 * applies the stack's WeaponPlacements offset and rotation, mirrored for the left arm. Finally it
 * emits every quad of that side's glove with the request's light and overlay.
 */
package com.fentarel.theripunchy;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

import punchy.api.PunchyApi;

/**
 * Draws the claw gauntlet on the arm Punchy hands over.
 */
final class ClawArmRenderer {

    /** Vertical offset from the arm part's origin to the gauntlet placement origin, in pixels. */
    private static final float PIVOT_Y = 7.0F;

    /** Horizontal scale applied to the gauntlet on slim arms. */
    private static final float SLIM_WIDTH = 0.85F;

    private ClawArmRenderer() {
    }

    static void draw(PunchyApi.ArmDraw draw) {
        if (!ClawConfig.enabled()) {
            return;
        }
        if (!(draw.player() instanceof Player player)) {
            return;
        }

        ItemStack stack = ClawItems.heldClaws(player);
        if (stack.isEmpty() || !PunchyCompat.takesOverFirstPerson(stack)) {
            return;
        }
        if (!(draw.poseStack() instanceof PoseStack pose)
                || !(draw.sink() instanceof MultiBufferSource sink)) {
            return;
        }

        boolean left = draw.leftArm();
        ModelPart arm = armPart(draw, left);
        if (arm == null) {
            return;
        }

        List<ClawGloveModel.Quad> gloves = ClawGloveModel.INSTANCE.glove(left);
        ClawGloveModel.Texture texture =
                ClawGloveModel.INSTANCE.texture(ClawItems.textureName(stack));
        if (gloves.isEmpty() || texture == null) {
            return;
        }

        // sideFactor is +1 for the left arm and -1 for the right, so one placement mirrors across
        // both arms; armCentre is 1 for a wide left arm and -0.5 for a slim right arm.
        float sideFactor = left ? 1.0F : -1.0F;
        // Centreline of the arm, mirrored per side and narrower for slim arms.
        float armCentre = sideFactor * (draw.slim() ? 0.5F : 1.0F);
        WeaponPlacements.Placement placement = WeaponPlacements.forStack(stack);
        float px = placement == null ? 0.0F : placement.x;
        float py = placement == null ? 0.0F : placement.y;
        float pz = placement == null ? 0.0F : placement.z;
        float rx = placement == null ? 0.0F : placement.rx;
        float ry = placement == null ? 0.0F : placement.ry;
        float rz = placement == null ? 0.0F : placement.rz;

        // Every early return comes before this push, so each push is matched by the pop at the
        // end.
        pose.pushPose();
        // Move into the arm part's space, then out to the placement origin.
        arm.translateAndRotate(pose);
        // Worked x offset with px = 2 on wide arms: left gives (1 - 2) / 16 = -1/16 block and
        // right gives (-1 + 2) / 16 = 1/16. Dividing by 16 turns pixels into blocks.
        pose.translate(
                (armCentre + sideFactor * -px) / 16.0F,
                (PIVOT_Y + py) / 16.0F,
                pz / 16.0F);
        // Y and Z rotations are mirrored for the left arm.
        pose.mulPose(new Quaternionf().rotationZYX(
                (float) Math.toRadians(-sideFactor * rz),
                (float) Math.toRadians(-sideFactor * ry),
                (float) Math.toRadians(rx)));
        if (draw.slim()) {
            pose.scale(SLIM_WIDTH, 1.0F, 1.0F);
        }
        // Undoes the 7-pixel drop, so the rotation and slim scale act about that pivot while the
        // vertices stay measured from the arm origin plus the placement offset.
        pose.translate(0.0F, -PIVOT_Y / 16.0F, 0.0F);

        PoseStack.Pose matrices = pose.last();
        VertexConsumer buffer = sink.getBuffer(RenderType.entityCutoutNoCull(texture.id()));
        // Quad uvs are in texture pixels, so u = 32 on a 64-wide texture becomes 0.5.
        float inverseW = 1.0F / texture.width();
        float inverseH = 1.0F / texture.height();
        int light = draw.light();
        int overlay = draw.overlay();

        for (ClawGloveModel.Quad quad : gloves) {
            float[] pos = quad.pos();
            float[] uv = quad.uv();
            for (int i = 0; i < 4; i++) {
                // Corner i reads pos[3i..3i+2] and uv[2i..2i+1], with positions scaled from pixels
                // to blocks. The colour is opaque white, so the texture is not tinted.
                buffer.addVertex(matrices, pos[i * 3] / 16.0F, pos[i * 3 + 1] / 16.0F,
                                pos[i * 3 + 2] / 16.0F)
                        .setColor(0xFFFFFFFF)
                        .setUv(uv[i * 2] * inverseW, uv[i * 2 + 1] * inverseH)
                        .setOverlay(overlay)
                        .setLight(light)
                        .setNormal(matrices, quad.nx(), quad.ny(), quad.nz());
            }
        }
        pose.popPose();
    }

    /**
     * The arm part to draw on: the one Punchy reports, otherwise the matching arm of the player
     * model.
     */
    private static ModelPart armPart(PunchyApi.ArmDraw draw, boolean left) {
        if (draw.armPart() instanceof ModelPart part) {
            return part;
        }
        if (draw.playerModel() instanceof PlayerModel<?> player) {
            return left ? player.leftArm : player.rightArm;
        }
        return null;
    }
}
