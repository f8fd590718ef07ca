/* Stand-in for Minecraft's GuiGraphics: records the text and the items drawn on screen. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {

    public final List<String> drawn = new ArrayList<>();

    public int drawString(Font font, Component text, int x, int y, int color) {
        drawn.add(text.getString());
        // Returns x unchanged, while Minecraft's returns the x where the drawn text ends.
        return x;
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawn.add(text.getString());
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
        drawn.add("[" + BuiltInRegistries.ITEM.getKey(stack.getItem()) + "]");
    }
}
