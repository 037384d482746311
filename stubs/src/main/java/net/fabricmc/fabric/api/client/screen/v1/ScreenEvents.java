// Stand-in for Fabric API's net.fabricmc.fabric.api.client.screen.v1.ScreenEvents, written for this project.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_437;

public final class ScreenEvents {
    private ScreenEvents() {}

    public static final Event<AfterInit> AFTER_INIT = new Event<>(ls -> (c, s, w, h) -> ls.forEach(l -> l.afterInit(c, s, w, h)));

    /** The screen's own before-tick event. */
    public static Event<BeforeTick> beforeTick(class_437 screen) { return screen.beforeTickEvent(); }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface BeforeTick {
        void beforeTick(class_437 screen);
    }
}
