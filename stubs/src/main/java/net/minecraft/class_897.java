// Stand-in for net.minecraft.client.render.entity.EntityRenderer (Minecraft 1.21.1), written for this project.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected float field_4673;

    protected class_897(class_5617.class_5618 ctx) {
    }

    public abstract class_2960 method_3931(T entity);

    public boolean method_3933(T entity, class_4604 frustum, double x, double y, double z) {
        double dx = entity.method_23317() - x, dy = entity.method_23318() - y, dz = entity.method_23321() - z;
        // The game also widens the box by 0.5 and honors ignoreCameraFrustum.
        return entity.method_5640(dx * dx + dy * dy + dz * dz) && frustum.method_23093(entity.method_5829());
    }

    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 buffers, int light) {
    }
}
