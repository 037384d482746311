// Stand-in for net.minecraft.client.render.block.entity.BlockEntityRendererFactory (Minecraft 1.21.1), written for this project.
package net.minecraft;

@FunctionalInterface
public interface class_5614<T extends class_2586> {
    class_827<T> create(class_5615 ctx);

    /** Stand-in for BlockEntityRendererFactory.Context. */
    final class class_5615 {
    }
}
