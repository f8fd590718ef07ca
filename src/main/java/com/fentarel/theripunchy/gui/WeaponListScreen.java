/*
 * Lists every key in WeaponPlacements.WEAPONS as a button with its item icon beside it. Choosing
 * one opens a PlacementEditScreen for that key, with this screen as its parent so Done returns
 * here. Icons and their positions are kept in two parallel lists filled in init and drawn after
 * the widgets in render.
 */
package com.fentarel.theripunchy.gui;

import com.fentarel.theripunchy.WeaponPlacements;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** One button per weapon; each button opens the edit screen for it. */
public class WeaponListScreen extends Screen {

    private final Screen parent;
    private final List<ItemStack> icons = new ArrayList<>();
    private final List<int[]> iconPos = new ArrayList<>();

    public WeaponListScreen(Screen parent) {
        super(Component.translatable("theripunchy.menu.place_weapon"));
        this.parent = parent;
    }

    static ItemStack iconFor(String key) {
        // The claws key is shown with the icon of another item id; any other key is parsed as an
        // item id directly.
        String id = WeaponPlacements.CLAWS.equals(key) ? "ec_ad:theri_claw_iron" : key;
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
    }

    static Component nameFor(String key) {
        // Claws get a translated label; other keys use the name of their icon item.
        return WeaponPlacements.CLAWS.equals(key)
                ? Component.translatable("theripunchy.menu.claws")
                : iconFor(key).getHoverName();
    }

    @Override
    protected void init() {
        // Cleared because init reruns on rebuild; otherwise icons would be added twice.
        icons.clear();
        iconPos.clear();

        int cx = width / 2;
        // Centres the rows: each is 24 tall, so half the block is size * 12, less 10. With height
        // 240 and 3 weapons, y = 120 - 36 - 10 = 74; the 40 floor keeps long lists below the title
        // at 20.
        int y = Math.max(40, height / 2 - WeaponPlacements.WEAPONS.size() * 12 - 10);

        for (String key : WeaponPlacements.WEAPONS) {
            addRenderableWidget(Button.builder(nameFor(key),
                    b -> minecraft.setScreen(new PlacementEditScreen(this, key)))
                    .bounds(cx - 90, y, 180, 20).build());
            icons.add(iconFor(key));
            // Icon sits 22 px left of the button's edge and 2 px down, centring a 16 px item on
            // the 20 px row; its index matches icons.
            iconPos.add(new int[]{cx - 112, y + 2});
            y += 24;
        }

        // Back sits 8 px below the last row.
        addRenderableWidget(Button.builder(Component.translatable("gui.back"), b -> onClose())
                .bounds(cx - 90, y + 8, 180, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 20, 0xFFFFFF);
        for (int i = 0; i < icons.size(); i++) {
            g.renderItem(icons.get(i), iconPos.get(i)[0], iconPos.get(i)[1]);
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
