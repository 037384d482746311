package garvetia;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_1541;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7225;

import org.jspecify.annotations.Nullable;

import garvetia.sim.MpmSolver;

/**
 * The Press's whole cycle: the plate descends, measures the force reported by the rigid body
 * below it, crushes, shatters or refuses the target, holds, and retracts.
 *
 * <p>The server owns every phase transition and syncs the plate extension; the client only
 * interpolates between the last two arrivals.
 */
public class PressBlockEntity extends class_2586 {

    public enum Phase { IDLE, DOWN, HOLD, UP }

    /** Plate thickness. */
    public static final float PLATE_T = 0.25f;
    /** Plate half-span. */
    public static final float PLATE_HALF = 1.0f;
    /** Clearance kept between the fully extended plate and the base below. */
    public static final float GAP = 0.25f;
    /** Longest stroke. */
    public static final float MAX_STROKE = 2.0f;

    /** Descent speed before contact. On contact the speed drops to [GarvetiaConfig.crushSpeed]. */
    static final float APPROACH = 0.6f;
    /** Retraction speed. */
    static final float RETURN = 0.5f;

    /**
     * Ticks the plate stays at full travel before retracting: 20 ticks is one second.
     */
    static final int HOLD_TICKS = 20;
    /** Ticks stalled at maximum force before the press gives up (or breaks). */
    static final int STALL_TICKS = 40;

    /** Per-tick debug log (JVM property {@code garvetia.trace}). */
    static final boolean TRACE = Boolean.getBoolean("garvetia.trace");

    Phase phase = Phase.IDLE;
    /**
     * Zero when fully retracted and at most stroke; the plate bottom's world Y is the block Y
     * minus ext.
     */
    float ext;          // plate-bottom depth below the press block
    float tons;
    float peakTons;
    /** Last two synced extensions and the client tick of the latest arrival; the renderer
     *  interpolates between them. */
    public float clientPrev, clientCur;
    public int clientArrival;

    /**
     * Set once per activation and never changed by a target or body met later.
     */
    float stroke;                        // this cycle's travel limit
    @Nullable class_2338 target;         // block the plate is descending onto
    /** Material measured for the target. */
    @Nullable CrushMaterial targetMat;
    /** State the material was measured from; re-measured on contact if it changed. */
    @Nullable class_2680 targetState;
    boolean contact;                     // the plate has touched something this cycle
    boolean brittleLoad;                 // a brittle target is being loaded up to its strength
    /** A sponge was squeezed this cycle. */
    boolean squeezed;
    float brittleTons;

    int stallTicks;
    int holdTicks;
    int soundTicks;
    int gaugeTicks;

    // Rigid body under the press, chosen at activation or when a target turns into a body.
    @Nullable UUID body;
    float forceScale = 1;
    @Nullable CrushMaterial bodyMat;

    /** Name shown on the gauge. */
    @Nullable class_2561 what;

    /** Plate bottom at tick start and its movement during the tick. */
    double plateBottom0;
    /**
     * Negative while descending, zero while holding.
     */
    float plateDy;

    // Accumulated from the body's reports, read and reset every tick.
    double impulseY;
    /**
     * Any value above 1e-6 counts as touching for the tick.
     */
    double touchedMass;

    /** Last five raw readings, median-filtered. */
    private final float[] recent = new float[5];
    /**
     * Slot for the next reading, taken modulo the array length.
     */
    private int recentAt;

    /** Client-side running sound. */
    public Object clientSound;

    private static float median(float[] values) {
        // Sorts a copy so the ring of readings keeps its order. With five values the middle one
        // wins, so a single spike such as {0, 0, 9000, 0, 0} reads 0.
        float[] s = values.clone();
        Arrays.sort(s);
        return s[s.length / 2];
    }

    public PressBlockEntity(class_2338 pos, class_2680 state) {
        super(GarvetiaMod.PRESS_BE, pos, state);
    }

    public Phase phase() { return phase; }
    public float ext() { return ext; }
    public float tons() { return tons; }
    public float peakTons() { return peakTons; }

    /** Plate box in world coordinates. */
    public class_238 plateBox() {
        class_2338 p = method_11016();
        return new class_238(p.method_10263() + 0.5 - PLATE_HALF, plateBottom0,
                p.method_10260() + 0.5 - PLATE_HALF,
                p.method_10263() + 0.5 + PLATE_HALF, plateBottom0 + PLATE_T,
                p.method_10260() + 0.5 + PLATE_HALF).method_1012(0, plateDy, 0);
    }

    /** Body's report: Y impulse and touched mass this tick. */
    void report(double impulseY, double touchedMass) {
        // Added rather than stored because reports may arrive more than once per tick; tickServer
        // clears both sums after reading them.
        this.impulseY += impulseY;
        this.touchedMass += touchedMass;
    }

    // ------------------------------------------------------------------ activation

    public void activate(class_3218 level, @Nullable class_1657 player) {
        // Activating a running press does nothing, and no message is sent.
        if (phase != Phase.IDLE) return;
        if (!GarvetiaConfig.enabled) {
            if (player != null)
                player.method_7353(class_2561.method_43471("garvetia.disabled"), true);
            return;
        }

        class_2338 p = method_11016();
        // Clears what the previous cycle may have left behind.
        target = null;
        targetMat = null;
        targetState = null;
        body = null;
        bodyMat = null;
        what = null;
        forceScale = 1;

        // Column below: the first occupied block within two becomes the target, the next full
        // block below it is the base the plate presses against.
        class_2338 base = null;
        // The target may only be at depth 1 or 2. If depth 1 is occupied it always becomes the
        // target, so the base can only be at depth 2 or 3.
        for (int d = 1; d <= 3; d++) {
            class_2338 q = p.method_10087(d);
            class_2680 s = level.method_8320(q);
            if (s.method_26215()) continue;
            if (target == null && d <= 2) {
                target = q;
                targetState = s;
                targetMat = CrushMaterial.of(s, level, q);
                what = s.method_26204().method_9518();
            } else if (s.method_26234(level, q)) {
                base = q;
                break;
            }
        }
        // With no base, the floor is assumed 2.25 below the block, which gives exactly MAX_STROKE.
        // A base at depth 3 gives 2 - 0.25 = 1.75; a base at depth 2 gives 0.75.
        float baseTop = base != null ? base.method_10264() + 1 : p.method_10264() - 2f - PLATE_T;
        // The lower bound keeps the stroke positive when there is almost no room.
        stroke = Math.clamp(p.method_10264() - baseTop - GAP, 0.1f, MAX_STROKE);

        // The body to push against: the one reaching highest in the column under the plate.
        CrushBody under = bodyUnder(level);
        // A body found here replaces the target's name and scale on the gauge and in the force.
        if (under != null) {
            body = under.method_5667();
            bodyMat = under.material();
            forceScale = bodyMat.forceScale;
            what = under.sourceName();
        }

        phase = Phase.DOWN;
        brittleLoad = false;
        contact = false;
        brittleTons = 0;
        soundTicks = holdTicks = stallTicks = 0;
        peakTons = tons = 0;
        Arrays.fill(recent, 0);
        recentAt = 0;
        // Matches what tickServer writes, so plateBox is valid before the first tick.
        plateBottom0 = p.method_10264() - ext;
        plateDy = 0;
        touchedMass = impulseY = 0;

        level.method_8396(null, p, GarvetiaMod.MOTOR_START, class_3419.field_15245, 1, 1);
        CrushWorld.register(level, this);
        sync(level);
    }

    private @Nullable CrushBody bodyUnder(class_3218 level) {
        class_2338 p = method_11016();
        // Same 2×2 footprint as the plate, from the lowest possible plate position up to the press
        // block.
        class_238 column = new class_238(p.method_10263() + 0.5 - PLATE_HALF, p.method_10264() - 2f - PLATE_T,
                p.method_10260() + 0.5 - PLATE_HALF,
                p.method_10263() + 0.5 + PLATE_HALF, p.method_10264(),
                p.method_10260() + 0.5 + PLATE_HALF);
        CrushBody best = null;
        for (CrushBody b : level.method_18467(CrushBody.class, column)) {
            // The body with the highest top edge wins; on ties the first one found stays.
            if (best == null || b.fullBounds().field_1325 > best.fullBounds().field_1325) best = b;
        }
        return best;
    }

    // ------------------------------------------------------------------ server tick

    public static void serverTick(class_1937 level, class_2338 pos, class_2680 state, PressBlockEntity be) {
        // Clients never run the cycle; they only receive synced state.
        if (level instanceof class_3218 server) be.tickServer(server);
    }

    void tickServer(class_3218 level) {
        // A press loaded from NBT resumes without activate(), so registration is repeated on every
        // running tick.
        if (phase == Phase.IDLE) {
            CrushWorld.unregister(level, this);
            return;
        }
        CrushWorld.register(level, this);

        class_2338 p = method_11016();

        // ---- collect the measurement and reset the accumulator
        double forceN = -impulseY / MpmSolver.TICK;          // upward positive, per 0.05 s tick
        boolean touching = touchedMass > 1e-6;
        touchedMass = impulseY = 0;
        // 9806.65 N is one tonne-force, so an impulse of -490.33 N·s gives 1 t before forceScale.
        // A negative force is clamped to 0.
        float rawForce = (float) Math.max(0, forceN * forceScale / 9806.65f);
        recent[recentAt++ % recent.length] = rawForce;
        float now = brittleLoad ? brittleTons : median(recent);
        // Brittle load is taken as is; otherwise the median is smoothed, and the reading decays
        // once nothing is touched outside the descent.
        tons += (now - tons) * (brittleLoad ? 1.0f : 0.35f);
        // Outside DOWN, with nothing touched, the reading loses 20% per tick.
        if (phase != Phase.DOWN && !touching) tons *= 0.8f;
        // While stalled the gauge is pinned at the configured maximum.
        if (stallTicks > 0 && phase == Phase.DOWN) tons = GarvetiaConfig.maxTons;

        peakTons = Math.max(peakTons, tons);

        // ---- act (descend → hold → retract)
        float before = ext;
        float after = ext;
        switch (phase) {
            case DOWN -> after = down(level, touching);
            case HOLD -> {
                if (++holdTicks >= HOLD_TICKS) {
                    phase = Phase.UP;
                    level.method_8396(null, p, GarvetiaMod.HISS, class_3419.field_15245, 0.9f,
                            0.95f + level.method_8409().method_43057() * 0.1f);
                }
            }
            case UP -> {
                // 0.025 per tick, so a full 2.0 stroke takes 80 ticks to retract.
                after = Math.max(0, ext - RETURN * MpmSolver.TICK);
                if (after <= 0) {
                    phase = Phase.IDLE;
                    level.method_8396(null, p, GarvetiaMod.CLUNK, class_3419.field_15245, 0.6f, 0.9f);
                    finished(level);
                }
            }
        }

        // The press may have broken itself during down().
        if (method_11015()) return;

        // These two are written after the move so the next tick's plateBox covers this tick's
        // motion.
        plateBottom0 = p.method_10264() - before;
        plateDy = -(after - before);
        ext = after;

        if (TRACE) {
            GarvetiaMod.LOG.info(String.format(Locale.ROOT,
                    "[Garvetia] trace %s %s ext=%.3f rawN=%.1f now=%.0f t tons=%.0f t touch=%s contact=%s",
                    method_11016().method_23854(), phase, ext, forceN, now, tons, touching, contact));
        }

        gauge(level);
        method_5431();
        sync(level);

        if (phase == Phase.IDLE) CrushWorld.unregister(level, this);
    }

    private float down(class_3218 level, boolean touching) {
        class_2338 p = method_11016();
        // Fast approach; once anything is touched the speed drops to [GarvetiaConfig.crushSpeed].
        float speed = contact || touching ? GarvetiaConfig.crushSpeed : APPROACH;
        float after = Math.min(stroke, ext + speed * MpmSolver.TICK);

        if (touching && !contact) {
            contact = true;
        }

        // Brittle target: the plate stands still while the load ramps up to the material's
        // strength, then the block bursts.
        if (brittleLoad) {
            // The plate does not move while a brittle load builds.
            after = ext;
            CrushMaterial m = targetMat;
            // Aims for about 40 ticks to the material's strength, bounded per tick between 200 t
            // and maxTons/30. A strength of 20000 t gives 500 t per tick, so 40 ticks.
            float rate = Math.clamp(m.strengthTons() / 40f, 200f, GarvetiaConfig.maxTons / 30f);
            brittleTons = Math.min(brittleTons + rate, GarvetiaConfig.maxTons);
            // The hit sound plays every 8 ticks; every second time (16 ticks) the strain sound
            // plays as well.
            if (++soundTicks % 8 == 0) {
                level.method_8396(null, target, targetState.method_26231().method_10596(),
                        class_3419.field_15245, 0.8f, 0.5f);
                float load = Math.min(1, brittleTons / GarvetiaConfig.maxTons);
                // Strain groan, louder and lower as the load grows.
                if (soundTicks % 16 == 0) {
                    level.method_8396(null, p, GarvetiaMod.STRAIN, class_3419.field_15245,
                            0.4f + 0.6f * load, 1.1f - 0.25f * load);
                }
            }
            if (brittleTons >= m.strengthTons()) {
                shatter(level);
                brittleLoad = false;
                contact = false;
                // The gauge shows the load the block burst at, not the smoothed reading.
                tons = brittleTons;
            } else if (brittleTons >= GarvetiaConfig.maxTons) {
                // A brittle block stronger than maxTons stalls the press. Returning ext keeps the
                // plate where it is.
                if (stall(level, m.breaksPress)) return ext;
            }
            return after;
        }

        if (target != null) {
            float top = target.method_10264() + 1;
            // The plate bottom would reach the target's top this tick, so it stops exactly on it.
            if (p.method_10264() - after <= top) {
                after = p.method_10264() - top;
                meet(level);
            }
        }

        // Once a stall has begun it continues every tick, even if the reading drops.
        if (tons >= GarvetiaConfig.maxTons || stallTicks > 0) {
            after = ext;
            if (stall(level, bodyMat != null && bodyMat.breaksPress)) return ext;
        }

        // Crunch sounds come every 14 ticks of contact.
        if (contact && ++soundTicks % 14 == 0) crunch(level);

        // The phase check matters because meet() or stall() may already have switched to HOLD this
        // tick.
        if (after >= stroke - 1e-4f && phase == Phase.DOWN) {
            phase = Phase.HOLD;
            holdTicks = 0;
        }
        return after;
    }

    /** Stalls against a load at maximum force. Returns whether the stall ended this tick, either
     *  by giving up (HOLD) or by breaking the press. */
    private boolean stall(class_3218 level, boolean unbeatable) {
        // Sounds at stall ticks 1 and 31 (relief) and 6, 18, 30 (strain). At 40 ticks, two
        // seconds, the stall ends.
        stallTicks++;
        class_2338 p = method_11016();
        if (stallTicks % 30 == 1)
            level.method_8396(null, p, GarvetiaMod.RELIEF, class_3419.field_15245, 1, 1);
        if (stallTicks % 12 == 6)
            level.method_8396(null, p, GarvetiaMod.STRAIN, class_3419.field_15245, 1, 0.8f + level.method_8409().method_43057() * 0.1f);
        if (stallTicks < STALL_TICKS) return false;
        // A material marked as press-breaking destroys the press if the config allows it.
        if (unbeatable && GarvetiaConfig.pressBreaks) {
            breakPress(level);
            return true;
        }
        phase = Phase.HOLD;
        holdTicks = 0;
        say(level, class_2561.method_43469("garvetia.gave_up", tonsText(tons)));
        return true;
    }

    private void meet(class_3218 level) {
        class_2338 t = target;
        // The block may have been replaced since activation: re-measure.
        class_2680 s = level.method_8320(t);
        // Compared by reference; block states are shared instances, so any change of block or
        // property counts.
        if (s != targetState) {
            targetState = s;
            targetMat = CrushMaterial.of(s, level, t);
            what = s.method_26204().method_9518();
        }
        CrushMaterial m = targetMat;
        switch (m.kind) {
            case PLASTIC, FOAM, GEL -> {
                // The block becomes a rigid body the plate then presses on.
                CrushBody b = CrushBody.fromBlock(level, t, s, m);
                // If no body could be made, the old body stays but the target is still dropped.
                if (b != null) {
                    body = b.method_5667();
                    bodyMat = m;
                    forceScale = m.forceScale;
                }
                // Without clearing the target, the next tick would stop the plate at the block's
                // old top again.
                target = null;
                contact = true;
                level.method_8396(null, t, s.method_26231().method_10596(), class_3419.field_15245, 1, 0.6f);
                level.method_8396(null, t, GarvetiaMod.CLUNK, class_3419.field_15245, 0.7f, 1.1f);
            }
            case BRITTLE -> {
                // No immediate burst: the load ramps up in down().
                brittleLoad = true;
                brittleTons = 0;
                contact = true;
            }
            case TNT -> {
                // The block becomes primed TNT with a 3-tick fuse. Contact is not set, so the
                // plate keeps its approach speed.
                level.method_8650(t, false);
                class_1541 tnt = new class_1541(level, t.method_10263() + 0.5, t.method_10264(), t.method_10260() + 0.5, null);
                tnt.method_6967(3);
                level.method_8649(tnt);
                level.method_8396(null, t, class_3417.field_15079, class_3419.field_15245, 1, 1);
                target = null;
            }
            case REFUSED -> {
                target = null;
                // A refused target ends the descent: hold, then retract.
                phase = Phase.HOLD;
                holdTicks = 0;
                say(level, class_2561.method_43469("garvetia.refused", s.method_26204().method_9518()));
            }
        }
    }

    /** Brittle burst: the block is removed and replaced by shards, drops, sound and dust. */
    private void shatter(class_3218 level) {
        class_2338 t = target;
        class_2680 s = level.method_8320(t);
        target = null;
        // If the block is already gone, the target is still cleared but nothing spawns and no
        // message is sent.
        if (s.method_26215()) return;
        CrushMaterial m = targetMat;

        // Flags 1|2 notify neighbours and send the change to clients.
        level.method_8652(t, class_2246.field_10124.method_9564(), 1 | 2);
        // Shard energy is 1 plus strength/20000, capped at 4. For example, 40000 t gives 3.0.
        ShardBurst.spawn(level, t, s, m.shards, 1 + Math.min(3, m.strengthTons() / 20000f));

        for (class_1799 drop : CrushMaterial.drops(s, m))
            class_2248.method_9577(level, t, drop);

        double x = t.method_10263() + 0.5, y = t.method_10264() + 0.5, z = t.method_10260() + 0.5;
        level.method_43128(null, x, y, z, s.method_26231().method_10595(), class_3419.field_15245, 2, 0.6f);
        // Extra crash for very strong materials.
        if (m.strengthTons() > 5000)
            level.method_43128(null, x, y, z, class_3417.field_15152.comp_349(), class_3419.field_15245, 0.6f, 1.6f);
        level.method_14199(new class_2388(class_2398.field_11217, s),
                x, y - 0.3, z, 70, 0.5, 0.2, 0.5, 0.25);
        say(level, class_2561.method_43469("garvetia.burst", s.method_26204().method_9518(), tonsText(brittleTons)));
    }

    /** The press itself breaks: removed, shards, a small explosion and some salvage. */
    private void breakPress(class_3218 level) {
        class_2338 p = method_11016();
        class_2680 me = method_11010();
        // Captured before the block and its entity are removed.
        float at = tons;
        // Set to IDLE and unregistered before the block goes, so no further tick works on this
        // press.
        phase = Phase.IDLE;
        CrushWorld.unregister(level, this);
        say(level, class_2561.method_43469("garvetia.broke", tonsText(at)));

        // Removing the block removes this entity; tickServer then sees isRemoved and stops.
        level.method_8652(p, class_2246.field_10124.method_9564(), 1 | 2);
        ShardBurst.spawn(level, p, me, 16, 3.5f);
        level.method_8437(null, p.method_10263() + 0.5, p.method_10264() + 0.2, p.method_10260() + 0.5, 2.0f,
                class_1937.class_7867.field_40888);
        level.method_8396(null, p, GarvetiaMod.SNAP, class_3419.field_15245, 2, 1);
        // Four items drop as salvage.
        class_2248.method_9577(level, p, new class_1799(class_1802.field_8620, 4));
    }

    // ------------------------------------------------------------------ phase signals

    /** Periodic sound (and for sponges, the squeeze) while the plate presses a body. */
    private void crunch(class_3218 level) {
        // Sounds play two blocks below the press, at the body's usual height.
        class_2338 p = method_11016().method_10087(2);
        CrushMaterial m = bodyMat;
        if (m == null) return;
        switch (m.kind) {
            case PLASTIC -> {
                float load = Math.min(1, tons / GarvetiaConfig.maxTons);
                level.method_8396(null, p, GarvetiaMod.STRAIN, class_3419.field_15245,
                        0.5f + 0.5f * load, 1.05f - 0.2f * load + level.method_8409().method_43057() * 0.1f);
            }
            case FOAM -> {
                level.method_8396(null, p, class_3417.field_15226, class_3419.field_15245, 0.8f, 0.6f);
                // A squeezed sponge sheds water at its base and vapour at its top.
                if (body != null && level.method_14190(body) instanceof CrushBody b
                        && b.source().method_27852(class_2246.field_10562)) {
                    squeezed = true;
                    class_238 bb = b.fullBounds();
                    level.method_14199(class_2398.field_11202, bb.method_1005().field_1352, bb.field_1322 + 0.1,
                            bb.method_1005().field_1350, 40, bb.method_17939() * 0.4, 0.05, bb.method_17941() * 0.4, 0.4);
                    level.method_14199(class_2398.field_18306, bb.method_1005().field_1352, bb.field_1325,
                            bb.method_1005().field_1350, 20, bb.method_17939() * 0.45, 0.05, bb.method_17941() * 0.45, 0);
                    level.method_8396(null, p, class_3417.field_14737, class_3419.field_15245, 0.6f, 1.2f);
                }
            }
            case GEL -> {
                level.method_8396(null, p, class_3417.field_15095, class_3419.field_15245, 0.8f, 0.6f);
            }
            default -> {}
        }
    }

    /** Cycle finished: apply the squeeze result, report the peak, reset. */
    private void finished(class_3218 level) {
        // A squeezed sponge body changes its source block.
        if (squeezed && body != null && level.method_14190(body) instanceof CrushBody b
                && b.source().method_27852(class_2246.field_10562))
            b.setSource(class_2246.field_10258.method_9564());
        squeezed = false;
        // The peak is announced only above 1 t, so empty strokes stay silent.
        if (peakTons > 1f)
            say(level, class_2561.method_43469("garvetia.peak", tonsText(peakTons)));
        target = null;
        body = null;
        brittleLoad = false;
        contact = false;
        tons = 0;
    }

    // ------------------------------------------------------------------ HUD

    /** One decimal below 10, otherwise a whole number grouped with non-breaking spaces. Public so
     *  the renderer can share the gauge's format. */
    public static String tonsText(float t) {
        // Values just under 10 can print as "10.0": 9.96 rounds up.
        if (t < 10) return String.format(Locale.ROOT, "%.1f", t);
        String s = String.format(Locale.ROOT, "%,d", Math.round(t));
        // 12345.6 becomes "12 346", grouped with U+00A0 so the number never wraps apart.
        return s.replace(',', '\u00a0');
    }

    private void gauge(class_3218 level) {
        if (!GarvetiaConfig.gauge || phase == Phase.IDLE) return;
        // The gauge line goes out every second tick, to players within 20 blocks.
        if (++gaugeTicks % 2 != 0) return;
        class_2561 name = what != null ? what : class_2561.method_43471("garvetia.nothing");
        class_2561 line = class_2561.method_43469("garvetia.gauge", tonsText(tons), name);
        for (var pl : level.method_18456()) {
            if (pl.method_24515().method_19771(method_11016(), 20))
                pl.method_7353(line, true);
        }
    }

    private void say(class_3218 level, class_2561 line) {
        for (var pl : level.method_18456())
            if (pl.method_24515().method_19771(method_11016(), 20))
                pl.method_7353(line, true);
        // Log mirror.
        GarvetiaMod.LOG.info("[Garvetia] {} at {}", line.getString(), method_11016().method_23854());
    }

    // ------------------------------------------------------------------ sync / NBT

    private void sync(class_3218 level) {
        // The same state as old and new, with flag 2, only makes clients receive the block entity
        // update.
        level.method_8413(method_11016(), method_11010(), method_11010(), 2);
    }

    public @Nullable class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    // Full tag, so clients receive phase and extension.
    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        return method_58692(registries);
    }

    @Override
    protected void method_11007(class_2487 out, class_7225.class_7874 registries) {
        super.method_11007(out, registries);
        // Target, body and brittle load are not saved; a reloaded cycle knows only phase,
        // extension, tons and stroke.
        out.method_10582("Phase", phase.name());
        out.method_10548("Ext", ext);
        out.method_10548("Tons", tons);
        out.method_10548("Stroke", stroke);
    }

    @Override
    protected void method_11014(class_2487 in, class_7225.class_7874 registries) {
        super.method_11014(in, registries);
        Phase ph;
        // A missing or unknown phase name falls back to IDLE.
        try { ph = Phase.valueOf(Nbt.getStringOr(in, "Phase", "IDLE")); }
        catch (IllegalArgumentException e) { ph = Phase.IDLE; }
        float e = Nbt.getFloatOr(in, "Ext", 0);
        tons = Nbt.getFloatOr(in, "Tons", 0);
        stroke = Nbt.getFloatOr(in, "Stroke", 0);
        // On the client each arrival shifts the current value to previous, so the renderer always
        // interpolates over the last step.
        if (field_11863 != null && field_11863.method_8608()) {
            clientPrev = clientCur;
            clientCur = e;
            clientArrival = GarvetiaMod.clientTicks;
        } else if (field_11863 == null) {
            // No previous arrival: interpolation starts at the stored value.
            clientCur = e;
            clientPrev = e;
        }
        ext = e;
        // Outside the client, a running cycle resumes as a retraction.
        phase = field_11863 != null && field_11863.method_8608() ? ph : (ph == Phase.IDLE ? Phase.IDLE : Phase.UP);
        // Lets the client start its running sound for a press that arrives mid-cycle.
        if (field_11863 != null && field_11863.method_8608() && phase != Phase.IDLE)
            GarvetiaMod.CLIENT_HOOKS.pressRunning(this);
    }

    @Override
    public void method_11012() {
        super.method_11012();
        // Unregisters on the server when the entity is removed, whatever the phase.
        if (field_11863 instanceof class_3218 server) CrushWorld.unregister(server, this);
    }
}
