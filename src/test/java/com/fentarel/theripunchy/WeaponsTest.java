/*
 * Tests how the mod draws and classifies ec_ad weapons through the hooks it registers in PunchyApi
 * under its mod ID. It covers the horn's pose while blown, the OTHER_WEAPONS switch that limits
 * the takeover to the claws, and the lamp's display context chosen by name. Results are read from
 * the poses that the AstemirLib renderer records and from the vertex positions written into
 * MultiBufferSource buffers. One game serves the whole class.
 */
package com.fentarel.theripunchy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import example.Host;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import punchy.api.PunchyApi;

class WeaponsTest {

    static final String ID = TheriPunchy.MOD_ID;

    @BeforeAll
    static void start(@TempDir Path game) {
        Host.start(game);
    }

    /** Draws the off-hand item at that matrix and gives the pose the attachable was drawn at. */
    static Matrix4f drawOffHandAt(Matrix4f at) {
        PoseStack pose = new PoseStack();
        pose.mulPose(at);
        var player = Minecraft.getInstance().player;
        PunchyApi.ITEM_DRAWS.get(ID).test(new PunchyApi.ItemDraw(player, player.getOffhandItem(), pose,
                new MultiBufferSource(), null, true, 0, 0, 0F, new Matrix4f(at)));
        // The newest recorded Draw is the one made by this call, so its pose is what the hook
        // handed to AstemirLib.
        var draws = JobsTest.ASTEMIR.draws;
        return draws.get(draws.size() - 1).pose();
    }

    @Test
    void theHornKeepsItsIdleOrientationWhileBlownUntilItSettles() {
        var player = Host.spawn(null, "ec_ad:scorching_horn");
        // The idle matrix is a plain translation, and the turned one adds 0.5 radians about X, so
        // the two differ only in orientation.
        Matrix4f idle = new Matrix4f().translation(0.1F, 0.2F, 0.3F);
        Matrix4f turned = new Matrix4f(idle).rotateX(0.5F);
        Matrix4f atIdle = drawOffHandAt(idle);
        player.startUsingItem(InteractionHand.OFF_HAND);
        // While the horn is in use, drawing at the turned matrix still gives the pose captured at
        // the idle draw.
        assertTrue(atIdle.equals(drawOffHandAt(turned), 1e-5F));
        // After startUsingItem(null) the idle pose is still held. Only after a draw at the idle
        // matrix does the turned matrix show through.
        player.startUsingItem(null);
        assertTrue(atIdle.equals(drawOffHandAt(turned), 1e-5F));
        drawOffHandAt(idle);
        assertFalse(atIdle.equals(drawOffHandAt(turned), 1e-5F));
    }

    @Test
    void withOtherWeaponsOffOnlyTheClawsAreTakenOver() {
        // OTHER_WEAPONS is shared config, so the finally block turns it back on for the other
        // tests.
        ClawConfig.OTHER_WEAPONS.set(false);
        try {
            Host.spawn("ec_ad:theri_claw_iron", "ec_ad:lush_mace");
            // As in RegisterFailureTest, used is true where AstemirLib still draws. Here the
            // main-hand claws are taken over, and the off-hand mace is left to AstemirLib.
            assertFalse(JobsTest.used(EquipmentSlot.MAINHAND, true));
            assertTrue(JobsTest.used(EquipmentSlot.OFFHAND, true));
            // drawItem returns false for the mace and the lamp, and ITEM_KINDS gives no kind for
            // the scythe.
            assertFalse(Host.drawItem(Host.stack("ec_ad:lush_mace"), true, null, new MultiBufferSource()));
            assertFalse(Host.drawItem(Host.stack("ec_ad:amber_lamp"), false, null, new MultiBufferSource()));
            assertNull(PunchyApi.ITEM_KINDS.get(ID).apply(Host.stack("ec_ad:chorus_scythe")));
            Host.spawn("ec_ad:scorching_horn", null);
            // With only the claws taken over, the horn's interact clip passes through unchanged.
            assertEquals("interact", PunchyApi.CLIP_REMAPS.get(ID).apply("interact", true));
        } finally {
            ClawConfig.OTHER_WEAPONS.set(true);
        }
    }

    /**
     * Draws the lamp and returns the first vertex of the first buffer, which moves by whatever
     * display transform was applied.
     */
    static Vector3f lampCorner(String displayContext, boolean leftArm) {
        MultiBufferSource sink = new MultiBufferSource();
        Host.drawItem(Host.stack("ec_ad:amber_lamp"), leftArm, displayContext, sink);
        return sink.buffers.values().iterator().next().positions.get(0);
    }

    @Test
    void theLampTakesTheDisplayContextItsNameGives() {
        Host.spawn("ec_ad:amber_lamp", null);
        ItemStack lamp = Host.stack("ec_ad:amber_lamp");
        var model = Minecraft.getInstance().getItemRenderer().getModel(lamp, null, null, 0);
        // These transforms shift the model by 5 along Y and by 5 along X, so the first vertex
        // moves by exactly that much when its context applies.
        model.transforms.put(ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, new Matrix4f().translation(0F, 5F, 0F));
        model.transforms.put(ItemDisplayContext.FIRST_PERSON_LEFT_HAND, new Matrix4f().translation(5F, 0F, 0F));
        // A name that matches no context gives the baseline, with neither translation applied.
        Vector3f plain = lampCorner("no such context", false);
        // The lower-case name, the spaced words and the enum constant all resolve to the
        // third-person right hand.
        for (String name : List.of("thirdperson_righthand", "Third Person Right Hand", "THIRD_PERSON_RIGHT_HAND")) {
            assertEquals(5F, lampCorner(name, false).y - plain.y, 1e-5F, name);
        }
        // A null name with the left arm gets the first-person left hand transform.
        assertEquals(5F, lampCorner(null, true).x - plain.x, 1e-5F);
    }
}
