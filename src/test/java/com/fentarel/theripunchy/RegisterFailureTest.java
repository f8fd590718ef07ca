/*
 * Checks what happens when PunchyApi fails while the mod registers during Host.start. The mod then
 * adds no arm draws, and AstemirLib still draws both the claw in the main hand and the mace in the
 * off hand. The broken flag is cleared before the spawn, so only registration sees it.
 */
package com.fentarel.theripunchy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Host;

import java.nio.file.Path;

import net.minecraft.world.entity.EquipmentSlot;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import punchy.api.PunchyApi;

class RegisterFailureTest {

    @Test
    void aPunchyThatCannotBeHookedLeavesAstemirLibDrawing(@TempDir Path game) {
        PunchyApi.broken = true;
        Host.start(game);
        PunchyApi.broken = false;
        Host.spawn("ec_ad:theri_claw_iron", "ec_ad:lush_mace");
        assertTrue(PunchyApi.ARM_DRAWS.isEmpty());
        assertTrue(JobsTest.used(EquipmentSlot.MAINHAND, true));
        assertTrue(JobsTest.used(EquipmentSlot.OFFHAND, true));
    }
}
