// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PlayerLookup, written for this project.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_3222;

public final class PlayerLookup {
    private PlayerLookup() {}

    /** Who tracks what, kept by the host's entity tracker. */
    public static final Map<class_1297, Set<class_3222>> TRACKING = new IdentityHashMap<>();

    public static Collection<class_3222> tracking(class_1297 entity) {
        Set<class_3222> players = TRACKING.get(entity);
        return players == null ? List.of() : List.copyOf(players);
    }

    public static Set<class_3222> trackers(class_1297 entity) {
        return TRACKING.computeIfAbsent(entity, e -> new LinkedHashSet<>());
    }
}
