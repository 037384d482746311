// Host-only part of the stand-in (not part of Minecraft's API): starts the loader, the server world and
// the client, runs the game loop, and gives runs and tests the host's public calls (blocks, players,
// use and attack, commands, save and load, render frames, screens and options). It does no job's work
// for the mod.
package host;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;

public final class Host {
    private static Host instance;

    public final class_3218 world = new class_3218();
    public final class_310 client = new class_310();
    public final class_638 clientWorld = new class_638(world.sharedBlocks());
    private final CommandDispatcher<class_2168> commands = new CommandDispatcher<>();
    private final Deque<Runnable> toClient = new ArrayDeque<>();
    private final Map<class_1299<?>, class_897<?>> entityRenderers = new HashMap<>();
    private final Map<class_2591<?>, class_827<?>> blockEntityRenderers = new HashMap<>();
    private class_3222 clientPlayer;

    private Host() {}

    /** Starts the host once per JVM; later calls return the same host. */
    public static synchronized Host start(Path gameDir) {
        if (instance != null) return instance;
        FabricLoader loader = FabricLoader.getInstance();
        loader.load(gameDir);
        // Bootstrap: the vanilla blocks, items and entity types exist before any mod runs.
        class_2246.field_10124.method_9564();
        class_1802.field_8162.method_8389();
        class_1299.TNT.getClass();
        Host h = new Host();
        loader.invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        loader.invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
        EntityRendererRegistry.FACTORIES.forEach((type, f) -> h.entityRenderers.put(type, f.create(new class_5617.class_5618())));
        BlockEntityRendererRegistry.FACTORIES.forEach((type, f) -> h.blockEntityRenderers.put(type, f.create(new class_5614.class_5615())));
        CommandRegistrationCallback.EVENT.invoker().register(h.commands, new class_7157() {}, class_2170.class_5364.INTEGRATED);
        h.client.field_1687 = h.clientWorld;
        h.world.clientSync = h::syncBlock;
        ServerPlayNetworking.toClient = (player, packet) -> {
            if (player == h.clientPlayer)
                h.toClient.add(() -> ClientPlayNetworking.receive(h.client, (class_2960) packet[0], (byte[]) packet[1]));
        };
        instance = h;
        return h;
    }

    // ------------------------------------------------------------------ game loop

    /** n game ticks: the server world, its entity tracker, then the client. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            world.tick();
            track();
            clientTick();
        }
    }

    private void clientTick() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
        if (client.currentScreen != null) client.currentScreen.tick();
        List<class_1297> entities = clientWorld.entityList();
        entities.forEach(class_1297::method_22862);
        while (!toClient.isEmpty()) toClient.poll().run();
        clientWorld.tickEntities();
        client.method_1483().tick();
    }

    /** Starts and stops tracking by distance, and keeps the client's copies up to date. */
    private void track() {
        for (class_1297 e : world.entityList()) {
            if (e instanceof class_1657) continue;
            Set<class_3222> trackers = PlayerLookup.trackers(e);
            for (class_3222 p : world.method_18456()) {
                double range = e.getType().trackingRange * 16;
                boolean near = !e.method_31481() && e.method_19538().distanceTo(p.method_19538()) <= range;
                if (near && trackers.add(p)) {
                    if (p == clientPlayer) toClient.add(spawnCopy(e));
                    EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(e, p);
                } else if (!near && trackers.remove(p)) {
                    if (p == clientPlayer) toClient.add(() -> removeCopy(e.method_5628()));
                } else if (near && p == clientPlayer) {
                    toClient.add(updateCopy(e));
                }
            }
            if (e.method_31481()) {
                world.removeEntity(e.method_5628());
                PlayerLookup.TRACKING.remove(e);
            }
        }
    }

    private Runnable spawnCopy(class_1297 e) {
        Runnable update = updateCopy(e);
        return () -> {
            class_1297 copy = e.getType().method_5883(clientWorld);
            copy.setId(e.method_5628());
            copy.method_5814(e.method_23317(), e.method_23318(), e.method_23321());
            copy.method_22862();
            clientWorld.method_8649(copy);
            update.run();
        };
    }

    private Runnable updateCopy(class_1297 e) {
        Object[] values = e.dataTracker().values();
        double x = e.method_23317(), y = e.method_23318(), z = e.method_23321();
        int id = e.method_5628();
        return () -> {
            class_1297 copy = clientWorld.method_8469(id);
            if (copy == null) return;
            copy.dataTracker().load(values);
            copy.method_5814(x, y, z);
        };
    }

    private void removeCopy(int id) {
        class_1297 copy = clientWorld.method_8469(id);
        if (copy != null) copy.method_31472();
        clientWorld.removeEntity(id);
    }

    /** A block change with flag 2: the block entity's update packet, or its removal, reaches the client. */
    private void syncBlock(class_2338 pos, int flags) {
        class_2586 be = world.method_8321(pos);
        if (be == null) {
            toClient.add(() -> clientWorld.removeBlockEntity(pos));
            return;
        }
        if (!(be.method_38235() instanceof class_2622 packet)) return;
        toClient.add(() -> {
            class_2680 state = clientWorld.method_8320(pos);
            class_2586 copy = clientWorld.method_8321(pos);
            if (copy == null && state.method_26204() instanceof class_2343 provider) {
                copy = provider.method_10123(pos, state);
                if (copy == null) return;
                clientWorld.addBlockEntity(copy);
            }
            if (copy == null) return;
            copy.setCachedState(state);
            copy.load(packet.nbt());
        });
    }

    // ------------------------------------------------------------------ the host's public calls

    public void setBlock(class_2338 pos, class_2680 state) { world.method_8652(pos, state, 3); }

    public class_2680 block(class_2338 pos) { return world.method_8320(pos); }

    public static class_2248 block(String id) {
        int colon = id.indexOf(':');
        return class_7923.field_41175.get(colon < 0 ? class_2960.method_60656(id)
                : class_2960.method_60655(id.substring(0, colon), id.substring(colon + 1)));
    }

    /** The client's own player (made at the origin if there is none yet). */
    public class_3222 clientPlayer() {
        return clientPlayer != null ? clientPlayer : addPlayer(0, 64, 0);
    }

    /** Adds a player; the first one added is the client's own player. */
    public class_3222 addPlayer(double x, double y, double z) {
        class_3222 p = new class_3222(world);
        p.method_5814(x, y, z);
        world.method_8649(p);
        if (clientPlayer == null) clientPlayer = p;
        return p;
    }

    public class_1269 use(class_3222 player, class_2338 pos) {
        class_3965 hit = new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264() + 1, pos.method_10260() + 0.5), class_2350.UP, pos);
        return world.method_8320(pos).onUse(world, player, hit);
    }

    public boolean attack(class_3222 player, class_1297 target) { return target.method_5698(player); }

    /** Runs a command line as the console (permission 4) and returns what it answered. */
    public List<String> command(String line) { return command(line, 4); }

    public List<String> command(String line, int permission) {
        class_2168 source = new class_2168(permission, world);
        try {
            commands.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.output.add(e.getMessage());
        }
        return source.output;
    }

    public class_2487 save(class_1297 entity) { return entity.writeNbt(); }

    /** A new entity of the saved type, loaded from the data, not yet in the world. */
    public class_1297 load(class_2487 nbt, class_1937 into) {
        String id = nbt.method_10558("id");
        int colon = id.indexOf(':');
        class_1299<?> type = class_7923.field_41177.get(class_2960.method_60655(id.substring(0, colon), id.substring(colon + 1)));
        class_1297 e = type.method_5883(into);
        e.readNbt(nbt);
        return e;
    }

    public class_2487 save(class_2586 be) { return be.method_58692(null); }

    /** Loads a block entity at pos from saved data, as a chunk load does, and adds it to the world. */
    public class_2586 loadBlockEntity(class_2338 pos, class_2487 nbt) {
        class_2680 state = world.method_8320(pos);
        if (!(state.method_26204() instanceof class_2343 provider)) return null;
        class_2586 be = provider.method_10123(pos, state);
        be.load(nbt);
        world.addBlockEntity(be);
        return be;
    }

    /** The items a creative tab lists, with the mods' additions. */
    public List<class_1792> creativeTab(String tab) {
        List<class_1792> items = new ArrayList<>();
        ItemGroupEvents.modifyEntriesEvent(class_5321.method_29179(class_7924.field_44688, class_2960.method_60656(tab)))
                .invoker().modifyEntries(item -> items.add(item.method_8389()));
        return items;
    }

    /** One client frame seen from the world origin, so recorded positions are world positions. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Recording render(float partialTick) {
        Recording rec = new Recording();
        class_4604 frustum = new class_4604(new class_238(-1e4, -1e4, -1e4, 1e4, 1e4, 1e4));
        for (class_1297 e : clientWorld.entityList()) {
            class_897 r = entityRenderers.get(e.getType());
            if (r == null || !r.method_3933(e, frustum, 0, 0, 0)) continue;
            class_4587 m = new class_4587();
            m.method_22904(e.field_6038 + (e.method_23317() - e.field_6038) * partialTick,
                    e.field_5971 + (e.method_23318() - e.field_5971) * partialTick,
                    e.field_5989 + (e.method_23321() - e.field_5989) * partialTick);
            rec.drawing = e;
            r.method_3936(e, 0, partialTick, m, rec, class_765.method_23687(0, 15));
        }
        for (class_2586 be : clientWorld.blockEntities()) {
            class_827 r = blockEntityRenderers.get(be.getType());
            if (r == null) continue;
            class_4587 m = new class_4587();
            m.method_22904(be.method_11016().method_10263(), be.method_11016().method_10264(), be.method_11016().method_10260());
            rec.drawing = be;
            r.method_3569(be, partialTick, m, rec, class_765.method_23687(0, 15), class_4608.field_21444);
        }
        return rec;
    }

    public void openScreen(class_437 screen) { client.method_1507(screen); }

    /** The current screen's widget with this label. */
    public class_339 widget(String label) {
        for (class_339 w : client.currentScreen.widgets())
            if (w.method_25369().getString().equals(label)) return w;
        return null;
    }
}
