/* Stand-in for Minecraft's EntityModelSet: bakes a humanoid root with both arms at their rest offsets. */
package net.minecraft.client.model.geom;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class EntityModelSet {

    public ModelPart bakeLayer(ResourceLocation layer) {
        ModelPart right = new ModelPart(Map.of());
        right.setPos(-5F, 2F, 0F);
        ModelPart left = new ModelPart(Map.of());
        left.setPos(5F, 2F, 0F);
        return new ModelPart(Map.of("right_arm", right, "left_arm", left));
    }
}
