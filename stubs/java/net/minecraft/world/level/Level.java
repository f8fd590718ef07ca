/* Stand-in for Minecraft's Level: knows only which side it runs on. */
package net.minecraft.world.level;

public class Level {

    private final boolean clientSide;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }
}
