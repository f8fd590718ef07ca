/* Stand-in for Minecraft's LivingEntity: age in ticks, equipment by slot, a right main arm and the item in use. */
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity {

    public int tickCount;
    private final Level level;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private InteractionHand usedHand;

    public LivingEntity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public HumanoidArm getMainArm() {
        // Always RIGHT here, while in Minecraft the main arm can be left.
        return HumanoidArm.RIGHT;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    /** Starts using the item in that hand; null stops. */
    public void startUsingItem(InteractionHand hand) {
        usedHand = hand;
    }

    public boolean isUsingItem() {
        return usedHand != null;
    }

    public ItemStack getUseItem() {
        return usedHand == null ? ItemStack.EMPTY : getItemInHand(usedHand);
    }
}
