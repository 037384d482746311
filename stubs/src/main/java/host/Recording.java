// Host-only helper of the stand-in (not part of Minecraft's API): a VertexConsumerProvider that records
// every vertex drawn, per render layer, with its position after the matrix, colour, uv, overlay, light and
// normal, so a run can count and check what was drawn.
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector3f;
import org.joml.Vector4f;

import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

public final class Recording implements class_4597 {
    public static final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        public int r, g, b, a, overlay, light;
        /** The entity or block entity being rendered when the vertex was drawn. */
        public Object source;

        @Override public String toString() {
            return String.format("(%.3f %.3f %.3f) uv %.4f %.4f light %d", x, y, z, u, v, light);
        }
    }

    private final Map<String, List<Vertex>> layers = new LinkedHashMap<>();
    /** What the host is rendering now. */
    Object drawing;

    /** Layer name to its vertices, in the order drawn. */
    public Map<String, List<Vertex>> layers() { return layers; }

    public List<Vertex> layer(String name) { return layers.getOrDefault(name, List.of()); }

    /** The vertices the given entity or block entity drew into the layer. */
    public List<Vertex> drawnBy(String layer, Object source) {
        return layer(layer).stream().filter(v -> v.source == source).toList();
    }

    @Override public class_4588 getBuffer(class_1921 layer) {
        List<Vertex> out = layers.computeIfAbsent(layer.toString(), k -> new ArrayList<>());
        return new class_4588() {
            private Vertex cur;

            @Override public class_4588 method_56824(class_4587.class_4665 pose, float x, float y, float z) {
                Vector4f p = pose.position().transform(new Vector4f(x, y, z, 1));
                cur = new Vertex();
                cur.x = p.x; cur.y = p.y; cur.z = p.z;
                cur.source = drawing;
                out.add(cur);
                return this;
            }
            @Override public class_4588 method_1336(int r, int g, int b, int a) { cur.r = r; cur.g = g; cur.b = b; cur.a = a; return this; }
            @Override public class_4588 method_22913(float u, float v) { cur.u = u; cur.v = v; return this; }
            @Override public class_4588 method_22922(int overlay) { cur.overlay = overlay; return this; }
            @Override public class_4588 method_60803(int light) { cur.light = light; return this; }
            @Override public class_4588 method_60831(class_4587.class_4665 pose, float x, float y, float z) {
                Vector3f n = pose.normal().transform(new Vector3f(x, y, z));
                cur.nx = n.x; cur.ny = n.y; cur.nz = n.z;
                return this;
            }
        };
    }
}
