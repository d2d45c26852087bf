// Stand-in for Minecraft's MatrixStack (net.minecraft.client.util.math.MatrixStack), intermediary class_4587.
// A real stack of joml matrices; popping more than was pushed throws.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public class_4587() {
        this.stack.push(new Matrix4f());
    }

    public void method_22903() {
        this.stack.push(new Matrix4f(this.stack.peek()));
    }

    public void method_22909() {
        if (this.stack.size() <= 1) {
            throw new IllegalStateException("MatrixStack popped more than pushed");
        }
        this.stack.pop();
    }

    public void method_22904(double x, double y, double z) {
        this.method_46416((float) x, (float) y, (float) z);
    }

    public void method_46416(float x, float y, float z) {
        this.stack.peek().translate(x, y, z);
    }

    public void method_22905(float x, float y, float z) {
        this.stack.peek().scale(x, y, z);
    }

    public void method_22907(Quaternionf quaternion) {
        this.stack.peek().rotate(quaternion);
    }

    /** True when every push has been popped. */
    public boolean isEmpty() {
        return this.stack.size() == 1;
    }
}
