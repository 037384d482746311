// Stand-in for net.minecraft.client.render.LightmapTextureManager (Minecraft 1.21.1), written for this project.
package net.minecraft;

public final class class_765 {
    private class_765() {}

    public static int method_23687(int block, int sky) { return block << 4 | sky << 20; }
}
