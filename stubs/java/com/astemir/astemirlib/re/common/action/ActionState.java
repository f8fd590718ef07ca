/* Stand-in for AstemirLib's ActionState: an action that runs for a number of ticks, counting them. */
package com.astemir.astemirlib.re.common.action;

public class ActionState {

    private final int length;
    private int tickCount;
    private boolean active;

    public ActionState(int length) {
        this.length = length;
    }

    public void start() {
        active = true;
        tickCount = 0;
    }

    /** Advances a running action by one tick; it stops at its length. */
    public void tick() {
        if (active && ++tickCount >= length) {
            active = false;
        }
    }

    public boolean isActive() {
        return active;
    }

    public int getTickCount() {
        return tickCount;
    }
}
