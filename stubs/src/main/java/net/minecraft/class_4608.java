// Stand-in for net.minecraft.client.render.OverlayTexture (Minecraft 1.21.1), written for this project.
package net.minecraft;

public final class class_4608 {
    private class_4608() {}

    /** u 0 (no hurt flash), v 10 (no white flash), packed as u | v << 16. */
    public static final int field_21444 = 10 << 16;
}
