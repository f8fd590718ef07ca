/*
 * When the held stack is the amber lamp item, draws its block model in place of the flat item
 * icon. The block's hanging property is set when it has one. The block is positioned by the item
 * model's transform for the requested display context, then by any per-item placement, and is then
 * scaled toward its top centre. Returning true tells the draw hook to drop the flat item.
 * contextFor turns the caller's context name into a display context.
 */
package com.fentarel.theripunchy;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Quaternionf;

import punchy.api.PunchyApi;

/**
 * Renders the Amber Lamp in hand as a hanging block.
 */
public final class LampRenderer {

    private LampRenderer() {}

    private static final String AMBER_LAMP = "ec_ad:amber_lamp";

    static boolean isAmberLamp(Object stack) {
        // Compares the item's registry id, in namespace:path form, with AMBER_LAMP. A
        // non-ItemStack or an empty stack never matches.
        return stack instanceof ItemStack s
                && !s.isEmpty()
                && AMBER_LAMP.equals(BuiltInRegistries.ITEM
                        .getKey(s.getItem()).toString());
    }

    /** When set, the flat item is drawn as well as the block. */
    public static boolean debugAlsoIcon = false;

    /** Block-to-item scale. */
    public static float scale = 0.7f;

    /**
     * Draws the lamp as a hanging block, placed by the item model's transform for the display
     * context plus any per-item placement. Returns true when the flat item should not be drawn.
     */
    static boolean draw(PunchyApi.ItemDraw draw) {
        // Returning false leaves the flat item to be drawn as usual.
        if (!ClawConfig.enabled()
                || !ClawConfig.OTHER_WEAPONS.get()
                || !isAmberLamp(draw.stack())) return false;

        // Every early return happens before pushPose, so the pose stack stays balanced.
        if (!(draw.poseStack() instanceof PoseStack pose)
                || !(draw.sink() instanceof MultiBufferSource buffers)
                || !(((ItemStack) draw.stack()).getItem() instanceof BlockItem blockItem)) return false;

        ItemStack stack = (ItemStack) draw.stack();
        BlockState state = blockItem.getBlock().defaultBlockState();
        // Only blocks that have the hanging property get it set. Any other block is drawn in its
        // default state.
        if (state.hasProperty(LanternBlock.HANGING)) {
            state = state.setValue(LanternBlock.HANGING, true);
        }

        Minecraft mc = Minecraft.getInstance();

        // The item model's transform for this display context anchors the lamp.
        BakedModel itemModel = mc.getItemRenderer().getModel(stack, mc.level, mc.player, 0);
        ItemDisplayContext context = contextFor(draw.displayContext(), draw.leftArm());
        pose.pushPose();
        itemModel.applyTransform(context, pose, draw.leftArm());
        // Together with the next line this is a net shift of (0, 0.5, 0) within the context
        // transform.
        pose.translate(-0.5f, -0.5f, -0.5f); // block's own centring, inside the context transform
        pose.translate(0.5f, 1.0f, 0.5f);

        // Per-item placement, offsets in sixteenths of a block and rotations in degrees.
        WeaponPlacements.Placement place = WeaponPlacements.forStack(stack);
        // Without a placement the lamp keeps the anchor position and no rotation.
        if (place != null) {
            float side = draw.leftArm() ? -1f : 1f;
            // For example, x = 4 gives a quarter-block shift, toward −X on the left arm.
            pose.translate(side * place.x / 16f, place.y / 16f, place.z / 16f);
            // Sign-flip the left arm for the mirror: Y and Z negate, X does not.
            pose.mulPose(new Quaternionf()
                    .rotationZYX((float) Math.toRadians(side * place.rz),
                            (float) Math.toRadians(side * place.ry),
                            (float) Math.toRadians(place.rx)));
        }

        // Scaling before the final shift pivots on the block's top centre (0.5, 1, 0.5), so the
        // lamp shrinks toward the point it hangs from. At 0.7 the block's corner (0, 0, 0) ends at
        // (−0.35, −0.7, −0.35).
        pose.scale(scale, scale, scale);
        pose.translate(-0.5f, -1.0f, -0.5f);

        mc.getBlockRenderer().renderSingleBlock(
                state,
                pose,
                buffers,
                draw.light(),
                draw.overlay(),
                ModelData.EMPTY,
                Sheets.cutoutBlockSheet());
        pose.popPose();
        // With debugAlsoIcon set this returns false, so the flat item is drawn too.
        return !debugAlsoIcon;
    }

    /**
     * Parses a display context name (e.g. {@code FIRST_PERSON_LEFT_HAND} or
     * {@code firstpersonlefthand}) to an {@link ItemDisplayContext}, defaulting to the
     * first-person hand of the arm drawn.
     */
    private static ItemDisplayContext contextFor(String token, boolean leftArm) {
        if (token != null) {
            // For example, "first_person_left_hand" and "First Person Left Hand" both become
            // "firstpersonlefthand" and match FIRST_PERSON_LEFT_HAND.
            String want = token.trim().toLowerCase(Locale.ROOT).replace("_", "").replace(" ", "");
            for (ItemDisplayContext c : ItemDisplayContext.values()) {
                if (c.name().toLowerCase(Locale.ROOT).replace("_", "").equals(want)
                        || c.getSerializedName().toLowerCase(Locale.ROOT).replace("_", "").equals(want)) return c;
            }
        }
        // Reached for a null token or a name that matches no context.
        return leftArm ? ItemDisplayContext.FIRST_PERSON_LEFT_HAND : ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
    }
}
