// Stand-in for net.minecraft.util.math.BlockPos (Minecraft 1.21.1), written for this project.
package net.minecraft;

public class class_2338 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);
    protected int x, y, z;

    public class_2338(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int method_10263() { return x; }
    public int method_10264() { return y; }
    public int method_10260() { return z; }

    /** down(n) */
    public class_2338 method_10087(int n) { return new class_2338(x, y - n, z); }

    public class_2338 offset(int dx, int dy, int dz) { return new class_2338(x + dx, y + dy, z + dz); }

    /**
     * Always copies, whereas the game returns the same instance for a plain, non-mutable position.
     */
    public class_2338 immutable() { return new class_2338(x, y, z); }

    public long method_10063() { return method_10064(x, y, z); }

    /** asLong: 26 bits x, 26 bits z, 12 bits y. */
    public static long method_10064(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    public static class_2338 method_49638(class_243 v) {
        return new class_2338((int) Math.floor(v.field_1352), (int) Math.floor(v.field_1351), (int) Math.floor(v.field_1350));
    }

    public boolean method_19771(class_2338 o, double distance) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz < distance * distance;
    }

    public String method_23854() { return x + ", " + y + ", " + z; }

    @Override public boolean equals(Object o) {
        return o instanceof class_2338 p && p.x == x && p.y == y && p.z == z;
    }
    /**
     * The game hashes a position as (y + z * 31) * 31 + x, so hash values differ here.
     */
    @Override public int hashCode() { return Long.hashCode(method_10063()); }
    @Override public String toString() { return "BlockPos{" + method_23854() + "}"; }

    /** Stand-in for BlockPos.Mutable. */
    public static class class_2339 extends class_2338 {
        public class_2339() { super(0, 0, 0); }
        public class_2339 method_10103(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; }
        public class_2339 method_33098(int y) { this.y = y; return this; }
    }
}
