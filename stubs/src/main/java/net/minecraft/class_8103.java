// Stand-in for net.minecraft.registry.tag.DamageTypeTags (Minecraft 1.21.1), written for this project.
package net.minecraft;

public final class class_8103 {
    private class_8103() {}

    /** is_explosion; members are damage type names. */
    public static final class_6862<String> field_42249 = new class_6862<>(class_2960.method_60656("is_explosion"));
    static {
        field_42249.add("explosion");
    }
}
