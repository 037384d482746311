// Stand-in for net.minecraft.state.StateManager (Minecraft 1.21.1), written for this project: builds one
// shared state instance for every combination of the owner's property values.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2689<O, S> {
    private final List<S> states = new ArrayList<>();

    @SuppressWarnings("unchecked")
    class_2689(class_2248 owner, List<class_2769<?>> properties) {
        List<Map<class_2769<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (class_2769<?> p : properties) {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> c : combos)
                for (Comparable<?> v : p.values()) {
                    Map<class_2769<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            combos = next;
        }
        List<class_2680> all = new ArrayList<>();
        for (Map<class_2769<?>, Comparable<?>> c : combos) all.add(new class_2680(owner, c, all));
        states.addAll((List<S>) all);
    }

    public S method_11664() { return states.get(0); }

    /** Stand-in for StateManager.Builder. */
    public static class class_2690<O, S> {
        final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690<O, S> method_11667(class_2769<?>... props) {
            // Nothing here checks for duplicate or badly named properties; the game's builder
            // throws IllegalArgumentException for either.
            properties.addAll(List.of(props));
            return this;
        }
    }
}
