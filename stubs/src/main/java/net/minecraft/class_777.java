// Stand-in for net.minecraft.client.render.model.BakedQuad (Minecraft 1.21.1), written for this project.
package net.minecraft;

public record class_777(int[] vertexData, class_2350 face, int colorIndex, class_1058 sprite) {
    public int[] method_3357() { return vertexData; }
    public class_2350 method_3358() { return face; }
    public int method_3359() { return colorIndex; }
}
