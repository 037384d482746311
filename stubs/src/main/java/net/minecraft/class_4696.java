// Stand-in for net.minecraft.client.render.RenderLayers (Minecraft 1.21.1), written for this project.
package net.minecraft;

public final class class_4696 {
    private class_4696() {}

    public static class_1921 method_23679(class_2680 state) {
        // Unlike the game, settings choose the layer.
        return switch (state.method_26204().settings().layer()) {
            case "translucent" -> class_1921.method_23583();
            case "cutout" -> class_1921.method_23581();
            default -> class_1921.getSolid();
        };
    }
}
