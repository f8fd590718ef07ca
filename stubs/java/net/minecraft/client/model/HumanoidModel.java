/* Stand-in for Minecraft's HumanoidModel: the two arm parts. */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {

    public final ModelPart rightArm;
    public final ModelPart leftArm;

    /**
     * Only the arms are read, unlike Minecraft's.
     */
    public HumanoidModel(ModelPart root) {
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
    }
}
