/* Stand-in for Minecraft's AbstractSliderButton: a click sets the value, 0 to 1, from its x along the track. */
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public abstract class AbstractSliderButton extends AbstractWidget {

    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        double old = value;
        // The handle is 8 wide, so the track runs from x + 4 to the right edge less 4.
        value = Mth.clamp((mouseX - (getX() + 4)) / (getWidth() - 8), 0.0, 1.0);
        if (value != old) {
            applyValue();
        }
        updateMessage();
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();
}
