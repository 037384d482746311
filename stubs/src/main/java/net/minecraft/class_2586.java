// Stand-in for net.minecraft.block.entity.BlockEntity (Minecraft 1.21.1), written for this project.
package net.minecraft;

public abstract class class_2586 {
    private final class_2591<?> type;
    private final class_2338 pos;
    private class_2680 cachedState;
    protected class_1937 field_11863;
    private boolean removed;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.pos = pos.immutable();
        this.cachedState = state;
    }

    public class_2591<?> getType() { return type; }
    public class_1937 method_10997() { return field_11863; }
    public void setWorld(class_1937 world) { field_11863 = world; }
    public class_2338 method_11016() { return pos; }
    public class_2680 method_11010() { return cachedState; }
    public void setCachedState(class_2680 state) { cachedState = state; }
    public void method_11012() { removed = true; }
    public boolean method_11015() { return removed; }

    /** markDirty: the stand-in saves on demand, so there is nothing to flag. */
    public void method_5431() {
    }

    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
    }

    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
    }

    public class_2487 method_16887(class_7225.class_7874 registries) { return new class_2487(); }

    public final class_2487 method_58692(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        method_11007(nbt, registries);
        return nbt;
    }

    public class_2596<class_2602> method_38235() { return null; }

    /** The host's load: reads the saved data into this block entity. */
    public void load(class_2487 nbt) { method_11014(nbt, null); }
}
