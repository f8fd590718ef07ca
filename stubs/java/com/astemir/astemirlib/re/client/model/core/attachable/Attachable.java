/* Stand-in for AstemirLib's Attachable: an item's attachable model, which AstemirLib draws in place of the flat item while shouldBeUsed agrees. */
package com.astemir.astemirlib.re.client.model.core.attachable;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;

public class Attachable {

    private static final Map<Item, Attachable> BY_ITEM = new HashMap<>();

    public static Attachable register(Item item, Attachable attachable) {
        BY_ITEM.put(item, attachable);
        return attachable;
    }

    /** Whether the stack in the context has an attachable that is to be used. */
    public static boolean shouldUseSystem(AttachableContext context) {
        Attachable attachable = BY_ITEM.get(context.getItemStack().getItem());
        return attachable != null && attachable.shouldBeUsed(context);
    }

    public boolean shouldBeUsed(AttachableContext context) {
        return context.getEntity() != null && !context.getItemStack().isEmpty();
    }
}
