/* Stand-in for Minecraft's ItemRenderer: one baked model per item. */
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {

    private final Map<Item, BakedModel> models = new HashMap<>();

    /**
     * Ignores level, entity and seed: one model per item type.
     */
    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return models.computeIfAbsent(stack.getItem(), item -> new BakedModel());
    }
}
