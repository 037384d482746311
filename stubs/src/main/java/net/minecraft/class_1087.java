// Stand-in for net.minecraft.client.render.model.BakedModel (Minecraft 1.21.1), written for this project:
// a cube with one quad per face, in the game's vertex layout (8 ints a vertex: x y z colour u v light
// normal), textured with the block's sprite.
package net.minecraft;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class class_1087 {
    // Per face: corner 0, the edge to corner 1 and the edge to corner 3.
    private static final float[][] CORNER = { {0, 0, 1}, {0, 1, 0}, {1, 1, 0}, {0, 1, 1}, {0, 1, 0}, {1, 1, 1} };
    private static final float[][] E1 = { {1, 0, 0}, {1, 0, 0}, {-1, 0, 0}, {1, 0, 0}, {0, 0, 1}, {0, 0, -1} };
    private static final float[][] E3 = { {0, 0, -1}, {0, 0, 1}, {0, -1, 0}, {0, -1, 0}, {0, -1, 0}, {0, -1, 0} };

    private final class_1058 sprite;
    private final Map<class_2350, List<class_777>> faces = new EnumMap<>(class_2350.class);

    public class_1087(class_1058 sprite, boolean empty) {
        this.sprite = sprite;
        for (class_2350 d : class_2350.values()) faces.put(d, empty ? List.of() : List.of(quad(d)));
    }

    private class_777 quad(class_2350 d) {
        int f = d.ordinal();
        int[] data = new int[32];
        float[][] uv = { {sprite.minU(), sprite.minV()}, {sprite.maxU(), sprite.minV()}, {sprite.maxU(), sprite.maxV()}, {sprite.minU(), sprite.maxV()} };
        float[][] k = { {0, 0}, {1, 0}, {1, 1}, {0, 1} };
        int normal = (d.dx & 0xff) | (d.dy & 0xff) << 8 | (d.dz & 0xff) << 16;
        for (int v = 0; v < 4; v++) {
            for (int a = 0; a < 3; a++)
                data[v * 8 + a] = Float.floatToRawIntBits(CORNER[f][a] + E1[f][a] * k[v][0] + E3[f][a] * k[v][1]);
            data[v * 8 + 3] = -1;
            data[v * 8 + 4] = Float.floatToRawIntBits(uv[v][0]);
            data[v * 8 + 5] = Float.floatToRawIntBits(uv[v][1]);
            data[v * 8 + 7] = normal;
        }
        return new class_777(data, d, -1, sprite);
    }

    /** Culled faces by direction; the stand-in's cubes have no unculled quads. */
    public List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random) {
        return face == null ? List.of() : faces.get(face);
    }

    public class_1058 method_4711() { return sprite; }
}
