// Stand-in for Mojang's PoseStack (not the real game): a stack of 2D translations and scales applied to what is drawn.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    // Each pose: x and y offset, x and y scale.
    private final Deque<float[]> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new float[]{0.0F, 0.0F, 1.0F, 1.0F});
    }

    public void m_85836_() {
        poses.push(poses.peek().clone());
    }

    /**
     * z is ignored in this stub; Minecraft's PoseStack works in three dimensions.
     */
    public void m_252880_(float x, float y, float z) {
        float[] pose = poses.peek();
        pose[0] += x * pose[2];
        pose[1] += y * pose[3];
    }

    public void m_85841_(float x, float y, float z) {
        float[] pose = poses.peek();
        pose[2] *= x;
        pose[3] *= y;
    }

    public void m_85849_() {
        if (poses.size() == 1) throw new IllegalStateException("Pose stack underflow");
        poses.pop();
    }

    public float x(float x) {
        return poses.peek()[0] + x * poses.peek()[2];
    }

    public float y(float y) {
        return poses.peek()[1] + y * poses.peek()[3];
    }

    public float scale() {
        return poses.peek()[2];
    }
}
