/* Stand-in for Mojang's PoseStack: a stack of transformation matrices. */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

/**
 * Holds only pose matrices, unlike Minecraft's, whose entries also carry normals.
 */
public class PoseStack {
    private final Deque<Matrix4f> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Matrix4f());
    }

    public void m_85836_() { poses.push(new Matrix4f(poses.peek())); }
    public void m_85849_() { poses.pop(); }
    public Matrix4f pose() { return poses.peek(); }
}
