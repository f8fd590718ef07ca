/* Stand-in for Minecraft's EquipmentSlot: the two hands and the armour slots. */
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
