/* Stand-in for the Minecraft client: the one instance holding the player, level, screen and the managers the mod calls. */
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.world.level.Level;

public class Minecraft {

    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public Level level;
    public Screen screen;
    public final Font font = new Font();
    private final TextureManager textureManager = new TextureManager();
    private final DeltaTracker timer = new DeltaTracker();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    /** Removes the open screen and opens the next one at the GUI's scaled size. */
    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            // The GUI size is fixed at 427 by 240 here, whereas Minecraft uses the window's scaled
            // size.
            next.init(this, 427, 240);
        }
    }
}
