/*
 * Supplies attachable-weapon support for Punchy's first-person hooks: it maps certain item ids to
 * idle kinds and clip substitutes, asks the attachable system whether a held stack draws as an
 * attachable, and renders it either on the live arm (draw) or on a cached, zero-posed PlayerModel
 * (drawInItemFrame). Both draw paths share the static RENDER context, beginning it with
 * beginThirdPerson and ending it in a finally block, and PROBE is used the same way for queries.
 * Placement comes from WeaponPlacements through adjustFor and is applied in the hand frame by
 * applyHandAdjust. Horn draws also keep per-hand static state that freezes the idle orientation
 * while the horn is blown.
 */
package com.fentarel.theripunchy;

import com.astemir.astemirlib.re.client.model.core.attachable.Attachable;
import com.astemir.astemirlib.re.client.model.core.attachable.AttachableContext;
import com.astemir.astemirlib.re.client.model.render.renderer.AstemirAttachableRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import punchy.api.PunchyApi;

/**
 * Draws ec_ad weapon attachables in the player's hands through {@link AstemirAttachableRenderer},
 * using this class's own {@link AttachableContext}s, with per-item placement from
 * {@link WeaponPlacements}. Rendering is gated behind {@link ClawConfig#enabled()} and
 * {@code ClawConfig.OTHER_WEAPONS}.
 */
final class WeaponCompat {

    /** Context reused purely to ask "would ec_ad render this weapon as an attachable?". */
    private static final AttachableContext PROBE = new AttachableContext();
    /** Context reused to actually render the weapon model. */
    private static final AttachableContext RENDER = new AttachableContext();

    /**
     * Player model used as the standalone frame for item-frame draws; its arms are reset to a
     * zeroed pose on every use.
     */
    private static PlayerModel<?> frameModel;

    /**
     * Static helpers only; never instantiated.
     */
    private WeaponCompat() {}

    /**
     * Maps an ec_ad item to the idle kind Punchy should use for it, or {@code null} when no
     * override applies.
     */
    static String kindFor(Object stack) {
        // Takes Object so callers can pass an untyped stack; anything that is not a non-empty
        // ItemStack gets null.
        if (stack instanceof ItemStack s && !s.isEmpty()) {
            // Registry key as a "namespace:path" string, the form the literals below are compared
            // against.
            String id = BuiltInRegistries.ITEM.getKey(s.getItem()).toString();
            if (id.equals("ec_ad:chorus_scythe")) return "SWORD";
            if (id.equals("ec_ad:amber_lamp")) return "LANTERN";
        }
        return null;
    }

    /**
     * Replaces the {@code interact} clip with {@code use_horn} while the scorching horn is held in
     * that hand and the clip exists; every other clip is returned unchanged.
     */
    static String remapClip(String clip, boolean mainHand) {
        // Every clip other than interact, and every clip while the feature is switched off,
        // returns before the player is touched.
        if (!"interact".equals(clip) || !ClawConfig.enabled() || !ClawConfig.OTHER_WEAPONS.get()) {
            return clip;
        }
        Player player = Minecraft.getInstance().player;
        // With no local player there is no held item to inspect, so the clip stays as it was.
        if (player == null) return clip;
        ItemStack held = player.getItemInHand(mainHand
                ? InteractionHand.MAIN_HAND
                : InteractionHand.OFF_HAND);
        String id = BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
        // Both conditions must hold: the horn in the requested hand and a registered use_horn
        // clip; otherwise interact is kept.
        return id.equals("ec_ad:scorching_horn") && PunchyApi.clipExists("use_horn")
                ? "use_horn"
                : clip;
    }

    /**
     * Per-item placement as {@code {rx, ry, rz, x, y, z, scale}} in model units, degrees for
     * rotation, taken from {@link WeaponPlacements#forStack}; {@code null} when there is none.
     */
    static float[] adjustFor(ItemStack stack) {
        // Note the reordering: Placement stores position first, but this array puts rotation
        // first, so p.rx lands in index 0 and p.x in index 3; the scale slot is fixed at 1.
        WeaponPlacements.Placement p = WeaponPlacements.forStack(stack);
        return p == null ? null : new float[]{p.rx, p.ry, p.rz, p.x, p.y, p.z, 1.0F};
    }

    /**
     * Applies the placement in the arm's hand frame rather than the world frame, so the weapon
     * follows the arm however it is angled. The adjustment is conjugated by the hand frame and
     * multiplied onto the pose stack as one matrix.
     *
     * @param arm     arm bone whose pose defines the hand frame
     * @param leftArm whether the left arm holds the weapon (mirrors the placement)
     * @param p       placement as returned by {@link #adjustFor}
     */
    static void applyHandAdjust(PoseStack poseStack, ModelPart arm, boolean leftArm, float[] p) {
        // The frame: the arm bone's pose, then down to the hand, in model units.
        Matrix4f frame = new Matrix4f().translate(arm.x / 16.0F, arm.y / 16.0F, arm.z / 16.0F)
                .rotate(new Quaternionf().rotationZYX(arm.zRot, arm.yRot, arm.xRot))
                .translate((leftArm ? 1f : -1f) / 16.0F, 10f / 16.0F, 0.0F);

        // For the left arm the x offset, yaw and roll are mirrored.
        float m = leftArm ? -1f : 1f;
        // rotationZYX takes angles for Z, Y, X, so p[2] is roll, p[1] yaw and p[0] pitch; only
        // yaw, roll and the x offset flip for the left arm. Example: left arm with p[3] = -0.5
        // translates x by 0.5/16 = 0.03125. Scale falls back to 1 when absent or not positive.
        Matrix4f adjust = new Matrix4f()
                .translate(m * p[3] / 16.0F, p[4] / 16.0F, p[5] / 16.0F)
                .rotate(new Quaternionf().rotationZYX((float) Math.toRadians(m * p[2]), (float) Math.toRadians(m * p[1]), (float) Math.toRadians(p[0])))
                .scale(p.length > 6 && p[6] > 0F ? p[6] : 1F);
        // frame · adjust · frame⁻¹ moves the adjustment's origin and axes to the hand point; with
        // an identity adjustment the result is identity and the pose is unchanged. JOML mul
        // post-multiplies, so this order matters.
        poseStack.mulPose(new Matrix4f(frame).mul(adjust).mul(new Matrix4f(frame).invert()));
    }

    /**
     * The arm holding the item in this slot: the main arm for the main hand, the other arm for the
     * off hand.
     */
    static HumanoidArm armFor(LivingEntity entity, EquipmentSlot slot) {
        // For a left-handed player the main hand is LEFT and the off hand RIGHT.
        return slot == EquipmentSlot.MAINHAND ? entity.getMainArm() : entity.getMainArm().getOpposite();
    }

    /** Main hand is the main arm's hand, off-hand is the other one. */
    static EquipmentSlot slotFor(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    /**
     * Whether the non-claw stack in this hand slot would be drawn by its attachable model.
     */
    static boolean isAttachableWeapon(LivingEntity entity, EquipmentSlot slot) {
        // Armour and other non-hand slots are rejected before the stack is read.
        if (entity == null || slot != EquipmentSlot.MAINHAND && slot != EquipmentSlot.OFFHAND) return false;
        ItemStack stack = entity.getItemBySlot(slot);
        // Claws always report false here, as do empty hands.
        if (stack.isEmpty() || ClawItems.isClaws(stack)) return false;
        // No model is passed for the probe; the finally block ends the context even if
        // shouldUseSystem throws.
        PROBE.beginThirdPerson(entity, slot, armFor(entity, slot), null);
        try {
            return Attachable.shouldUseSystem(PROBE);
        } finally {
            PROBE.end();
        }
    }

    /**
     * The slot in which {@code player} holds the item (same instance or a matching stack), or
     * {@code null}. The main hand is checked first.
     */
    static EquipmentSlot slotHolding(Player player, Object stack) {
        if (!(stack instanceof ItemStack s) || s.isEmpty()) return null;
        // Identity is tried first, then ItemStack.matches, so an equal copy also counts; when both
        // hands hold equal stacks the main hand wins.
        if (player.getMainHandItem() == s || ItemStack.matches(player.getMainHandItem(), s)) {
            return EquipmentSlot.MAINHAND;
        }
        if (player.getOffhandItem() == s || ItemStack.matches(player.getOffhandItem(), s)) {
            return EquipmentSlot.OFFHAND;
        }
        return null;
    }

    /**
     * Whether a held weapon is drawn through the item frame instead of on the first-person arm;
     * currently always the case.
     */
    static boolean useItemFrame(ItemStack stack) {
        return true;
    }

    // ---- item frame -----------------------------------------------------------------------

    /**
     * The standalone frame's model, with both arms reset to zero position, rotation and unit
     * scale before it is returned.
     */
    private static PlayerModel<?> frameModel() {
        // Built lazily on first use from the baked player layer; false selects the non-slim arms.
        if (frameModel == null) {
            frameModel = new PlayerModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER), false);
        }
        PoseStack scratch = new PoseStack();
        // Reset on every call so no pose left on the shared model by the previous draw carries
        // into the next one.
        for (ModelPart arm : new ModelPart[]{frameModel.rightArm, frameModel.leftArm}) {
            arm.setPos(0, 0, 0);
            arm.setRotation(0, 0, 0);
            arm.xScale = 1f;
            arm.yScale = 1f;
            arm.zScale = 1f;
            arm.translateAndRotate(scratch);
        }
        return frameModel;
    }

    /**
     * Draws the weapon in the slot through Punchy's item frame. Returns {@code false} when the
     * draw context does not carry a pose stack and buffer source.
     */
    static boolean drawInItemFrame(PunchyApi.ItemDraw ctx, Player player, EquipmentSlot slot) {
        // Returns before pushPose, so a rejected context leaves the stack untouched.
        if (!(ctx.poseStack() instanceof PoseStack pose)
                || !(ctx.sink() instanceof MultiBufferSource buffers)) return false;
        HumanoidArm arm = armFor(player, slot);
        boolean left = arm == HumanoidArm.LEFT;
        // Paired with the popPose in the finally block, so an exception from the renderer still
        // restores the stack.
        pose.pushPose();
        // The horn correction goes first so it acts on the incoming draw matrix, before the frame
        // offsets below.
        keepIdleOrientation(ctx, player, slot, pose);
        // Positions below are model units, converted with px/16.
        pose.translate(-(left ? -1f : 1f) / 16.0F, -2.0F / 16.0F, 10.0F / 16.0F);
        pose.mulPose(Axis.YP.rotationDegrees(-180.0F));
        pose.mulPose(Axis.XP.rotationDegrees(90.0F));
        float[] adjust = adjustFor(player.getItemBySlot(slot));
        PlayerModel<?> model = frameModel();
        // The placement is applied around the zeroed frame model's arm.
        if (adjust != null) applyHandAdjust(pose, left ? model.leftArm : model.rightArm, left, adjust);
        // The zeroed frame model is passed instead of the player's live model, so the weapon is
        // posed against the reset arms.
        RENDER.beginThirdPerson(player, slot, arm, model);
        try {
            AstemirAttachableRenderer.INSTANCE.renderAttachables(pose, buffers, RENDER, ctx.light(), ctx.partialTick());
        } finally {
            RENDER.end();
            pose.popPose();
        }
        return true;
    }

    // ---- horn: freeze the idle orientation while blowing ----------------------------------
    /**
     * Per hand: while the horn is not locked its current rotation is recorded as the idle pose.
     * Blowing the horn locks it to that recorded rotation; the lock is released once the rotation
     * is back within {@link #SETTLED_ANGLE} of the idle pose, or {@link #MAX_LOCK_AFTER_USE_MS}
     * after the last blow, but never while a screen is open.
     */
    private static final Matrix4f[] HORN_IDLE = {new Matrix4f(), new Matrix4f()};
    /**
     * Index 0 is the main hand and 1 the off hand, matching the hand index computed in
     * keepIdleOrientation.
     */
    private static final boolean[] HORN_IDLE_SET = new boolean[2];
    private static final boolean[] HORN_LOCKED = new boolean[2];
    private static final long[] HORN_RELEASED_AT = new long[2];
    /**
     * Three degrees, about 0.0524 radians, compared against angleBetween's result.
     */
    private static final float SETTLED_ANGLE = (float) Math.toRadians(3);
    /**
     * Measured in Util.getMillis milliseconds from the last frame in which the horn was being
     * blown.
     */
    private static final long MAX_LOCK_AFTER_USE_MS = 4000;

    /** Holds the horn hand at its idle orientation while the horn is locked. */
    private static void keepIdleOrientation(PunchyApi.ItemDraw ctx, Player player, EquipmentSlot slot, PoseStack pose) {
        ItemStack stack = player.getItemBySlot(slot);
        // Non-horn items return at once and leave the per-hand state untouched.
        if (!"ec_ad:scorching_horn".equals(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString())) return;

        int hand = slot == EquipmentSlot.MAINHAND ? 0 : 1;
        // Orientation is read without the translation so a changing position never reads as a
        // turning hand.
        Matrix4f draw = ctx.matrix(new Matrix4f());
        Matrix4f rotation = new Matrix4f(draw).setTranslation(0f, 0f, 0f);
        // Identity comparison: only this exact stack being used counts as blowing.
        boolean blowing = player.isUsingItem() && player.getUseItem() == stack;
        long now = Util.getMillis();

        if (blowing) {
            // Lock only once an idle pose has been recorded.
            if (!HORN_LOCKED[hand]) HORN_LOCKED[hand] = HORN_IDLE_SET[hand];
            // Refreshed on every blowing frame, so the timeout starts when blowing stops; stopping
            // at 10000 ms allows a forced release after 14000 ms if no screen is open.
            HORN_RELEASED_AT[hand] = now;
        } else if (HORN_LOCKED[hand]) {
            // Keep the lock while a screen is open.
            boolean menuOpen = Minecraft.getInstance().screen != null;
            // Only computed while locked and not blowing, since that is the only case that can
            // release the lock.
            float angle = angleBetween(rotation, HORN_IDLE[hand]);
            // Release once the idle orientation is regained, or after the time limit since the
            // last blow.
            if ((!menuOpen && angle < SETTLED_ANGLE) || (now - HORN_RELEASED_AT[hand] > MAX_LOCK_AFTER_USE_MS && !menuOpen)) {
                HORN_LOCKED[hand] = false;
            }
        }

        // While unlocked, the idle rotation follows the latest frame, including the frame on which
        // the lock was just released, which then draws with no correction.
        if (!HORN_LOCKED[hand]) {
            HORN_IDLE[hand].set(rotation);
            HORN_IDLE_SET[hand] = true;
            return;
        }
        // Undo the current draw matrix and apply the idle rotation at the current position.
        Vector3f position = draw.getTranslation(new Vector3f());
        Matrix4f idle = new Matrix4f(HORN_IDLE[hand]).setTranslation(position);
        pose.mulPose(new Matrix4f(draw).invert().mul(idle));
    }

    /** Angle between two rotations, in radians. */
    private static float angleBetween(Matrix4f a, Matrix4f b) {
        // getNormalizedRotation drops any scale so only orientation is compared.
        Quaternionf qa = a.getNormalizedRotation(new Quaternionf());
        Quaternionf qb = b.getNormalizedRotation(new Quaternionf());
        // The dot product sign flips with quaternion hemisphere; fold it to the nearest way round.
        float dot = Math.min(1f, Math.abs(qa.dot(qb)));
        // Example: a dot of 1 gives 0; a dot of cos(1.5°) ≈ 0.99966 gives 3°, exactly
        // SETTLED_ANGLE. The clamp to 1 stops float rounding from making acos return NaN.
        return (float) (2.0 * Math.acos(dot));
    }

    // ---- rendering ------------------------------------------------------------------------

    static void draw(PunchyApi.ArmDraw draw) {
        // Same config gate as remapClip; when off, nothing is drawn on the arm.
        if (!ClawConfig.enabled() || !ClawConfig.OTHER_WEAPONS.get()) return;
        // Any context value of an unexpected type skips the whole draw.
        if (!(draw.player() instanceof Player player) || !(draw.poseStack() instanceof PoseStack poseStack)
                || !(draw.sink() instanceof MultiBufferSource buffers) || !(draw.playerModel() instanceof HumanoidModel<?> model)) return;

        // Main hand is considered first; each slot is tested against the arm currently being
        // drawn.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) {
            HumanoidArm arm = armFor(player, slot);
            // Only the slot whose holding arm is the arm Punchy is drawing is rendered in this
            // call.
            if ((arm == HumanoidArm.LEFT) != draw.leftArm()) continue;
            // only weapons Punchy takes over in first person and that are not drawn via the item frame
            if (!PunchyCompat.takesOverFirstPerson(player, slot, player.getItemBySlot(slot))
                    || useItemFrame(player.getItemBySlot(slot))) continue;

            // Begun before pushPose; the finally block ends the context whatever happens during
            // rendering.
            RENDER.beginThirdPerson(player, slot, arm, model);
            try {
                poseStack.pushPose();
                float[] adjust = adjustFor(player.getItemBySlot(slot));
                ModelPart armPart = arm == HumanoidArm.LEFT ? model.leftArm : model.rightArm;
                // Uses the live model's arm, so the placement follows whatever pose the arm has
                // this frame.
                if (adjust != null) applyHandAdjust(poseStack, armPart, arm == HumanoidArm.LEFT, adjust);
                AstemirAttachableRenderer.INSTANCE.renderAttachables(poseStack, buffers, RENDER, draw.light(), draw.partialTick());
                poseStack.popPose();
            } finally {
                RENDER.end();
            }
        }
    }
}
