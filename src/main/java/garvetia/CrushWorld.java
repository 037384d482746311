/*
 * Keeps two registries per level, keyed by level identity: a queue of bodies to step and the set
 * of presses that CrushSampler reads. onLevelTickEnd takes the level's whole queue, so a body is
 * stepped only if it was enqueued again since the previous end of tick. tickBody either leaves a
 * sleeping body idle, or samples colliders, steps the solver, reports impulses to presses, drops
 * fallen particles, decides whether to sleep and syncs. sync builds one quantized payload per body
 * and sends it to every tracking player or to one player.
 */
package garvetia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import garvetia.sim.Mover;
import garvetia.sim.MpmSolver;

/** Per-level queues of crush bodies and presses, stepped at the end of each level tick. */
public final class CrushWorld {
    private static final Map<class_3218, List<CrushBody>> QUEUE = new IdentityHashMap<>();
    /**
     * Identity-based set, so presses are matched by instance rather than by equals.
     */
    private static final Map<class_3218, Set<PressBlockEntity>> PRESSES = new IdentityHashMap<>();

    private CrushWorld() {}

    static void enqueue(class_3218 level, CrushBody body) {
        QUEUE.computeIfAbsent(level, k -> new ArrayList<>()).add(body);
    }

    static void register(class_3218 level, PressBlockEntity press) {
        PRESSES.computeIfAbsent(level, k -> Collections.newSetFromMap(new IdentityHashMap<>())).add(press);
    }

    static void unregister(class_3218 level, PressBlockEntity press) {
        Set<PressBlockEntity> set = PRESSES.get(level);
        if (set != null) set.remove(press);
    }

    static Set<PressBlockEntity> presses(class_3218 level) {
        Set<PressBlockEntity> set = PRESSES.get(level);
        // Returns an empty immutable set instead of null for levels with no presses.
        return set != null ? set : Set.of();
    }

    // --- perf counters (updated per level tick) ---
    public static long lastTickNanos;
    /**
     * lastSubsteps is the maximum over active bodies, while lastParticles also counts sleeping
     * ones.
     */
    public static int lastActive, lastSleeping, lastParticles, lastSubsteps;

    /** Steps every queued body once at the end of the level tick. */
    public static void onLevelTickEnd(class_3218 level) {
        // The list is removed rather than read, so bodies enqueued while stepping go into a fresh
        // list for the next tick.
        List<CrushBody> bodies = QUEUE.remove(level);
        if (bodies == null) return;
        long t0 = System.nanoTime();
        // Bodies already removed are pruned first; the loop checks again before stepping each one.
        bodies.removeIf(class_1297::method_31481);
        int active = 0, asleep = 0, particles = 0, substeps = 0;
        for (CrushBody b : bodies) {
            if (b.method_31481()) continue;
            tickBody(level, b);
            if (b.sleeping) asleep++; else { active++; if (b.solver != null) substeps = Math.max(substeps, b.solver.lastSubsteps); }
            particles += b.particleCount();
        }
        lastActive = active; lastSleeping = asleep; lastParticles = particles; lastSubsteps = substeps;
        lastTickNanos = System.nanoTime() - t0;
    }

    private static void tickBody(class_3218 level, CrushBody body) {
        MpmSolver solver = body.solver;
        // A body with no solver or no particles is discarded at once.
        if (solver == null || solver.n == 0) { body.method_31472(); return; }
        if (body.sleeping) {
            if (!CrushSampler.shouldWake(level, body)) {
                // A sleeping body that stays asleep still sends a pending full frame.
                if (body.fullSyncNeeded) sync(level, body, null);
                return;
            }
            body.wake();
        }

        // Colliders and press movers are rebuilt on every awake tick, and impulses are zeroed
        // before the step so each report covers this tick only.
        CrushSampler.gather(level, body);
        for (Mover mover : body.movers) mover.clearImpulse();
        solver.step(body.world, body.movers);
        body.lastStepNanos = solver.lastNanos;

        // Press feedback: report delivered impulse and touched mass back to each press.
        boolean pressed = false;
        for (int i = 0; i < body.movers.size(); i++) {
            Mover mover = body.movers.get(i);
            PressBlockEntity press = body.moverPresses.get(i);
            if (press == null) continue;
            press.report(mover.impulseY, mover.touchedMass);
            // A press counts as pressing if it touched any mass or its plate is moving at all, and
            // this keeps the body awake.
            pressed |= mover.touchedMass > 1e-6 || Math.abs(mover.dy) > 1e-5f;
        }

        // Remove particles that fell below the world floor.
        dropLostParticles(level, body);
        // Compaction can leave no particles, in which case the body is discarded.
        if (solver.n == 0) { body.method_31472(); return; }
        body.updateShape();

        // Example: 31 consecutive ticks with a maximum speed under 0.02 and no press contact put
        // the body to sleep; any faster or pressed tick resets the count.
        if (solver.maxSpeed < 0.02f && !pressed) body.restTicks++; else body.restTicks = 0;
        if (body.restTicks > 30) {
            body.sleeping = true;
            // The hash taken here is the baseline that shouldWake compares against.
            body.worldHash = CrushSampler.hash(level, body);
            // Freeze: zero velocities and affine matrices so the body rests exactly.
            Arrays.fill(solver.v, 0, solver.n * 3, 0f);
            Arrays.fill(solver.C, 0, solver.n * 9, 0f);
        }
        // Runs on the tick the body falls asleep too, so clients receive the sleeping flag.
        sync(level, body, null);
    }

    private static void dropLostParticles(class_3218 level, CrushBody body) {
        MpmSolver solver = body.solver;
        // One block below the level's minimum y, converted to body-local y.
        float floor = level.method_31607() - 1 - body.oy;
        boolean any = false;
        // A read-only scan comes first so the keep mask is allocated only when some particle fell.
        for (int p = 0; p < solver.n; p++) if (solver.x[p * 3 + 1] < floor) { any = true; break; }
        if (!any) return;
        boolean[] keep = new boolean[solver.n];
        for (int p = 0; p < solver.n; p++) keep[p] = solver.x[p * 3 + 1] >= floor;
        solver.compact(keep);
        body.fullSyncNeeded = true; // membership changed — full frame next sync
    }

    /** Delta sync: positions every frame; rest positions only when a full sync is needed or for a single player. */
    static void sync(class_3218 level, CrushBody body, class_3222 only) {
        MpmSolver solver = body.solver;
        if (solver == null) return;
        // A send to a single player always includes rest positions.
        boolean full = body.fullSyncNeeded || only != null;
        int n = solver.n;
        // Each array holds n entries of three values and is written at sid[p]*3, so every stable
        // id must be below n or the write throws.
        short[] pos = new short[n * 3];
        // On delta frames rest is an empty array.
        short[] rest = full ? new short[n * 3] : new short[0];
        for (int p = 0; p < n; p++) {
            int o = solver.sid[p] * 3; // indexed by the particle's stable id
            pos[o]     = BodyStatePayload.quantize(solver.x[p * 3]);
            pos[o + 1] = BodyStatePayload.quantize(solver.x[p * 3 + 1]);
            pos[o + 2] = BodyStatePayload.quantize(solver.x[p * 3 + 2]);
            if (full) {
                rest[o]     = BodyStatePayload.quantize(solver.R[p * 3]);
                rest[o + 1] = BodyStatePayload.quantize(solver.R[p * 3 + 1]);
                rest[o + 2] = BodyStatePayload.quantize(solver.R[p * 3 + 2]);
            }
        }
        byte flags = (byte) ((body.sleeping ? BodyStatePayload.FLAG_SLEEPING : 0) | (full ? BodyStatePayload.FLAG_FULL : 0));
        BodyStatePayload payload = new BodyStatePayload(body.method_5628(), body.ox, body.oy, body.oz,
                flags, (byte) solver.perAxis, (byte) solver.cellsPerBlock, pos, rest);
        if (only != null) {
            ServerPlayNetworking.send(only, payload);
        } else {
            for (class_3222 player : PlayerLookup.tracking(body))
                ServerPlayNetworking.send(player, payload);
            // Only a broadcast clears fullSyncNeeded; a single-player send leaves it set for the
            // next broadcast.
            body.fullSyncNeeded = false;
        }
    }
}
