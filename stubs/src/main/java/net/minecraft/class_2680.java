// Stand-in for net.minecraft.block.BlockState (Minecraft 1.21.1), written for this project. The state's
// members of AbstractBlock.AbstractBlockState and State sit here.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;
    private final List<class_2680> siblings;
    final int rawId;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values, List<class_2680> siblings) {
        this.block = block;
        this.values = values;
        this.siblings = siblings;
        this.rawId = class_2248.STATES.size();
        class_2248.STATES.add(this);
    }

    public Map<class_2769<?>, Comparable<?>> values() { return values; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("no property " + p.name() + " on " + this);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("no property " + p.name() + " on " + this);
        Map<class_2769<?>, Comparable<?>> want = new LinkedHashMap<>(values);
        want.put(p, value);
        for (class_2680 s : siblings) if (s.values.equals(want)) return s;
        throw new IllegalArgumentException("value " + value + " not allowed for " + p.name());
    }

    <T extends Comparable<T>> class_2680 withParsed(class_2769<T> p, String text) { return method_11657(p, p.parse(text)); }

    public class_2248 method_26204() { return block; }
    public boolean method_26215() { return block.settings.air; }
    public boolean method_27852(class_2248 b) { return block == b; }
    public boolean method_26164(class_6862<class_2248> tag) { return tag.contains(block); }
    public float method_26214(class_1922 world, class_2338 pos) { return block.settings.hardness; }
    public class_2498 method_26231() { return block.settings.sounds; }
    public boolean method_31709() { return block instanceof class_2343; }
    public class_3610 method_26227() { return block.settings.fluid; }
    public class_265 method_26218(class_1922 world, class_2338 pos) { return block.settings.shape; }
    public class_265 method_26194(class_1922 world, class_2338 pos, class_3726 ctx) {
        return block.settings.collidable ? block.settings.shape : class_265.EMPTY;
    }
    public boolean method_26234(class_1922 world, class_2338 pos) { return class_2248.method_9614(method_26218(world, pos)); }

    /** A player's use of this block: the block's onUse. */
    public class_1269 onUse(class_1937 world, class_1657 player, class_3965 hit) {
        return block.method_55766(this, world, hit.blockPos(), player, hit);
    }

    @Override public String toString() {
        // Properties print as a braced map keyed by each property object's default toString; the
        // game prints them after the block as [name=value,...].
        return "Block{" + class_7923.field_41175.getId(block) + "}" + (values.isEmpty() ? "" : values.toString());
    }
}
