// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents, written for this project.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1297;
import net.minecraft.class_3222;

public final class EntityTrackingEvents {
    private EntityTrackingEvents() {}

    public static final Event<StartTracking> START_TRACKING = new Event<>(ls -> (e, p) -> ls.forEach(l -> l.onStartTracking(e, p)));

    @FunctionalInterface
    public interface StartTracking {
        void onStartTracking(class_1297 trackedEntity, class_3222 player);
    }
}
