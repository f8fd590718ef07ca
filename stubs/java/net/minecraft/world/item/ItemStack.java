/* Stand-in for Minecraft's ItemStack: one of an item; a stack of air is empty. */
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public final class ItemStack {

    public static final ItemStack EMPTY = new ItemStack(Items.AIR);

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean isEmpty() {
        return item == Items.AIR;
    }

    public Item getItem() {
        return item;
    }

    public boolean is(Item other) {
        return item == other;
    }

    public Component getHoverName() {
        return Component.translatable(item.getDescriptionId());
    }

    /** Same item; two empty stacks match. */
    public static boolean matches(ItemStack a, ItemStack b) {
        return a.item == b.item;
    }
}
