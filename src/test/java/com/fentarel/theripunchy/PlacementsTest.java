/*
 * Tests WeaponPlacements, which holds per-item offsets that are added to a base placement.
 * forStack gives null when that sum is all zero. load replaces the offsets from a JSON file in the
 * config folder, and save writes them back. The game folder is started once for the whole class,
 * so every test shares the same offsets and the same config file.
 */
package com.fentarel.theripunchy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Host;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlacementsTest {

    @TempDir
    static Path game;

    /**
     * This is the file that load reads and save writes, as the tests below show.
     */
    static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("theripunchy-placements.json");
    }

    @BeforeAll
    static void start() {
        Host.start(game);
    }

    @Test
    void userOffsetsAddToTheBaseAndAnAllZeroSumIsNone() {
        // The sum comes out as 0, so the scythe's base x is -0.5. Its base rx of 12 passes through
        // unchanged.
        WeaponPlacements.get("ec_ad:chorus_scythe").x = 0.5F;
        WeaponPlacements.Placement scythe = WeaponPlacements.forStack(Host.stack("ec_ad:chorus_scythe"));
        assertEquals(0F, scythe.x);
        assertEquals(12F, scythe.rx);
        // No offsets are set for the horn in this class, so its all-zero sum gives null.
        assertNull(WeaponPlacements.forStack(Host.stack("ec_ad:scorching_horn")));
        WeaponPlacements.Placement mace = WeaponPlacements.get("ec_ad:lush_mace");
        mace.x = 0.75F;
        mace.y = 2.25F;
        mace.z = 3.5F;
        // These three offsets exactly cancel the mace's base, so the sum is all zero and the
        // result is null.
        assertNull(WeaponPlacements.forStack(Host.stack("ec_ad:lush_mace")));
        // The copper claw uses the shared CLAWS entry. Its ry comes out as exactly 4, so the base
        // ry there is 0.
        WeaponPlacements.get(WeaponPlacements.CLAWS).ry = 4F;
        assertEquals(4F, WeaponPlacements.forStack(Host.stack("ec_ad:theri_claw_copper")).ry);
    }

    @Test
    void loadReplacesOffsetsWithTheFileAndKeepsWhatWasReadBeforeAnError() throws Exception {
        Files.createDirectories(file().getParent());
        // A null content means the file is missing, and an empty string means the file is empty.
        // In both cases load resets the offset of 3 to 0.
        for (String content : new String[]{null, ""}) {
            WeaponPlacements.get("ec_ad:rib_bow").x = 3F;
            Files.deleteIfExists(file());
            if (content != null) {
                Files.writeString(file(), content);
            }
            WeaponPlacements.load();
            assertEquals(0F, WeaponPlacements.get("ec_ad:rib_bow").x);
        }
        // The rib_bow x is not a number, so reading stops at that entry. lush_mace, which comes
        // before it, is kept, and sculk_bow, which comes after it, stays 0.
        Files.writeString(file(), "{\"ec_ad:lush_mace\": {\"x\": 1}, \"ec_ad:rib_bow\": {\"x\": \"wide\"},"
                + " \"ec_ad:sculk_bow\": {\"x\": 2}}");
        WeaponPlacements.load();
        assertEquals(1F, WeaponPlacements.get("ec_ad:lush_mace").x);
        assertEquals(0F, WeaponPlacements.get("ec_ad:sculk_bow").x);
    }

    @Test
    void saveLeavesOutZeroOffsets() throws Exception {
        WeaponPlacements.get("ec_ad:amber_lamp");
        WeaponPlacements.get("ec_ad:sculk_bow").ry = -5F;
        WeaponPlacements.save();
        String saved = Files.readString(file());
        assertFalse(saved.contains("amber_lamp"));
        assertTrue(saved.contains("sculk_bow"));
        WeaponPlacements.load();
        assertEquals(-5F, WeaponPlacements.get("ec_ad:sculk_bow").ry);
    }
}
