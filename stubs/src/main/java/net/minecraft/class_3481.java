// Stand-in for net.minecraft.registry.tag.BlockTags (Minecraft 1.21.1), written for this project.
package net.minecraft;

public final class class_3481 {
    private class_3481() {}

    /**
     * These tag keys name no registry, unlike the game's, which are keyed to the block registry.
     */
    public static final class_6862<class_2248> field_29822 = new class_6862<>(class_2960.method_60656("dirt"));
    public static final class_6862<class_2248> field_15466 = new class_6862<>(class_2960.method_60656("sand"));
    public static final class_6862<class_2248> field_15481 = new class_6862<>(class_2960.method_60656("wool"));
}
