/*
 * Drives the placement config screens through Host: opening the list, picking the rib bow,
 * dragging sliders, and hiding and showing the edit screen. One game with an empty-handed player
 * serves the whole class, so slider values written to WeaponPlacements carry over between tests.
 */
package com.fentarel.theripunchy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Host;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class ScreensTest {

    static final List<String> HIDDEN = List.of("Hidden: click or press any key to show");

    @BeforeAll
    static void start(@TempDir Path game) {
        Host.start(game);
        Host.spawn(null, null);
    }

    /**
     * Opens the config list and clicks the rib bow's entry, then returns the edit screen that
     * opens.
     */
    static Screen editRibBow() {
        Host.openConfig();
        Host.click("item.ec_ad.rib_bow", 0.5);
        return Minecraft.getInstance().screen;
    }

    @Test
    void slidersSnapPositionsToQuarterStepsAndRotationsToWholeDegrees() {
        editRibBow();
        // At 0.3 of its width the Position X slider shows -6.50, snapped to a quarter step. At
        // 0.3012 the Rotation X slider shows -72°, snapped to a whole degree. Both values are
        // written to the rib bow's offsets.
        Host.click("Position X", 0.3);
        Host.click("Rotation X", 0.3012);
        assertTrue(Host.render().containsAll(List.of("Position X: -6.50", "Rotation X: -72°")));
        assertEquals(-6.5F, WeaponPlacements.get("ec_ad:rib_bow").x);
        assertEquals(-72F, WeaponPlacements.get("ec_ad:rib_bow").rx);
    }

    @Test
    void hiddenScreensShowAgainOnAnyClickOrKeyWithoutActing() {
        Screen edit = editRibBow();
        // H hides the screen. While it is hidden, a click on Done only shows it again, and the
        // same screen stays open.
        edit.keyPressed(GLFW.GLFW_KEY_H, 0, 0);
        assertEquals(HIDDEN, Host.render());
        Host.click("Done", 0.5);
        assertSame(edit, Minecraft.getInstance().screen);
        assertTrue(Host.render().contains("Done"));

        Host.click("Hide", 0.5);
        assertEquals(HIDDEN, Host.render());
        // 256 is GLFW's Escape key. While the screen is hidden, Escape only shows it again instead
        // of closing it.
        edit.keyPressed(256, 0, 0);
        assertSame(edit, Minecraft.getInstance().screen);
        // Escape has already shown the screen again, so this H hides it and the next H shows it,
        // leaving Done drawn.
        edit.keyPressed(GLFW.GLFW_KEY_H, 0, 0);
        edit.keyPressed(GLFW.GLFW_KEY_H, 0, 0);
        assertTrue(Host.render().contains("Done"));
    }
}
