// Stand-in for net.minecraft.particle.ParticleTypes (Minecraft 1.21.1), written for this project.
package net.minecraft;

public final class class_2398 {
    private class_2398() {}

    public static final class_2396<class_2388> field_11217 = new class_2396<>(class_2960.method_60656("block"));
    public static final class_2396<Void> field_11202 = new class_2396<>(class_2960.method_60656("falling_water"));
    public static final class_2396<Void> field_18306 = new class_2396<>(class_2960.method_60656("cloud"));
}
