/* Stand-in for Minecraft's BlockState: a block's values for its boolean properties. */
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

public final class BlockState {

    private final Map<String, Boolean> values;

    public BlockState(Map<String, Boolean> values) {
        this.values = Map.copyOf(values);
    }

    public boolean hasProperty(String property) {
        return values.containsKey(property);
    }

    public boolean getValue(String property) {
        // An absent property unboxes null and throws NullPointerException, while Minecraft's
        // throws IllegalArgumentException.
        return values.get(property);
    }

    public BlockState setValue(String property, boolean value) {
        if (!hasProperty(property)) {
            throw new IllegalArgumentException("No property " + property);
        }
        Map<String, Boolean> changed = new HashMap<>(values);
        changed.put(property, value);
        return new BlockState(changed);
    }
}
