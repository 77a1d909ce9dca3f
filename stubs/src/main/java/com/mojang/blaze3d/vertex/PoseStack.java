// Stand-in for Minecraft's renderer (stubs/): a stack of JOML matrices; GuiGraphics maps drawn positions through the top one.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Matrix4f());
    }

    public void pushPose() {
        stack.push(new Matrix4f(stack.peek()));
    }

    public void popPose() {
        stack.pop();
    }

    public void translate(float x, float y, float z) {
        stack.peek().translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        stack.peek().scale(x, y, z);
    }

    public void mulPose(Quaternionf rotation) {
        stack.peek().rotate(rotation);
    }

    public boolean clear() {
        return stack.size() == 1;
    }

    public Matrix4f last() {
        return stack.peek();
    }

    /** Where a point given in the current pose lands on the screen. */
    public Vector3f transform(float x, float y) {
        return stack.peek().transformPosition(new Vector3f(x, y, 0));
    }
}
