// Stand-in for net.minecraft.entity.Entity (Minecraft 1.21.1), written for this project. EntityLike's
// members sit here.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final class_1299<?> type;
    private final class_1937 world;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private class_238 box;
    private boolean removed;
    public boolean field_5960;
    protected final class_2945 field_6011;
    public double field_6038, field_5971, field_5989;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        class_2945.class_9222 builder = new class_2945.class_9222();
        method_5693(builder);
        field_6011 = builder.build();
        box = method_33332();
    }

    protected abstract void method_5693(class_2945.class_9222 builder);
    protected abstract void method_5652(class_2487 nbt);
    protected abstract void method_5749(class_2487 nbt);

    public class_1299<?> getType() { return type; }
    public class_2945 dataTracker() { return field_6011; }
    public int method_5628() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID method_5667() { return uuid; }
    public class_1937 method_37908() { return world; }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_243 method_19538() { return new class_243(x, y, z); }
    public class_2338 method_24515() { return class_2338.method_49638(method_19538()); }

    public void method_5814(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        box = method_33332();
    }

    /** resetPosition: the last render position becomes the current one. */
    public void method_22862() { field_6038 = x; field_5971 = y; field_5989 = z; }

    protected class_238 method_33332() {
        double hw = type.width / 2.0;
        return new class_238(x - hw, y, z - hw, x + hw, y + type.height, z + hw);
    }

    public class_238 method_5829() { return box; }

    /**
     * Empty here; the game's Entity.tick runs baseTick each tick.
     */
    public void method_5773() {
    }

    /**
     * Only sets a flag here; the game's discard removes the entity with a removal reason.
     */
    public void method_31472() { removed = true; }
    public boolean method_31481() { return removed; }

    public boolean method_5640(double distance) {
        double d = (box.method_17939() + box.method_17940() + box.method_17941()) / 3.0 * 64.0 * method_5824();
        return distance < d * d;
    }

    public double method_5824() { return 1.0; }
    public boolean method_5863() { return false; }
    public boolean method_30948() { return false; }
    public boolean method_5810() { return false; }
    public boolean method_5675() { return true; }
    public class_1799 method_31480() { return null; }
    public boolean method_5643(class_1282 source, float amount) { return false; }
    public boolean method_5698(class_1297 attacker) { return false; }

    /** The whole entity: type id, position, UUID and the entity's own data. */
    public class_2487 writeNbt() {
        class_2487 nbt = new class_2487();
        // The game stores position as a Pos list and the UUID as an int array; this writes X, Y, Z
        // doubles and a UUID string, and readNbt expects the same.
        nbt.method_10582("id", String.valueOf(class_7923.field_41177.getId(type)));
        nbt.putDouble("X", x);
        nbt.putDouble("Y", y);
        nbt.putDouble("Z", z);
        nbt.method_10582("UUID", uuid.toString());
        method_5652(nbt);
        return nbt;
    }

    public void readNbt(class_2487 nbt) {
        method_5814(nbt.method_10574("X"), nbt.method_10574("Y"), nbt.method_10574("Z"));
        method_22862();
        if (nbt.method_10573("UUID", 8)) uuid = UUID.fromString(nbt.method_10558("UUID"));
        method_5749(nbt);
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "#" + id + " at " + method_19538();
    }
}
