/*
 * Checks that once Punchy reports a failure the mod stops taking over for good. AstemirLib's
 * first-person attachable first yields to Punchy for the held claws. After PunchyApi.broken is set
 * and then cleared, both hands are handed back to AstemirLib, and the claws' arm hook draws
 * nothing.
 */
package com.fentarel.theripunchy;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Host;

import java.nio.file.Path;

import net.minecraft.world.entity.EquipmentSlot;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import punchy.api.PunchyApi;

class FallbackTest {

    @Test
    void oncePunchyFailsNothingIsTakenOverAgain(@TempDir Path game) {
        Host.start(game);
        Host.spawn("ec_ad:theri_claw_iron", "ec_ad:lush_mace");
        assertFalse(JobsTest.used(EquipmentSlot.MAINHAND, true));

        PunchyApi.broken = true;
        assertTrue(JobsTest.used(EquipmentSlot.MAINHAND, true));
        PunchyApi.broken = false;
        assertTrue(JobsTest.used(EquipmentSlot.MAINHAND, true));
        assertTrue(JobsTest.used(EquipmentSlot.OFFHAND, true));
        assertTrue(Host.drawArm(TheriPunchy.MOD_ID, false, false).buffers.isEmpty());
    }
}
