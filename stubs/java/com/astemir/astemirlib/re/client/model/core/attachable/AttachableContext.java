/* Stand-in for AstemirLib's AttachableContext: who holds which stack in which slot and arm, on which model, and whether it is seen in first person. */
package com.astemir.astemirlib.re.client.model.core.attachable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class AttachableContext {

    private LivingEntity entity;
    private EquipmentSlot slot;
    private HumanoidArm arm;
    private HumanoidModel<?> model;
    private ItemStack itemStack = ItemStack.EMPTY;
    private boolean firstPerson;

    public void beginThirdPerson(LivingEntity entity, EquipmentSlot slot, HumanoidArm arm, HumanoidModel<?> model) {
        begin(entity, slot, arm, model, false);
    }

    public void beginFirstPerson(LivingEntity entity, EquipmentSlot slot, HumanoidArm arm, HumanoidModel<?> model) {
        begin(entity, slot, arm, model, true);
    }

    private void begin(LivingEntity entity, EquipmentSlot slot, HumanoidArm arm, HumanoidModel<?> model, boolean firstPerson) {
        this.entity = entity;
        this.slot = slot;
        this.arm = arm;
        this.model = model;
        this.itemStack = entity.getItemBySlot(slot);
        this.firstPerson = firstPerson;
    }

    public void end() {
        entity = null;
        slot = null;
        arm = null;
        model = null;
        itemStack = ItemStack.EMPTY;
        firstPerson = false;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public EquipmentSlot getSlot() {
        return slot;
    }

    public HumanoidArm getArm() {
        return arm;
    }

    public HumanoidModel<?> getModel() {
        return model;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public boolean isFirstPerson() {
        return firstPerson;
    }
}
