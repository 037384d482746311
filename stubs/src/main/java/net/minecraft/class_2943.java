// Stand-in for net.minecraft.entity.data.TrackedDataHandlerRegistry (Minecraft 1.21.1), written for this project.
package net.minecraft;

public final class class_2943 {
    private class_2943() {}

    public static final class_2941<Integer> field_13327 = new class_2941<>() {};
    public static final class_2941<Float> field_13320 = new class_2941<>() {};
}
