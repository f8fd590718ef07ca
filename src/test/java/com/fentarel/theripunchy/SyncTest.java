/*
 * Tests how the mod follows AstemirLib's synced claw combo on the client. It checks three things:
 * the main swing reaches PunchyApi.ATTACKS once per combo, the off arm replays the main arm's
 * recorded swing mirrored, and a pending melee swing is dropped when its item leaves the hand. The
 * tests mix Host.tick with bare combo.tick calls so that some combo ticks pass without the mod
 * seeing them. ATTACKS is shared between tests, so counts are compared with its size at the start
 * of each test.
 */
package com.fentarel.theripunchy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.astemir.astemirlib.re.common.world.item.ItemCombatAction;

import example.Host;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import punchy.api.PunchyApi;

class SyncTest {

    @BeforeAll
    static void start(@TempDir Path game) {
        Host.start(game);
    }

    @Test
    void theMainSwingFiresOncePerComboEvenAcrossSkippedTicks() {
        var combo = Host.spawn("ec_ad:theri_claw_iron", null).clawCombo;
        int attacks = PunchyApi.ATTACKS.size();
        combo.start();
        // Each Host.tick advances the combo by one and lets the mod look. The two bare ticks are
        // unseen, so the mod sees ticks 1 and 4.
        Host.tick();
        combo.tick();
        combo.tick();
        Host.tick();
        assertEquals(4, combo.getTickCount());
        assertEquals(attacks + 1, PunchyApi.ATTACKS.size());
        // A plain client tick event with no new combo tick must not send the swing again.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertEquals(attacks + 1, PunchyApi.ATTACKS.size());
        // A new combo first seen at tick 3, below the last tick seen, crosses again.
        combo.start();
        combo.tick();
        combo.tick();
        Host.tick();
        assertEquals(attacks + 2, PunchyApi.ATTACKS.size());
    }

    @Test
    void theReplayBlendsInMirrorsTheRecordingFadesOutAndEnds() {
        var player = Host.spawn("ec_ad:theri_claw_iron", null);
        var timer = Minecraft.getInstance().getTimer();
        // Moves the off swing to tick 15. The value is set back to 9 afterwards because the config
        // is shared with the other tests.
        ClawConfig.OFF_SWING_TICK.set(15);
        Map<Integer, Matrix4f> recorded = new HashMap<>();
        Map<Integer, Float> weights = new HashMap<>();
        player.clawCombo.start();
        for (int tick = 1; tick <= 28; tick++) {
            Host.tick();
            for (float partial : new float[]{0F, 0.5F}) {
                timer.partialTick = partial;
                // The main arm is drawn only before tick 15. Even so, the off-arm replay checked
                // at tick 17 must still match the main-arm pose recorded at tick 5.
                if (tick < 15) {
                    Host.armPose(false, new Matrix4f());
                }
                Matrix4f dest = new Matrix4f();
                float weight = Host.armPose(true, dest);
                // Only whole-tick frames are recorded and checked. The half-tick draw runs between
                // them to exercise interpolation.
                if (partial == 0F) {
                    Matrix4f main = new Matrix4f();
                    PunchyApi.armMatrix(false, main);
                    recorded.put(tick, main);
                    weights.put(tick, weight);
                    if (tick == 17) {
                        // 0.1 s into the replay: the main arm's pose 0.1 s into its swing, mirrored.
                        Matrix4f mirror = new Matrix4f().scaling(-1F, 1F, 1F);
                        // Multiplying by the X mirror on both sides reflects the recorded main-arm
                        // matrix into its mirror image.
                        Matrix4f expected = new Matrix4f(mirror).mul(recorded.get(5)).mul(mirror);
                        assertTrue(expected.equals(dest, 1e-4F), dest + " vs " + expected);
                    }
                }
            }
            // Resets the partial tick so the next Host.tick, and the next test, see 0.
            timer.partialTick = 0F;
        }
        ClawConfig.OFF_SWING_TICK.set(9);
        // The weight is 0 on the off swing's first tick and 1 two ticks in. At 22 it is strictly
        // between 0 and 1 as it fades, and from 27 on it is 0 because the replay has ended.
        assertEquals(0F, weights.get(15));
        assertEquals(1F, weights.get(17), 1e-6F);
        assertTrue(weights.get(22) > 0F && weights.get(22) < 1F, "fading " + weights.get(22));
        assertEquals(0F, weights.get(27));
        assertEquals(0F, weights.get(28));
    }

    @Test
    void aPendingMeleeSwingIsDroppedWhenTheItemLeavesTheHand() {
        var player = Host.spawn("ec_ad:lush_mace", null);
        int attacks = PunchyApi.ATTACKS.size();
        // Starts a melee swing. The mace is then swapped for the scythe after one tick, and six
        // more ticks must add no attack.
        Host.startAttack(new ItemCombatAction("melee"), player, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        Host.tick();
        player.setItemSlot(EquipmentSlot.MAINHAND, Host.stack("ec_ad:chorus_scythe"));
        for (int tick = 0; tick < 6; tick++) {
            Host.tick();
        }
        assertEquals(attacks, PunchyApi.ATTACKS.size());
    }
}
