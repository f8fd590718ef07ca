/* Stand-in for Minecraft's ModelPart: a part posed by offset, rotation and scale, with named children. */
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

public final class ModelPart {

    public float x, y, z, xRot, yRot, zRot;
    public float xScale = 1F, yScale = 1F, zScale = 1F;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) {
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRotation(float xRot, float yRot, float zRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    /** Moves the pose into this part's space: offset in pixels, then rotation, then scale. */
    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16F, y / 16F, z / 16F);
        if (xRot != 0F || yRot != 0F || zRot != 0F) {
            pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1F || yScale != 1F || zScale != 1F) {
            pose.scale(xScale, yScale, zScale);
        }
    }
}
