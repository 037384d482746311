/*
 * Server code calls spawn with a block state, shard count and energy. spawn writes these and a
 * random seed into four tracked data slots, which reach clients, then adds the entity at the
 * block's corner. Every tick raises a life counter on both sides, but only the server discards the
 * entity once it passes the lifetime. Clients hand each tick to the client hooks, which read the
 * synced values through the accessors. An entity loaded from a save is discarded at once.
 */
package garvetia;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;

/**
 * A burst of block shards when a block gives way under the press. Purely cosmetic: no physics,
 * not pickable, not damageable, not saved, and discarded after {@link #LIFETIME} ticks.
 *
 * <p>The server syncs only the source state, a seed, the shard count and the energy; the shard
 * motion is simulated client-side.
 */
public class ShardBurst extends class_1297 {

    public static final int LIFETIME = 500;

    /**
     * The block state travels as an integer made by a static method of the block class; source()
     * turns it back into a state with the matching method.
     */
    private static final class_2940<Integer> SOURCE = class_2945.method_12791(ShardBurst.class, class_2943.field_13327);
    private static final class_2940<Integer> SEED = class_2945.method_12791(ShardBurst.class, class_2943.field_13327);
    private static final class_2940<Integer> COUNT = class_2945.method_12791(ShardBurst.class, class_2943.field_13327);
    private static final class_2940<Float> ENERGY = class_2945.method_12791(ShardBurst.class, class_2943.field_13320);

    /** Client-side simulation state. */
    public Object clientData;

    private int life;

    public ShardBurst(class_1299<? extends ShardBurst> type, class_1937 level) {
        super(type, level);
        this.field_5960 = true;
    }

    static void spawn(class_3218 level, class_2338 pos, class_2680 state, int count, float energy) {
        ShardBurst s = GarvetiaMod.SHARDS.method_5883(level);
        // If the entity type cannot create an instance, no burst appears and the caller gets no
        // signal.
        if (s == null) return;
        s.field_6011.method_12778(SOURCE, class_2248.method_9507(state));
        s.field_6011.method_12778(SEED, level.method_8409().method_43054());
        s.field_6011.method_12778(COUNT, count);
        s.field_6011.method_12778(ENERGY, energy);
        // Placed at the block's minimum corner; the bounding box then spans exactly that block.
        s.method_5814(pos.method_10263(), pos.method_10264(), pos.method_10260());
        level.method_8649(s);
    }

    public class_2680 source() { return class_2248.method_9531(field_6011.method_12789(SOURCE)); }
    public int seed() { return field_6011.method_12789(SEED); }
    public int count() { return field_6011.method_12789(COUNT); }
    public float energy() { return field_6011.method_12789(ENERGY); }
    public int life() { return life; }

    @Override protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(SOURCE, 0);
        builder.method_56912(SEED, 0);
        // These defaults hold until spawn overwrites each slot, so a burst created any other way
        // shows 16 shards at energy 1.
        builder.method_56912(COUNT, 16);
        builder.method_56912(ENERGY, 1.0f);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // life is raised before the test, so with a lifetime of 500 the server discards on the
        // tick where life reaches 501.
        if (++life > LIFETIME && method_37908() instanceof class_3218) method_31472();
        if (!(method_37908() instanceof class_3218)) GarvetiaMod.CLIENT_HOOKS.shardTick(this);
    }

    @Override
    protected class_238 method_33332() {
        class_243 p = method_19538();
        // The box is a unit cube from the position, whatever the entity's size. With the corner
        // placement in spawn, it covers exactly the block that gave way.
        return new class_238(p.field_1352, p.field_1351, p.field_1350, p.field_1352 + 1, p.field_1351 + 1, p.field_1350 + 1);
    }

    @Override public boolean method_5640(double distance) { return distance < 6400; }

    @Override public boolean method_5863() { return false; }
    @Override public boolean method_5643(class_1282 source, float damage) { return false; }

    @Override protected void method_5652(class_2487 out) {}
    /**
     * write stores nothing, so discarding on read keeps a burst from coming back empty after a
     * reload.
     */
    @Override protected void method_5749(class_2487 in) { method_31472(); }
}
