// Stand-in for net.minecraft.world.World (Minecraft 1.21.1), written for this project: block states in a
// map (air elsewhere), block entities, entities, and plain lists of the sounds, particles, drops and
// explosions the world made. Members of WorldAccess, ModifiableWorld, RedstoneView, EntityView and
// BlockRenderView sit here.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class class_1937 implements class_1922 {
    public record Sound(class_3414 sound, class_243 pos, float volume, float pitch) {}
    public record Particles(Object effect, class_243 pos, int count) {}
    public record Drop(class_2338 pos, class_1799 stack) {}
    public record Explosion(class_243 pos, float power) {}

    final Map<Long, class_2680> blocks;
    final Map<Long, class_2586> blockEntities = new HashMap<>();
    final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    public final List<Sound> sounds = new ArrayList<>();
    public final List<Particles> particles = new ArrayList<>();
    public final List<Drop> drops = new ArrayList<>();
    public final List<Explosion> explosions = new ArrayList<>();
    private final class_5819 random = class_5819.method_43049(1234);

    protected class_1937(Map<Long, class_2680> blocks) { this.blocks = blocks; }

    public abstract boolean method_8608();

    @Override public class_2680 method_8320(class_2338 pos) {
        class_2680 s = blocks.get(pos.method_10063());
        return s != null ? s : class_2246.field_10124.method_9564();
    }

    @Override public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos.method_10063()); }

    public void addBlockEntity(class_2586 be) {
        be.setWorld(this);
        class_2586 old = blockEntities.put(be.method_11016().method_10063(), be);
        if (old != null && old != be) old.method_11012();
    }

    public void removeBlockEntity(class_2338 pos) {
        class_2586 old = blockEntities.remove(pos.method_10063());
        if (old != null) old.method_11012();
    }

    /** Flag 1 notifies the six neighbours, flag 2 sends the change to clients. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // Unlike the game's setBlockState, no onStateReplaced, onBlockAdded, shape updates or
        // lighting run here.
        class_2680 old = method_8320(pos);
        if (old == state) return false;
        pos = pos.immutable();
        if (state.method_26215()) blocks.remove(pos.method_10063()); else blocks.put(pos.method_10063(), state);
        class_2586 be = method_8321(pos);
        if (be != null && old.method_26204() != state.method_26204()) removeBlockEntity(pos);
        else if (be != null) be.setCachedState(state);
        if (old.method_26204() != state.method_26204() && state.method_26204() instanceof class_2343 provider) {
            class_2586 created = provider.method_10123(pos, state);
            if (created != null) addBlockEntity(created);
        }
        if ((flags & 2) != 0) method_8413(pos, old, state, flags);
        if ((flags & 1) != 0) {
            for (class_2350 d : class_2350.values()) {
                class_2338 n = pos.offset(d.dx, d.dy, d.dz);
                class_2680 ns = method_8320(n);
                ns.method_26204().method_9612(ns, this, n, state.method_26204(), pos, false);
            }
        }
        return true;
    }

    /**
     * The move flag is ignored and air always goes in; the game leaves the fluid's own block state
     * and adds flag 64 when moving.
     */
    public boolean method_8650(class_2338 pos, boolean move) {
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    /** Sends block and block-entity changes to clients; the server world passes them on. */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
    }

    public boolean method_8649(class_1297 entity) {
        entities.put(entity.method_5628(), entity);
        return true;
    }

    public class_1297 method_8469(int id) { return entities.get(id); }

    public List<class_2586> blockEntities() { return new ArrayList<>(blockEntities.values()); }

    public List<class_1297> entityList() { return new ArrayList<>(entities.values()); }

    public void removeEntity(int id) { entities.remove(id); }

    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities.values())
            if (type.isInstance(e) && !e.method_31481() && e.method_5829().method_994(box)) out.add(type.cast(e));
        return out;
    }

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category,
                             float volume, float pitch) {
        sounds.add(new Sound(sound, new class_243(x, y, z), volume, pitch));
    }

    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        method_43128(except, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, sound, category, volume, pitch);
    }

    /** Damages every entity within twice the power, more the closer it is. */
    public void method_8437(class_1297 source, double x, double y, double z, float power, class_7867 type) {
        // Unlike the game, no blocks break, no knockback is given and damage is not scaled by the
        // entity's exposure to the blast.
        class_243 c = new class_243(x, y, z);
        explosions.add(new Explosion(c, power));
        double reach = power * 2.0;
        for (class_1297 e : method_18467(class_1297.class, new class_238(x, y, z, x, y, z).method_1014(reach))) {
            double q = 1 - e.method_19538().distanceTo(c) / reach;
            if (q > 0) e.method_5643(new class_1282("explosion", c), (float) ((q * q + q) / 2 * 7 * reach + 1));
        }
    }

    public class_5819 method_8409() { return random; }

    /**
     * Fixed here; the game takes the bottom from the dimension type.
     */
    public int method_31607() { return -64; }

    /** Power reaches a block from a redstone block beside it. */
    public boolean method_49803(class_2338 pos) {
        // The game counts power from any neighbouring source, not only redstone blocks.
        for (class_2350 d : class_2350.values())
            if (method_8320(pos.offset(d.dx, d.dy, d.dz)).method_27852(class_2246.field_10002)) return true;
        return false;
    }

    /** Constant light: sky 15, block 0. */
    public int method_8314(class_1944 type, class_2338 pos) { return type == class_1944.field_9284 ? 15 : 0; }

    /** Stand-in for World.ExplosionSourceType. */
    public enum class_7867 { field_40888, TNT }
}
