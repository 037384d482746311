// Stand-in for net.minecraft.block.Block (Minecraft 1.21.1), written for this project.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

public class class_2248 extends class_4970 implements class_1935 {
    /** Every state of every block, indexed by raw id. */
    static final List<class_2680> STATES = new ArrayList<>();
    static {
        // The vanilla blocks come first, so raw id 0 is air.
        class_2246.bootstrap();
    }

    protected final class_2689<class_2248, class_2680> field_10647;
    private class_2680 defaultState;
    private class_2960 id;
    private class_1792 item;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>();
        method_9515(builder);
        field_10647 = new class_2689<>(this, builder.properties);
        defaultState = field_10647.method_11664();
    }

    @Override protected MapCodec<? extends class_2248> method_53969() { return method_54094(class_2248::new); }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    protected final void method_9590(class_2680 state) { defaultState = state; }

    public final class_2680 method_9564() { return defaultState; }

    public static int method_9507(class_2680 state) { return state == null ? 0 : state.rawId; }

    public static class_2680 method_9531(int id) {
        return id >= 0 && id < STATES.size() ? STATES.get(id) : class_2246.field_10124.method_9564();
    }

    void onRegistered(class_2960 id) { this.id = id; }

    void linkItem(class_1747 item) { this.item = item; }

    public String method_9539() { return "block." + id.getNamespace() + "." + id.method_12832().replace('/', '.'); }

    public class_5250 method_9518() { return class_2561.method_43471(method_9539()); }

    /**
     * Only a single box spanning 0 to 1 on every axis counts as a full cube here; the game
     * compares the whole voxel shape, so several boxes that fill the cube also count.
     */
    public static boolean method_9614(class_265 shape) {
        List<class_238> b = shape.method_1090();
        return b.size() == 1 && b.get(0).field_1323 == 0 && b.get(0).field_1322 == 0 && b.get(0).field_1321 == 0
                && b.get(0).field_1320 == 1 && b.get(0).field_1325 == 1 && b.get(0).field_1324 == 1;
    }

    /**
     * The drop is only added to the world's drop list, whereas the game spawns an item entity and
     * also checks the tile-drop game rule.
     */
    public static void method_9577(class_1937 world, class_2338 pos, class_1799 stack) {
        if (!world.method_8608() && !stack.method_7960()) world.drops.add(new class_1937.Drop(pos.immutable(), stack));
    }

    @Override public class_1792 method_8389() {
        class_1792 air = class_1802.field_8162; // the item registry links block items on its first use
        return item != null ? item : air;
    }

    public class_4970.class_2251 settings() { return settings; }

    @Override public String toString() { return "Block{" + id + "}"; }
}
