// Stand-in for net.minecraft.client.render.RenderLayer (Minecraft 1.21.1), written for this project: one
// shared instance per layer, entity layers one per texture.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1921 {
    private static final Map<String, class_1921> LAYERS = new HashMap<>();
    /**
     * Only a name is kept; the game's layers also hold vertex format and render state.
     */
    private final String name;

    private class_1921(String name) { this.name = name; }

    private static synchronized class_1921 of(String name) { return LAYERS.computeIfAbsent(name, class_1921::new); }

    public static class_1921 getSolid() { return of("solid"); }
    public static class_1921 method_23581() { return of("cutout"); }
    public static class_1921 method_23579() { return of("cutout_mipped"); }
    public static class_1921 method_23583() { return of("translucent"); }
    public static class_1921 method_23576(class_2960 texture) { return of("entity_cutout:" + texture); }
    public static class_1921 method_23580(class_2960 texture) { return of("entity_translucent:" + texture); }

    @Override public String toString() { return name; }
}
