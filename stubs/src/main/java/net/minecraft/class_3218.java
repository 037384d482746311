// Stand-in for net.minecraft.server.world.ServerWorld (Minecraft 1.21.1), written for this project.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

public class class_3218 extends class_1937 {
    /** Where changes bound for clients go (set by the host). */
    public BiConsumer<class_2338, Integer> clientSync = (pos, flags) -> {};

    public class_3218() { super(new HashMap<>()); }

    public java.util.Map<Long, class_2680> sharedBlocks() { return blocks; }

    @Override public boolean method_8608() { return false; }

    @Override public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
        if ((flags & 2) != 0) clientSync.accept(pos.immutable(), flags);
    }

    public class_1297 method_14190(UUID uuid) {
        for (class_1297 e : entities.values()) if (e.method_5667().equals(uuid)) return e;
        return null;
    }

    /**
     * Returns count; the game returns how many players the particle packet was sent to.
     */
    public <T> int method_14199(T effect, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(new Particles(effect, new class_243(x, y, z), count));
        return count;
    }

    public Iterable<class_1297> method_27909() { return entityList(); }

    public List<class_3222> method_18456() {
        List<class_3222> out = new ArrayList<>();
        for (class_1297 e : entities.values()) if (e instanceof class_3222 p && !p.method_31481()) out.add(p);
        return out;
    }

    /** One world tick, in the server's order: entity ticks, block-entity tickers, then END_WORLD_TICK. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        for (class_1297 e : entityList()) {
            if (e.method_31481()) continue;
            e.method_22862();
            e.method_5773();
        }
        for (class_2586 be : new ArrayList<>(blockEntities.values())) {
            if (be.method_11015() || !(be.method_11010().method_26204() instanceof class_2343 provider)) continue;
            class_5558 ticker = provider.method_31645(this, be.method_11010(), be.getType());
            if (ticker != null) ticker.tick(this, be.method_11016(), be.method_11010(), be);
        }
        ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(this);
    }
}
