// Stand-in for net.minecraft.util.math.Vec3d (Minecraft 1.21.1), written for this project.
package net.minecraft;

/**
 * Has no equals or hashCode, unlike the game's Vec3d, so vectors compare by identity.
 */
public class class_243 {
    public final double field_1352, field_1351, field_1350;

    public class_243(double x, double y, double z) { field_1352 = x; field_1351 = y; field_1350 = z; }

    public double distanceTo(class_243 o) {
        double dx = field_1352 - o.field_1352, dy = field_1351 - o.field_1351, dz = field_1350 - o.field_1350;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override public String toString() { return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")"; }
}
