/*
 * Sets up the hydraulic press when the loader calls onInitialize. It loads GarvetiaConfig,
 * registers seven sounds, the press block with its item and block entity type, and the CrushBody
 * and ShardBurst entity types. It then hooks the item tabs, a server-to-client payload, the
 * CrushWorld tick at the end of each world tick, a state sync for newly tracked bodies, and the
 * press command tree. The public static registry fields stay null until onInitialize has assigned
 * them, and the order of steps matters because later registrations read earlier fields.
 * CLIENT_HOOKS holds no-op callbacks that can be replaced by assigning the field.
 */
package garvetia;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2248;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GarvetiaMod implements ModInitializer {

    public static final String MOD_ID = "garvetia";
    /**
     * Shared with the other classes for warnings and status lines, always under the "Garvetia"
     * logger name.
     */
    public static final Logger LOG = LoggerFactory.getLogger("Garvetia");

    /**
     * Each of these fields is assigned once in onInitialize and read by the other classes
     * afterwards, so reading one before initialization yields null.
     */
    public static class_2248 PRESS;
    public static class_1792 PRESS_ITEM;
    public static class_2591<PressBlockEntity> PRESS_BE;
    public static class_1299<CrushBody> BODY;
    public static class_1299<ShardBurst> SHARDS;
    public static class_3414 MOTOR_START;
    public static class_3414 PUMP;
    public static class_3414 STRAIN;
    public static class_3414 CLUNK;
    public static class_3414 HISS;
    public static class_3414 RELIEF;
    public static class_3414 SNAP;

    /** Client tick counter. */
    public static volatile int clientTicks;

    /**
     * Builds the namespaced id once and passes it both as the registry key and to the sound
     * itself, so the two ids always match; the returned value is what gets stored in the fields
     * below.
     */
    private static class_3414 sound(String name) {
        class_2960 id = id(name);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    /**
     * Puts every path under MOD_ID, so the block, item and block entity can share the path
     * "hydraulic_press" and differ only by registry.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // The config is loaded first so that the closing log line, and any code run during
        // registration, sees the file values rather than the field defaults.
        GarvetiaConfig.load();
        MOTOR_START = sound("press.motor_start");
        PUMP = sound("press.pump");
        STRAIN = sound("press.strain");
        CLUNK = sound("press.clunk");
        HISS = sound("press.hiss");
        RELIEF = sound("press.relief");
        SNAP = sound("press.snap");

        // The block is registered before the item and the block entity type, because both of those
        // are built from PRESS and would receive null if this step moved later.
        class_5321<class_2248> pressKey = class_5321.method_29179(class_7924.field_41254,
                id("hydraulic_press"));
        PRESS = class_2378.method_39197(class_7923.field_41175, pressKey,
                new PressBlock(class_4970.class_2251.method_9637()
                        .method_31710(class_3620.field_16005)
                        .method_29292()
                        .method_9629(5.0f, 6.0f)
                        .method_9626(class_2498.field_11533)
                        .method_50012(class_3619.field_15972)));

        class_5321<class_1792> pressItemKey = class_5321.method_29179(class_7924.field_41197,
                id("hydraulic_press"));
        PRESS_ITEM = class_2378.method_39197(class_7923.field_41178, pressItemKey,
                new class_1747(PRESS, new class_1792.class_1793()));

        PRESS_BE = class_2378.method_10230(class_7923.field_41181, id("hydraulic_press"),
                class_2591.class_2592.method_20528(PressBlockEntity::new, PRESS).method_11034(null));

        class_5321<class_1299<?>> bodyKey = class_5321.method_29179(class_7924.field_41266,
                id("crushed_block"));
        // The raw cast is needed because the registry holds wildcard-typed entries, so the
        // returned value cannot be assigned to the CrushBody-typed field without it; it is
        // unchecked.
        BODY = (class_1299) class_2378.method_39197(class_7923.field_41177, bodyKey,
                class_1299.class_1300.method_5903(CrushBody::new, class_1311.field_17715)
                        .method_19947()
                        .method_17687(1.0f, 1.0f)
                        .method_27299(10)
                        .method_27300(40)
                        .method_5905(bodyKey.method_29177().method_12832()));

        class_5321<class_1299<?>> shardsKey = class_5321.method_29179(class_7924.field_41266, id("shards"));
        // Same setup as BODY but for the shard entity, with its own key and builder numbers.
        SHARDS = (class_1299) class_2378.method_39197(class_7923.field_41177, shardsKey,
                class_1299.class_1300.method_5903(ShardBurst::new, class_1311.field_17715)
                        .method_19947()
                        .method_17687(1.0f, 1.0f)
                        .method_27299(8)
                        .method_27300(100)
                        .method_5905(shardsKey.method_29177().method_12832()));

        // listed in the redstone and functional block tabs
        class_5321<class_1761> redstoneTab = class_5321.method_29179(class_7924.field_44688,
                class_2960.method_60656("redstone_blocks"));
        // The same item is added to two tabs by two identical listeners, so it shows up in both.
        ItemGroupEvents.modifyEntriesEvent(redstoneTab).register(out -> out.method_45421(PRESS_ITEM));
        class_5321<class_1761> functionalTab = class_5321.method_29179(class_7924.field_44688,
                class_2960.method_60656("functional_blocks"));
        ItemGroupEvents.modifyEntriesEvent(functionalTab).register(out -> out.method_45421(PRESS_ITEM));

        // The payload type has to be registered before any CrushWorld.sync call tries to send a
        // BodyStatePayload to a player.
        PayloadTypeRegistry.playS2C().register(BodyStatePayload.TYPE, BodyStatePayload.CODEC);
        // CrushWorld.onLevelTickEnd runs once per world per tick, after that world's own tick.
        ServerTickEvents.END_WORLD_TICK.register(CrushWorld::onLevelTickEnd);
        // send a body's state to each player that starts tracking it
        EntityTrackingEvents.START_TRACKING.register((entity, player) -> {
            // Only a server world can sync; the pattern also yields the level CrushWorld.sync
            // needs.
            if (entity instanceof CrushBody body
                    && player.method_37908() instanceof class_3218 sl) {
                CrushWorld.sync(sl, body, player);
            }
        });
        // The single requires check sits on the root literal, so it gates all five subcommands;
        // start and info each take a block position argument named "pos".
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                dispatcher.register(class_2170.method_9247("press")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9247("start")
                                .then(class_2170.method_9244("pos", class_2262.method_9698())
                                        .executes(GarvetiaMod::start)))
                        .then(class_2170.method_9247("info")
                                .then(class_2170.method_9244("pos", class_2262.method_9698())
                                        .executes(GarvetiaMod::info)))
                        .then(class_2170.method_9247("bodies").executes(GarvetiaMod::bodies))
                        .then(class_2170.method_9247("stats").executes(GarvetiaMod::stats))
                        .then(class_2170.method_9247("clear").executes(GarvetiaMod::clear))));
        // maxTons is rounded so the log shows whole tonnes, for example 80000 rather than 80000.0.
        LOG.info("Garvetia: hydraulic press ready (max {} t, {} m/s, {} cells per block)",
                Math.round(GarvetiaConfig.maxTons), GarvetiaConfig.crushSpeed, GarvetiaConfig.cellsPerBlock);
    }

    /**
     * Starts the press at the given position with no player, the same call that a rising power
     * signal makes in PressBlock; returns 1 on success, or 0 after sending an error when that
     * position holds no PressBlockEntity.
     */
    private static int start(CommandContext<class_2168> ctx)
            throws CommandSyntaxException {
        class_3218 level = ctx.getSource().method_9225();
        class_2338 pos = class_2262.method_48299(ctx, "pos");
        if (level.method_8321(pos) instanceof PressBlockEntity press) {
            press.activate(level, null);
            return 1;
        }
        ctx.getSource().method_9213(class_2561.method_43470("Garvetia: no press at " + pos.method_23854()));
        return 0;
    }

    private static int info(CommandContext<class_2168> ctx)
            throws CommandSyntaxException {
        class_3218 level = ctx.getSource().method_9225();
        class_2338 pos = class_2262.method_48299(ctx, "pos");
        if (level.method_8321(pos) instanceof PressBlockEntity press) {
            // Locale.ROOT keeps the decimal point a dot on any server locale; ext and stroke are
            // printed to three decimals, tons and peak as whole numbers.
            String s = String.format(java.util.Locale.ROOT,
                    "Garvetia %s: phase=%s ext=%.3f stroke=%.3f tons=%.0f peak=%.0f",
                    pos.method_23854(), press.phase(), press.ext(), press.stroke,
                    press.tons(), press.peakTons());
            ctx.getSource().method_9226(() -> class_2561.method_43470(s), false);
            LOG.info("[Garvetia] {}", s);
            return 1;
        }
        ctx.getSource().method_9213(class_2561.method_43470("Garvetia: no press at " + pos.method_23854()));
        return 0;
    }

    /**
     * Lists every CrushBody in the command's level that has a solver, both to the command source
     * and to the log. The command result is the number listed, so two bodies where one has a null
     * solver return 1.
     */
    private static int bodies(CommandContext<class_2168> ctx) {
        class_3218 level = ctx.getSource().method_9225();
        int n = 0;
        for (class_1297 e : level.method_27909()) {
            if (e instanceof CrushBody body && body.solver != null) {
                // Uses the body's full bounds; the three size values are the box's extents along
                // x, y and z.
                class_238 bb = body.fullBounds();
                String s = String.format(java.util.Locale.ROOT,
                        "[Garvetia] body %s at %d %d %d: x %.3f..%.3f y %.3f..%.3f z %.3f..%.3f size %.2f x %.3f x %.2f n=%d sleeping=%s",
                        body.source().method_26204().method_9518().getString(),
                        body.ox, body.oy, body.oz,
                        bb.field_1323, bb.field_1320, bb.field_1322,
                        bb.field_1325, bb.field_1321, bb.field_1324,
                        bb.method_17939(), bb.method_17940(), bb.method_17941(),
                        body.particleCount(), body.sleeping);
                LOG.info(s);
                ctx.getSource().method_9226(() -> class_2561.method_43470(s), false);
                n++;
            }
        }
        return n;
    }

    /** Reports the body counts and cost of the last simulation tick. */
    private static int stats(CommandContext<class_2168> ctx) {
        // Reads the counters that CrushWorld left from its last tick, regardless of the command's
        // level; nanoseconds are divided by 1e6 to get milliseconds, so 2_500_000 ns prints as
        // 2.50 ms.
        String s = String.format(java.util.Locale.ROOT,
                "Garvetia: %d active, %d resting, %d particles, %d substeps, %.2f ms last tick",
                CrushWorld.lastActive, CrushWorld.lastSleeping, CrushWorld.lastParticles,
                CrushWorld.lastSubsteps, CrushWorld.lastTickNanos / 1e6);
        ctx.getSource().method_9226(() -> class_2561.method_43470(s), false);
        LOG.info("[Garvetia] {}", s);
        return 1;
    }

    /**
     * Calls method_31472 on every CrushBody and ShardBurst in the command's level and returns how
     * many matched.
     */
    private static int clear(CommandContext<class_2168> ctx) {
        class_3218 level = ctx.getSource().method_9225();
        int n = 0;
        for (class_1297 e : level.method_27909()) {
            if (e instanceof CrushBody || e instanceof ShardBurst) {
                e.method_31472();
                n++;
            }
        }
        // The count is copied because the lambda below can only capture an effectively final
        // variable, and n changes inside the loop.
        int removed = n;
        ctx.getSource().method_9226(() -> class_2561.method_43470("Garvetia: removed " + removed), false);
        return n;
    }

    /** Client-side callbacks; the default does nothing. */
    public interface ClientHooks {
        void clientTick(CrushBody body);

        void shardTick(ShardBurst burst);

        void pressRunning(PressBlockEntity press);
    }

    /**
     * The no-op default lets the same calls run where no client handler exists; the field is
     * neither final nor private, so another implementation can be assigned in its place.
     */
    public static ClientHooks CLIENT_HOOKS = new ClientHooks() {
        public void clientTick(CrushBody body) {
        }

        public void shardTick(ShardBurst burst) {
        }

        public void pressRunning(PressBlockEntity press) {
        }
    };
}
