// Stand-in for net.minecraft.client.gui.screen.Screen (Minecraft 1.21.1), written for this project.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.Event;

public abstract class class_437 {
    protected final class_2561 title;
    public class_310 field_22787;
    public int field_22789, field_22790;
    private final List<class_339> widgets = new ArrayList<>();
    private Event<ScreenEvents.BeforeTick> beforeTick;

    protected class_437(class_2561 title) { this.title = title; }

    /** Lays the screen out anew for the size, then fires AFTER_INIT; a window resize calls it again. */
    public final void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22789 = width;
        field_22790 = height;
        widgets.clear();
        beforeTick = null;
        method_25426();
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    protected void method_25426() {
    }

    public List<class_339> widgets() { return widgets; }

    public Event<ScreenEvents.BeforeTick> beforeTickEvent() {
        if (beforeTick == null) beforeTick = new Event<>(ls -> s -> ls.forEach(l -> l.beforeTick(s)));
        return beforeTick;
    }

    /** The host's screen tick: fires the screen's before-tick listeners. */
    public void tick() {
        if (beforeTick != null) beforeTick.invoker().beforeTick(this);
    }
}
