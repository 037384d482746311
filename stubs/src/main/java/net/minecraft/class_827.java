// Stand-in for net.minecraft.client.render.block.entity.BlockEntityRenderer (Minecraft 1.21.1), written for this project.
package net.minecraft;

public interface class_827<T extends class_2586> {
    void method_3569(T entity, float tickDelta, class_4587 matrices, class_4597 buffers, int light, int overlay);

    default boolean method_3563(T entity) { return false; }

    default int method_33893() { return 64; }
}
