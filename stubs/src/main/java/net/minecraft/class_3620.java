// Stand-in for net.minecraft.block.MapColor (Minecraft 1.21.1), written for this project.
package net.minecraft;

public final class class_3620 {
    public static final class_3620 field_16005 = new class_3620(0xA7A7A7);

    public final int color;

    private class_3620(int color) { this.color = color; }
}
