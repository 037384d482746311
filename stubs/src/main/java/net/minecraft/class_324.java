// Stand-in for net.minecraft.client.color.block.BlockColors (Minecraft 1.21.1), written for this project:
// the stand-in's blocks have no tint providers, so every colour is -1.
package net.minecraft;

public class class_324 {
    public int method_1697(class_2680 state, class_1937 world, class_2338 pos, int tintIndex) { return -1; }
}
