/* Stand-in for Minecraft's Block: a block type whose default state has its boolean properties off. */
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;

public class Block {

    private final BlockState defaultState;

    public Block(String... properties) {
        Map<String, Boolean> values = new HashMap<>();
        for (String property : properties) {
            values.put(property, false);
        }
        this.defaultState = new BlockState(values);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
