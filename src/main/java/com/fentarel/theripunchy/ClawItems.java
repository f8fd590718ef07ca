/*
 * Finds the gauntlet stack a player holds, main hand before off hand. It also gives the item's
 * registry path, which ClawGloveModel.texture uses to pick the texture.
 */
package com.fentarel.theripunchy;

import com.eternal_creations.archies_dino_mod.common.items.weapon.TherimossClawsItem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Identifies held gauntlets. The concrete item type is confined to this file.
 */
final class ClawItems {

    private ClawItems() {
    }

    /**
     * Anything that is not a non-empty ItemStack of the claws item gives false.
     */
    static boolean isClaws(Object stack) {
        return stack instanceof ItemStack s
                && !s.isEmpty()
                && s.getItem() instanceof TherimossClawsItem;
    }

    static ItemStack heldClaws(Player player) {
        if (player == null) {
            return ItemStack.EMPTY;
        }
        // When both hands hold claws, the main-hand stack wins.
        ItemStack main = player.getMainHandItem();
        if (isClaws(main)) {
            return main;
        }
        ItemStack off = player.getOffhandItem();
        return isClaws(off) ? off : ItemStack.EMPTY;
    }

    /** The registry path of the stack's item, used as the texture name. */
    static String textureName(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
    }
}
