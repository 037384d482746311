// Stand-in for net.minecraft.block.ShapeContext (Minecraft 1.21.1), written for this project.
package net.minecraft;

public final class class_3726 {
    private static final class_3726 ABSENT = new class_3726();

    private class_3726() {}

    public static class_3726 method_16194() { return ABSENT; }
}
