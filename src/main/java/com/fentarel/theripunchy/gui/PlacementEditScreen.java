/*
 * Edits one weapon's placement through six sliders, three for position and three for rotation,
 * each writing by index into the Placement fetched for its key. When moved, a Slider turns its
 * 0..1 position into a snapped signed value. sync does the reverse, turning a stored value back
 * into a position, as after reset. In a world only a left strip is dimmed so the weapon stays
 * visible, with a hint if it isn't held. Placements are saved when the screen closes or is
 * removed.
 */
package com.fentarel.theripunchy.gui;

import com.fentarel.theripunchy.WeaponPlacements;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * Six sliders (x y z position and rotation) for one weapon.
 *
 * The whole screen is hidden by H or the hide button; any click or key brings it back.
 */
public class PlacementEditScreen extends Screen {

    /**
     * Positions span -16..16 in quarter steps; rotations span -180..180 in whole degrees.
     */
    private static final float POS_RANGE = 16F, POS_STEP = 0.25F, ROT_RANGE = 180F;

    private final Screen parent;
    private final String key;
    private final WeaponPlacements.Placement placement;
    private final List<Slider> sliders = new ArrayList<>();
    /**
     * While true, render shows only a hint, and the next click or key clears it instead of
     * reaching a widget.
     */
    private boolean hidden;

    public PlacementEditScreen(Screen parent, String key) {
        super(WeaponListScreen.nameFor(key));
        this.parent = parent;
        this.key = key;
        this.placement = WeaponPlacements.get(key);
    }

    @Override
    protected void init() {
        // init reruns when the screen is rebuilt, so old sliders are dropped and reset syncs only
        // the live ones.
        sliders.clear();
        int left = 10, y = 26;
        String[] labels = {"pos_x", "pos_y", "pos_z", "rot_x", "rot_y", "rot_z"};

        // Rows are 22 apart starting at y 26; index i is both labels[i] and the placement index,
        // positions first.
        for (int i = 0; i < 6; i++) {
            Slider s = new Slider(left, y, 160, 20, i, labels[i]);
            sliders.add(addRenderableWidget(s));
            y += 22;
        }

        y += 4;
        addRenderableWidget(Button.builder(Component.translatable("theripunchy.menu.hide"),
                b -> hidden = true).bounds(left, y, 160, 20).build());

        y += 22;
        addRenderableWidget(Button.builder(Component.translatable("theripunchy.menu.reset"),
                b -> {
                    for (int i = 0; i < 6; i++) placement.set(i, 0F);
                    // Moves each slider back to the middle, since 0 maps to 0.5, and refreshes its
                    // label.
                    sliders.forEach(Slider::sync);
                }).bounds(left, y, 78, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("gui.done"),
                b -> onClose()).bounds(left + 82, y, 78, 20).build());
    }

    /**
     * Checks both hands; no client or no player counts as not holding it.
     */
    private boolean holdingThisWeapon() {
        if (minecraft == null || minecraft.player == null) return false;
        for (ItemStack stack : new ItemStack[]{minecraft.player.getMainHandItem(), minecraft.player.getOffhandItem()}) {
            if (key.equals(WeaponPlacements.keyFor(stack))) return true;
        }
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (hidden) {
            g.drawString(font, Component.translatable("theripunchy.menu.hidden_hint"), 6, 6, 0x80FFFFFF);
            return;
        }
        super.render(g, mouseX, mouseY, partialTick);

        g.drawString(font, title, 10, 10, 0xFFFFFF);

        if (minecraft.level == null) {
            g.drawString(font, Component.translatable("theripunchy.menu.need_world"),
                    186, 30, 0xFFFF55);
        } else if (!holdingThisWeapon()) {
            g.drawString(font, Component.translatable("theripunchy.menu.hold_it", title),
                    186, 30, 0xFFFF55);
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // In a world only the 180 px strip behind the widgets is dimmed; the hints drawn at x 186
        // sit just past it.
        if (minecraft.level == null) {
            super.renderBackground(g, mouseX, mouseY, partialTick);
        } else {
            g.fill(0, 0, 180, height, 0x60000000);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (hidden) { hidden = false; return true; }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While hidden, any key only reveals the screen and is consumed, so H does not re-hide and
        // Escape does not close.
        if (hidden) { hidden = false; return true; }
        if (keyCode == GLFW.GLFW_KEY_H) { hidden = true; return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        WeaponPlacements.save();
        minecraft.setScreen(parent);
    }

    @Override
    public void removed() {
        // Saves on any way out; leaving by Done runs both onClose and this.
        WeaponPlacements.save();
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    private final class Slider extends AbstractSliderButton {

        private final int index;
        private final String label;

        Slider(int x, int y, int w, int h, int index, String label) {
            super(x, y, w, h, Component.empty(), 0.5D);
            this.index = index;
            this.label = label;
            sync();
        }

        private float range() {
            return index < 3 ? POS_RANGE : ROT_RANGE;
        }

        void sync() {
            // Position 4 gives (4 + 16) / 32 = 0.625; out-of-range values are clamped on the
            // slider only, not in the placement.
            value = Mth.clamp((placement.get(index) + range()) / (2F * range()), 0D, 1D);
            updateMessage();
        }

        private float current() {
            // Inverse of sync, then snapped: 0.3 on a position slider gives 0.3 * 32 - 16 = -6.4,
            // which rounds to -26 quarter steps, so -6.5.
            float raw = (float) (value * 2F * range() - range());
            float step = index < 3 ? POS_STEP : 1F;
            return Math.round(raw / step) * step;
        }

        @Override
        protected void updateMessage() {
            // Shows the stored value, not the raw slider position, so the label reads the snapped
            // number.
            float v = placement.get(index);
            String text = index < 3 ? String.format("%.2f", v) : String.format("%.0f°", v);
            setMessage(Component.translatable("theripunchy.menu." + label, text));
        }

        @Override
        protected void applyValue() {
            placement.set(index, current());
        }
    }
}
