/* Stand-in for Minecraft's VertexConsumer: records each vertex position after its pose. */
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public class VertexConsumer {

    public final List<Vector3f> positions = new ArrayList<>();

    public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        positions.add(pose.pose().transformPosition(x, y, z, new Vector3f()));
        return this;
    }

    /**
     * Color, UV, overlay, light and normal are ignored in this stub. Minecraft writes each of them
     * into the vertex.
     */
    public VertexConsumer setColor(int argb) {
        return this;
    }

    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    public VertexConsumer setOverlay(int overlay) {
        return this;
    }

    public VertexConsumer setLight(int light) {
        return this;
    }

    public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        return this;
    }
}
