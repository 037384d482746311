// Stand-in for net.minecraft.entity.TntEntity (Minecraft 1.21.1), written for this project: counts its
// fuse down each tick and explodes at zero.
package net.minecraft;

public class class_1541 extends class_1297 {
    private int fuse = 80;

    public class_1541(class_1299<? extends class_1541> type, class_1937 world) { super(type, world); }

    public class_1541(class_1937 world, double x, double y, double z, class_1297 igniter) {
        this(class_1299.TNT, world);
        method_5814(x, y, z);
        method_22862();
    }

    public void method_6967(int fuse) { this.fuse = fuse; }

    /**
     * Only the fuse counts down; the game's tick also applies gravity and movement first.
     */
    @Override public void method_5773() {
        if (--fuse <= 0) {
            method_31472();
            if (!method_37908().method_8608())
                method_37908().method_8437(this, method_23317(), method_23318() + 0.0625, method_23321(), 4.0f, class_1937.class_7867.TNT);
        }
    }

    @Override protected void method_5693(class_2945.class_9222 builder) {}
    @Override protected void method_5652(class_2487 nbt) { nbt.method_10569("fuse", fuse); }
    @Override protected void method_5749(class_2487 nbt) { fuse = nbt.method_10550("fuse"); }
}
