// Stand-in for net.minecraft.client.render.entity.EntityRendererFactory (Minecraft 1.21.1), written for this project.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 ctx);

    /** Stand-in for EntityRendererFactory.Context. */
    final class class_5618 {
    }
}
