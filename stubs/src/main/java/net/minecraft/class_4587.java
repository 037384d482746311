// Stand-in for net.minecraft.client.util.math.MatrixStack (Minecraft 1.21.1), written for this project.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() { stack.push(new class_4665(new Matrix4f(), new Matrix3f())); }

    public void method_22903() {
        class_4665 top = stack.peek();
        stack.push(new class_4665(new Matrix4f(top.position()), new Matrix3f(top.normal())));
    }

    public void method_22909() {
        // Popping the base entry throws here, whereas the game's stack removes it without this
        // check.
        if (stack.size() == 1) throw new IllegalStateException("pop without push");
        stack.pop();
    }

    public void method_22904(double x, double y, double z) { stack.peek().position().translate((float) x, (float) y, (float) z); }

    public class_4665 method_23760() { return stack.peek(); }

    /** Stand-in for MatrixStack.Entry. */
    public record class_4665(Matrix4f position, Matrix3f normal) {
    }
}
