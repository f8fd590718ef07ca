/* Stand-in for Minecraft's LanternBlock: a block that can hang. */
package net.minecraft.world.level.block;

public class LanternBlock extends Block {

    public static final String HANGING = "hanging";

    public LanternBlock() {
        super(HANGING);
    }
}
