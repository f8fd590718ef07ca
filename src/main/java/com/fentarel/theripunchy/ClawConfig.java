/*
 * Holds the mod's settings as static mutable Value holders set to their defaults. Nothing here
 * loads or saves them, and in the shown code only ENABLED is read, through enabled().
 */
package com.fentarel.theripunchy;

/**
 * In-memory settings of the mod.
 */
public final class ClawConfig {

    /** A mutable settings value. */
    public static final class Value<T> {
        /**
         * Plain unsynchronised field; get returns whatever set last stored.
         */
        private T value;

        Value(T value) {
            this.value = value;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    /** Master switch. */
    public static final Value<Boolean> ENABLED = new Value<>(true);

    public static final Value<Boolean> SHOW_OFF_ARM = new Value<>(true);

    public static final Value<Boolean> HIDE_FLAT_ITEM = new Value<>(true);

    public static final Value<Boolean> MIRROR_OFF_HAND = new Value<>(true);

    public static final Value<Boolean> SYNC_ATTACKS = new Value<>(true);

    public static final Value<Boolean> OTHER_WEAPONS = new Value<>(true);

    public static final Value<Integer> MAIN_SWING_TICK = new Value<>(3);
    public static final Value<Integer> OFF_SWING_TICK = new Value<>(9);

    public static final Value<Integer> MELEE_SWING_DELAY = new Value<>(5);

    private ClawConfig() {
    }

    /**
     * Unboxes ENABLED; ClawArmRenderer.draw checks this before anything else.
     */
    static boolean enabled() {
        return ENABLED.get();
    }
}
