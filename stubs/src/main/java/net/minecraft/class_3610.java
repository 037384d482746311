// Stand-in for net.minecraft.fluid.FluidState (Minecraft 1.21.1), written for this project: the empty
// fluid, held by every block but water, and still water.
package net.minecraft;

public final class class_3610 {
    public static final class_3610 EMPTY = new class_3610();
    public static final class_3610 WATER = new class_3610();

    private class_3610() {}

    public boolean method_15769() { return this == EMPTY; }
}
