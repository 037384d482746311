// Stand-in for net.minecraft.client.render.Frustum (Minecraft 1.21.1), written for this project: the
// visible space is a box around the camera.
package net.minecraft;

public class class_4604 {
    private final class_238 view;

    public class_4604(class_238 view) { this.view = view; }

    public boolean method_23093(class_238 box) { return view.method_994(box); }
}
