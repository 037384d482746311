// Stand-in for net.minecraft.registry.Registry (Minecraft 1.21.1), written for this project.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class class_2378<T> {
    private final class_5321<class_2378<T>> key;
    private final Map<class_2960, T> byId = new HashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final List<T> entries = new ArrayList<>();

    public class_2378(class_5321<class_2378<T>> key) { this.key = key; }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        return registry.add(id, entry);
    }

    public static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T entry) {
        return registry.add(key.method_29177(), entry);
    }

    /**
     * The game's registries reject additions once frozen; this one accepts them at any time.
     */
    private <E extends T> E add(class_2960 id, E entry) {
        if (byId.containsKey(id)) throw new IllegalStateException("duplicate registration " + id + " in " + key);
        byId.put(id, entry);
        ids.put(entry, id);
        entries.add(entry);
        // Registration names blocks and links block items, as the game's registry does.
        if (entry instanceof class_2248 block) block.onRegistered(id);
        if (entry instanceof class_1747 item) item.method_7711().linkItem(item);
        return entry;
    }

    /**
     * An unknown id gives null here, while the game's defaulted registries, such as the block
     * registry, return their default entry.
     */
    public T get(class_2960 id) { return byId.get(id); }

    public class_2960 getId(T value) { return ids.get(value); }

    public List<T> entries() { return entries; }

    public class_7225.class_7226<T> method_46771() { return id -> java.util.Optional.ofNullable(byId.get(id)); }
}
