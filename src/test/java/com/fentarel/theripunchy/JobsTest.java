/*
 * Boots the mod once for the whole class through Host. A placements file is already in the config
 * folder and the self-test property is set before the mod starts. A glove model written by
 * TestModels is then loaded. Each test spawns the player it needs, replacing the previous one,
 * then calls one hook Punchy reads from PunchyApi, a mixin splice, or the config screens, and
 * checks what comes back or what was drawn. The started mod, the AstemirLib renderer's draw list,
 * PunchyApi.ATTACKS and PunchyApi.CLIPS are shared by all tests. Tests therefore measure sizes
 * before and after a call, and put back anything they remove.
 */
package com.fentarel.theripunchy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.astemir.astemirlib.re.client.model.core.attachable.Attachable;
import com.astemir.astemirlib.re.client.model.core.attachable.AttachableContext;
import com.astemir.astemirlib.re.client.model.render.renderer.AstemirAttachableRenderer;
import com.astemir.astemirlib.re.common.world.item.ItemCombatAction;
import com.fentarel.theripunchy.gui.PlacementEditScreen;
import com.fentarel.theripunchy.gui.WeaponListScreen;

import example.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import punchy.api.PunchyApi;

/** One test per job of the mod, started the way its host starts it. */
class JobsTest {

    static final String ID = TheriPunchy.MOD_ID;
    /**
     * Its draws list only grows across tests, so each test records the size first and checks only
     * the entries added after it.
     */
    static final AstemirAttachableRenderer ASTEMIR = AstemirAttachableRenderer.INSTANCE;

    @TempDir
    static Path game;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(game.resolve("config"));
        // Written before Host.start so the placements the mod loads at start already hold rib_bow
        // with x of 1, which the first test reads back.
        Files.writeString(game.resolve("config/theripunchy-placements.json"), "{\"ec_ad:rib_bow\": {\"x\": 1}}");
        System.setProperty("theripunchy.selftest", "true");
        Host.start(game);
        Host.reload(TestModels.write(game.resolve("resources"),
                TestModels.model("ASTEMIR-MODEL-1", TestModels.GLOVES, "theri_claw_iron")));
    }

    @Test
    void startLoadsPlacementsAndInstallsEveryHook() {
        assertEquals(1F, WeaponPlacements.get("ec_ad:rib_bow").x);
        assertTrue(Host.CONTAINER.getCustomExtension(IConfigScreenFactory.class).isPresent());
        // Comparing List.copyOf of the key set checks order as well, so the mod's own id must be
        // registered before theripunchy_weapons.
        assertEquals(List.of(ID, "theripunchy_weapons"), List.copyOf(PunchyApi.ARM_DRAWS.keySet()));
        for (var hooks : List.of(PunchyApi.ITEM_DRAWS, PunchyApi.OFF_ARM_VISIBILITY, PunchyApi.HELD_ITEM_LOOKS,
                PunchyApi.ARM_POSES, PunchyApi.ITEM_KINDS, PunchyApi.CLIP_REMAPS)) {
            assertTrue(hooks.containsKey(ID));
        }
    }

    @Test
    void gloveModelLoadsBothGlovesAndRegistersTheirTextures() {
        assertEquals(6, ClawGloveModel.INSTANCE.glove(false).size());
        assertEquals(6, ClawGloveModel.INSTANCE.glove(true).size());
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(ID, "claws/theri_claw_iron");
        assertEquals(new ClawGloveModel.Texture(id, 16, 8), ClawGloveModel.INSTANCE.texture("theri_claw_iron"));
        // The texture is registered under the mod's namespace at claws/<name>, and the texture
        // manager already holds it after the reload in start.
        assertNotNull(Minecraft.getInstance().getTextureManager().getTexture(id));
    }

    /** The x centre and width of everything drawn. */
    static float[] spanX(MultiBufferSource sink) {
        // Starting from MAX_VALUE and -MAX_VALUE means an empty sink returns centre 0 and a width
        // of negative infinity, since -MAX_VALUE minus MAX_VALUE overflows.
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (var buffer : sink.buffers.values()) {
            for (Vector3f p : buffer.positions) {
                min = Math.min(min, p.x);
                max = Math.max(max, p.x);
            }
        }
        return new float[]{(min + max) / 2F, max - min};
    }

    @Test
    void clawsAreDrawnOnEachArmMirroredAndNarrowerWhenSlim() {
        Host.spawn("ec_ad:theri_claw_iron", null);
        float[] right = spanX(Host.drawArm(ID, false, false));
        float[] left = spanX(Host.drawArm(ID, true, false));
        float[] slim = spanX(Host.drawArm(ID, false, true));
        // Arm offset 5 pixels plus the arm's centreline, 1 pixel wide and 0.5 slim.
        assertEquals(-6F / 16F, right[0], 1e-5F);
        assertEquals(6F / 16F, left[0], 1e-5F);
        assertEquals(4F / 16F, right[1], 1e-5F);
        assertEquals(-5.5F / 16F, slim[0], 1e-5F);
        // The glove spans four pixels on a normal arm, and the slim arm scales that to 0.85 of it:
        // 3.4 pixels, or 3.4/16.
        assertEquals(0.85F * 4F / 16F, slim[1], 1e-5F);
    }

    @Test
    void flatItemsAreHiddenTheLampHangsAndWeaponsGoToTheItemFrame() {
        Host.spawn("ec_ad:theri_claw_iron", "ec_ad:lush_mace");
        // Both flat items are hidden. Only the off-hand mace adds an AstemirLib item-frame draw,
        // exactly one, and it carries the left arm because leftArm is true.
        assertTrue(Host.drawItem(Host.stack("ec_ad:theri_claw_iron"), false, null, new MultiBufferSource()));
        int frames = ASTEMIR.draws.size();
        assertTrue(Host.drawItem(Host.stack("ec_ad:lush_mace"), true, null, new MultiBufferSource()));
        assertEquals(frames + 1, ASTEMIR.draws.size());
        assertEquals(HumanoidArm.LEFT, ASTEMIR.draws.get(frames).arm());

        // The lamp's hook asks the block renderer for a block with hanging set, and the sink
        // receives one buffer holding 8 positions.
        Host.spawn("ec_ad:amber_lamp", null);
        MultiBufferSource sink = new MultiBufferSource();
        assertTrue(Host.drawItem(Host.stack("ec_ad:amber_lamp"), false, null, sink));
        var blocks = Minecraft.getInstance().getBlockRenderer().rendered;
        assertTrue(blocks.get(blocks.size() - 1).getValue("hanging"));
        assertEquals(8, sink.buffers.values().iterator().next().positions.size());
    }

    @Test
    void offArmIsShownOnlyWhileClawsAreHeld() {
        var hook = PunchyApi.OFF_ARM_VISIBILITY.get(ID);
        // Claws in the off hand give TRUE; with no claws held at all the hook returns null, not
        // FALSE.
        assertEquals(Boolean.TRUE, hook.apply(Host.spawn(null, "ec_ad:theri_claw_iron")));
        assertNull(hook.apply(Host.spawn("ec_ad:lush_mace", null)));
    }

    @Test
    void anEmptyHandMirrorsTheHeldClaws() {
        var player = Host.spawn("ec_ad:theri_claw_iron", null);
        var hook = PunchyApi.HELD_ITEM_LOOKS.get(ID);
        // assertSame shows the empty hand is given the very main-hand stack, not a copy; a hand
        // that holds anything else gets null.
        assertSame(player.getMainHandItem(), hook.look(player, false, ItemStack.EMPTY));
        assertNull(hook.look(player, false, Host.stack("ec_ad:lush_mace")));
    }

    @Test
    void clawComboSwingsTheMainArmThenReplaysItOnTheOffArm() {
        // The main swing is recorded once tick reaches MAIN_SWING_TICK, and its entry is true,
        // where the off-hand melee swing below records false. The main arm never gets a pose
        // weight. The off arm's weight stays 0 up to OFF_SWING_TICK and is positive by tick 10.
        // All of this relies on both configured ticks falling within the ten ticks run.
        var player = Host.spawn("ec_ad:theri_claw_iron", null);
        int attacks = PunchyApi.ATTACKS.size();
        player.clawCombo.start();
        float weight = 0F;
        for (int tick = 1; tick <= 10; tick++) {
            Host.tick();
            assertEquals(tick < ClawConfig.MAIN_SWING_TICK.get() ? attacks : attacks + 1, PunchyApi.ATTACKS.size());
            for (float partial : new float[]{0F, 0.5F}) {
                Minecraft.getInstance().getTimer().partialTick = partial;
                assertEquals(0F, Host.armPose(false, new Matrix4f()));
                weight = Host.armPose(true, new Matrix4f());
            }
            assertTrue(tick > ClawConfig.OFF_SWING_TICK.get() || weight == 0F);
        }
        Minecraft.getInstance().getTimer().partialTick = 0F;
        assertTrue(PunchyApi.ATTACKS.get(attacks));
        assertTrue(weight > 0F);
    }

    @Test
    void meleeAttackSwingsThatHandAfterTheDelay() {
        // With a delay of d, ticks 1 to d-1 record no swing and tick d records one; for example, d
        // = 3 leaves ticks 1 and 2 empty and swings on tick 3, with false for the off hand.
        var player = Host.spawn(null, "ec_ad:lush_mace");
        int attacks = PunchyApi.ATTACKS.size();
        Host.startAttack(new ItemCombatAction("melee"), player, player.getOffhandItem(), InteractionHand.OFF_HAND);
        for (int tick = 1; tick < ClawConfig.MELEE_SWING_DELAY.get(); tick++) {
            Host.tick();
        }
        assertEquals(attacks, PunchyApi.ATTACKS.size());
        Host.tick();
        assertEquals(List.of(false), PunchyApi.ATTACKS.subList(attacks, PunchyApi.ATTACKS.size()));
    }

    static boolean used(EquipmentSlot slot, boolean firstPerson) {
        // Always uses the right arm, and goes through Host.shouldBeUsed, so the mixin's head
        // handler decides before AstemirLib does.
        AttachableContext context = new AttachableContext();
        var player = Minecraft.getInstance().player;
        if (firstPerson) {
            context.beginFirstPerson(player, slot, HumanoidArm.RIGHT, null);
        } else {
            context.beginThirdPerson(player, slot, HumanoidArm.RIGHT, null);
        }
        return Host.shouldBeUsed(new Attachable(), context);
    }

    @Test
    void astemirLibYieldsFirstPersonToPunchy() {
        Host.spawn("ec_ad:theri_claw_iron", "ec_ad:lush_mace");
        // First person is declined for both hands, while third person still uses AstemirLib's
        // attachable.
        assertFalse(used(EquipmentSlot.MAINHAND, true));
        assertFalse(used(EquipmentSlot.OFFHAND, true));
        assertTrue(used(EquipmentSlot.MAINHAND, false));
    }

    @Test
    void idleKindsForTheScytheAndTheLamp() {
        var hook = PunchyApi.ITEM_KINDS.get(ID);
        assertEquals("SWORD", hook.apply(Host.stack("ec_ad:chorus_scythe")));
        assertEquals("LANTERN", hook.apply(Host.stack("ec_ad:amber_lamp")));
        assertNull(hook.apply(Host.stack("ec_ad:lush_mace")));
    }

    @Test
    void interactBecomesUseHornInTheHandHoldingTheHorn() {
        // The remap applies only to interact, only for the true hand where spawn put the horn, and
        // only while use_horn is among PunchyApi.CLIPS. The clip is added back afterwards because
        // CLIPS is shared with the other tests.
        Host.spawn("ec_ad:scorching_horn", null);
        var hook = PunchyApi.CLIP_REMAPS.get(ID);
        assertEquals("use_horn", hook.apply("interact", true));
        assertEquals("interact", hook.apply("interact", false));
        assertEquals("attack", hook.apply("attack", true));
        PunchyApi.CLIPS.remove("use_horn");
        assertEquals("interact", hook.apply("interact", true));
        PunchyApi.CLIPS.add("use_horn");
    }

    @Test
    void weaponsDrawnInTheItemFrameAreNotDrawnOnTheArm() {
        Host.spawn("ec_ad:lush_mace", "ec_ad:chorus_scythe");
        int draws = ASTEMIR.draws.size();
        Host.drawArm("theripunchy_weapons", false, false);
        Host.drawArm("theripunchy_weapons", true, false);
        // Drawing both arms adds no AstemirLib draws, so weapons that go to the item frame are not
        // drawn a second time on the arm.
        assertEquals(draws, ASTEMIR.draws.size());
    }

    @Test
    void placementScreensListTheWeaponsAndEditOne() {
        Host.spawn("ec_ad:lush_mace", null);
        Minecraft mc = Minecraft.getInstance();
        assertTrue(Host.openConfig() instanceof WeaponListScreen);
        List<String> menu = Host.render();
        assertTrue(menu.containsAll(List.of("Weapon placement", "Theri Claws", "[ec_ad:theri_claw_iron]", "Back")));

        Host.click("Theri Claws", 0.5);
        assertTrue(mc.screen instanceof PlacementEditScreen);
        assertTrue(Host.render().containsAll(List.of("Position X: 0.00", "Rotation Z: 0°", "Hide (H)", "Reset",
                "Done", "Hold Theri Claws to see it in hand")));
        // A click at the far right end, along 1.0, sets Rotation Y to 180°, and Reset brings it
        // back to 0°.
        Host.click("Rotation Y", 1.0);
        assertTrue(Host.render().contains("Rotation Y: 180°"));
        Host.click("Reset", 0.5);
        assertTrue(Host.render().contains("Rotation Y: 0°"));
        // With no level the editor shows the join-a-world hint, and noneMatch checks that no
        // untranslated theripunchy. key reaches the drawn text.
        mc.level = null;
        List<String> edit = Host.render();
        assertTrue(edit.contains("Join a world to see the weapon in hand"));
        assertTrue(edit.stream().noneMatch(text -> text.contains("theripunchy.")));

        // 256 is GLFW's Escape key, which returns from the editor to the weapon list; Back then
        // closes the screens, leaving none.
        mc.screen.keyPressed(256, 0, 0);
        assertTrue(mc.screen instanceof WeaponListScreen);
        Host.click("Back", 0.5);
        assertNull(mc.screen);
    }

    @Test
    void leavingTheEditScreenSavesUserOffsetsUsedOnTopOfTheBase() throws Exception {
        // A click along 0.75 of Position X is saved as 8.0 in the file, while forStack gives 8 -
        // 0.75 = 7.25 for the mace, so the saved user offset is combined with a base rather than
        // replacing it.
        Host.spawn("ec_ad:lush_mace", null);
        Host.openConfig();
        // The mace's list entry is matched by its untranslated item key, as that is the label the
        // list gives it here.
        Host.click("item.ec_ad.lush_mace", 0.5);
        Host.click("Position X", 0.75);
        Host.click("Done", 0.5);
        String saved = Files.readString(FMLPaths.CONFIGDIR.get().resolve("theripunchy-placements.json"));
        assertTrue(saved.contains("\"ec_ad:lush_mace\": {\n    \"x\": 8.0,"), saved);
        assertFalse(saved.contains("ec_ad:theri_claws"));
        assertEquals(8F - 0.75F, WeaponPlacements.forStack(Host.stack("ec_ad:lush_mace")).x);
    }
}
