// Stand-in for net.minecraft.util.math.Box (Minecraft 1.21.1), written for this project.
package net.minecraft;

/**
 * Has no equals or hashCode, so boxes compare by identity, unlike the game's Box, which compares
 * its six bounds.
 */
public class class_238 {
    public final double field_1323, field_1322, field_1321, field_1320, field_1325, field_1324;

    public class_238(double x0, double y0, double z0, double x1, double y1, double z1) {
        field_1323 = Math.min(x0, x1); field_1322 = Math.min(y0, y1); field_1321 = Math.min(z0, z1);
        field_1320 = Math.max(x0, x1); field_1325 = Math.max(y0, y1); field_1324 = Math.max(z0, z1);
    }

    /** stretch: grows the box in the direction of the vector. */
    public class_238 method_1012(double dx, double dy, double dz) {
        return new class_238(field_1323 + Math.min(0, dx), field_1322 + Math.min(0, dy), field_1321 + Math.min(0, dz),
                field_1320 + Math.max(0, dx), field_1325 + Math.max(0, dy), field_1324 + Math.max(0, dz));
    }

    public class_238 method_1014(double d) {
        return new class_238(field_1323 - d, field_1322 - d, field_1321 - d, field_1320 + d, field_1325 + d, field_1324 + d);
    }

    public class_238 offset(double dx, double dy, double dz) {
        return new class_238(field_1323 + dx, field_1322 + dy, field_1321 + dz, field_1320 + dx, field_1325 + dy, field_1324 + dz);
    }

    public boolean method_994(class_238 o) {
        return field_1323 < o.field_1320 && field_1320 > o.field_1323 && field_1322 < o.field_1325
                && field_1325 > o.field_1322 && field_1321 < o.field_1324 && field_1324 > o.field_1321;
    }

    public class_243 method_1005() {
        return new class_243((field_1323 + field_1320) / 2, (field_1322 + field_1325) / 2, (field_1321 + field_1324) / 2);
    }

    public double method_17939() { return field_1320 - field_1323; }
    public double method_17940() { return field_1325 - field_1322; }
    public double method_17941() { return field_1324 - field_1321; }

    @Override public String toString() {
        return "Box[" + field_1323 + ", " + field_1322 + ", " + field_1321 + " -> " + field_1320 + ", " + field_1325 + ", " + field_1324 + "]";
    }
}
