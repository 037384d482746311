/*
 * Maps a block state to a crush material and to the items a fractured piece yields. of(state,
 * level, pos) refuses anything that is not a full, fluid-free cube without a block entity, then
 * hands over to of(state). of(state) walks an ordered rule list of exact blocks, name, tag and
 * sound-type checks and a hardness fallback, and returns the first match. Each match is built by a
 * kind-specific factory that pairs a simulation preset with forceScale, the factor from sim-unit
 * stress to the real strength in pascals. drops() uses the material's kind and the block to pick
 * item stacks.
 */
package garvetia;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1922;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2292;
import net.minecraft.class_2338;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_3481;

import garvetia.sim.MpmMaterial;

public final class CrushMaterial {
    /**
     * Standard gravity in m/s²; strengthTons and brittle() divide by 1000·G to turn pascals into
     * metric tons of force per square metre.
     */
    public static final float G = 9.80665f;
    /**
     * plastic() divides the real yield by this, so a 250e6 Pa yield gives forceScale 250,000.
     */
    static final float PLASTIC_SIM_YIELD = 1000f;
    public enum Kind { PLASTIC, FOAM, GEL, BRITTLE, TNT, REFUSED }

    /**
     * Null for BRITTLE, TNT and REFUSED, which simulated() then reports as false.
     */
    public final MpmMaterial sim;
    public final float forceScale;
    /**
     * Only brittle() sets a nonzero count; every other factory passes 0.
     */
    public final int shards;
    public final boolean breaksPress;
    public final boolean honey;
    public final Kind kind;
    /**
     * Real strength in pascals: the yield for plastic, the stress at half compression for foam,
     * four times the preset yield for gel, and 0 for TNT and REFUSED.
     */
    public final float strength;

    private CrushMaterial(Kind kind, float strength, boolean breaksPress, MpmMaterial sim,
                          float forceScale, int shards, boolean honey) {
        this.kind = kind;
        this.strength = strength;
        this.breaksPress = breaksPress;
        this.sim = sim;
        this.forceScale = forceScale;
        this.shards = shards;
        this.honey = honey;
    }

    public boolean simulated() { return sim != null; }
    /**
     * Example: 250e6 / (1000 × 9.80665) gives about 25,493 tons.
     */
    public float strengthTons() { return strength / (1000f * G); }

    /** Simulation presets; values are in sim units, scaled to real strength via forceScale. */
    static MpmMaterial plasticSim() {
        MpmMaterial m = new MpmMaterial();
        m.density = 1100f; m.shear = 20_000f; m.bulk = 60_000f;
        m.yield = PLASTIC_SIM_YIELD; m.flowViscosity = 0f;
        m.damping = 100f; m.bulkDamping = 200f; m.friction = 0.5f;
        m.adhesion = 0f; m.stickyAdhesion = 0f; m.gravity = 0.25f;
        return m;
    }

    /**
     * Yield 1e9 is far above the 500 to 1000 of the other presets, and foam() divides the real
     * stress by this preset's shear modulus of 12,000.
     */
    static MpmMaterial foamSim() {
        MpmMaterial m = new MpmMaterial();
        m.density = 1000f; m.shear = 12_000f; m.bulk = 26_400f;
        m.yield = 1e9f; m.flowViscosity = 0f;
        m.damping = 80f; m.bulkDamping = 200f; m.friction = 0.8f;
        m.adhesion = 0f; m.stickyAdhesion = 0f; m.gravity = 1f;
        return m;
    }

    /**
     * Honey changes only shear, yield, flow viscosity and damping; density and gravity are never
     * assigned here, so they keep MpmMaterial's initial values.
     */
    static MpmMaterial gelSim(boolean honey) {
        MpmMaterial m = new MpmMaterial();
        m.shear = honey ? 8_000f : 6_000f; m.bulk = 150_000f;
        m.yield = honey ? 900f : 500f; m.flowViscosity = honey ? 6_000f : 1_500f;
        m.damping = honey ? 200f : 60f; m.bulkDamping = 400f; m.friction = 100f;
        m.adhesion = 3_000f; m.stickyAdhesion = 20_000f;
        return m;
    }

    // --- material constructors (real-world scale) ---

    static CrushMaterial plastic(float realYieldPa, boolean breaksPress) {
        // Example: 40e6 Pa over PLASTIC_SIM_YIELD 1000 gives forceScale 40,000.
        return new CrushMaterial(Kind.PLASTIC, realYieldPa, breaksPress,
                plasticSim(), realYieldPa / PLASTIC_SIM_YIELD, 0, false);
    }

    /** Foam: real stress at half compression. */
    static CrushMaterial foam(float realStressAtHalf) {
        MpmMaterial s = foamSim();
        // Example: 60e3 Pa over shear 12,000 gives forceScale 5; 150e3 Pa gives 12.5.
        return new CrushMaterial(Kind.FOAM, realStressAtHalf, false, s, realStressAtHalf / s.shear, 0, false);
    }

    static CrushMaterial gel(boolean honey) {
        MpmMaterial s = gelSim(honey);
        // Strength is the preset yield times 4, and forceScale is fixed at 4: 3,600 for honey and
        // 2,000 for plain gel.
        return new CrushMaterial(Kind.GEL, s.yield * 4f, false, s, 4f, 0, honey);
    }

    /**
     * Example: 400e6 Pa is about 40,789 tons, so that block breaks the press only when maxTons is
     * below that figure.
     */
    static CrushMaterial brittle(float strengthPa, int shards) {
        // Brittle blocks get no sim preset, so simulated() is false. breaksPress is true when
        // their strength in tons exceeds GarvetiaConfig.maxTons.
        return new CrushMaterial(Kind.BRITTLE, strengthPa,
                strengthPa / (1000f * G) > GarvetiaConfig.maxTons, null, 1f, shards, false);
    }

    // --- classification ---

    private static final CrushMaterial TNT = new CrushMaterial(Kind.TNT, 0, false, null, 1, 0, false);
    /**
     * Shared instances returned for every TNT or refused block, with no sim and zero strength.
     */
    private static final CrushMaterial REFUSED = new CrushMaterial(Kind.REFUSED, 0, false, null, 1, 0, false);

    /**
     * Adds the checks that need the level and position, then defers to the state-only rules.
     */
    public static CrushMaterial of(class_2680 state, class_1922 level, class_2338 pos) {
        // Only full, fluid-free cubes without block entities are crushable.
        if (state.method_26215() || state.method_31709() || !state.method_26227().method_15769()) return REFUSED;
        if (!class_2248.method_9614(state.method_26218(level, pos))) return REFUSED;
        return of(state);
    }

    /** Rules for full-cube solid blocks. Order matters: specific blocks before tags, sound types and the hardness fallback. */
    public static CrushMaterial of(class_2680 state) {
        // Repeated because this overload is public and can be called without the level checks.
        if (state.method_26215()) return REFUSED;
        class_2248 b = state.method_26204();
        // Hardness is read with fixed arguments rather than the block's own position, so it is the
        // same wherever the block sits.
        float h = state.method_26214(class_2682.field_12294, class_2338.field_10980);
        // Float.MAX_VALUE over 1000·G is still about 3.5e34 tons, so breaksPress is true for any
        // smaller maxTons.
        if (h < 0) return brittle(Float.MAX_VALUE, 12);

        // First match wins, so each exact-block test here takes precedence over the tag, sound and
        // hardness rules further down.
        if (b == class_2246.field_10375) return TNT;
        if (b == class_2246.field_10205) return plastic(40e6f, false);
        if (b == class_2246.field_10085) return plastic(250e6f, false);
        if (b == class_2246.field_22108) return plastic(2500e6f, true);
        // Matches any name containing copper_block, or ending in copper unless it also contains
        // ore.
        if (b.method_9539().contains("copper_block") || (b.method_9539().endsWith("copper") && !b.method_9539().contains("ore")))
            return plastic(70e6f, false);
        if (b == class_2246.field_10460) return plastic(150e3f, false);
        if (b == class_2246.field_37576 || b == class_2246.field_37556 || b == class_2246.field_37547)
            return plastic(400e3f, false);
        if (state.method_26164(class_3481.field_29822) || b == class_2246.field_10362 || b == class_2246.field_10194)
            return plastic(800e3f, false);
        if (state.method_26164(class_3481.field_15466) || b == class_2246.field_10255 || b == class_2246.field_43227
                || b instanceof class_2292 || b == class_2246.field_10114 || b == class_2246.field_22090)
            return plastic(1.2e6f, false);
        if (b == class_2246.field_10491 || b == class_2246.field_27879) return plastic(300e3f, false);

        if (b == class_2246.field_10030) return gel(false);
        if (b == class_2246.field_21211) return gel(true);

        // Two of the listed blocks get 150e3 Pa; the tag and all other listed blocks get 60e3 Pa.
        if (state.method_26164(class_3481.field_15481) || b == class_2246.field_10258 || b == class_2246.field_10562
                || b == class_2246.field_10359 || b == class_2246.field_28681 || b == class_2246.field_22422
                || b == class_2246.field_10342 || b == class_2246.field_10556 || b == class_2246.field_10240
                || b == class_2246.field_10580 || b == class_2246.field_37568)
            return foam(b == class_2246.field_10359 || b == class_2246.field_10342 ? 150e3f : 60e3f);

        // Exact brittle blocks; their shard counts range from 12 to 28.
        if (b == class_2246.field_10201) return brittle(400e6f, 22);
        if (b == class_2246.field_10234) return brittle(300e6f, 22);
        if (b == class_2246.field_10441 || b == class_2246.field_10002) return brittle(60e6f, 20);
        if (b == class_2246.field_10381) return brittle(25e6f, 26);
        if (b == class_2246.field_10295 || b == class_2246.field_10225) return brittle(5e6f, 28);
        if (b == class_2246.field_10384) return brittle(12e6f, 26);
        if (b == class_2246.field_27159 || b == class_2246.field_27160) return brittle(30e6f, 24);
        if (b == class_2246.field_10171 || b == class_2246.field_10174) return brittle(4e6f, 26);
        if (b == class_2246.field_10540 || b == class_2246.field_22423) return brittle(1000e6f, 14);
        if (b == class_2246.field_38420) return brittle(5000e6f, 12);

        // Sound-type rules are reached only by blocks that no exact, name or tag rule matched.
        class_2498 snd = state.method_26231();
        if (snd == class_2498.field_11537) return brittle(20e6f, 30);
        if (snd == class_2498.field_11547 || snd == class_2498.field_40315 || snd == class_2498.field_42766
                || snd == class_2498.field_40314 || snd == class_2498.field_22152)
            return brittle(40e6f, 18);
        if (snd == class_2498.field_11543 || snd == class_2498.field_28697
                || snd == class_2498.field_45970 || snd == class_2498.field_45971)
            return foam(60e3f);
        if (snd == class_2498.field_11533 || snd == class_2498.field_27204 || snd == class_2498.field_22150
                || snd == class_2498.field_11531 || snd == class_2498.field_49834 || snd == class_2498.field_23265)
            return plastic(150e6f, false);

        // Fallback: strength scales with hardness.
        float s = Math.clamp(60e6f * h, 3e6f, 5000e6f);
        // Example: hardness 1.5 gives 90e6 Pa, about 9,177 tons; hardness 0.02 gives 1.2e6, raised
        // to the 3e6 floor; hardness above about 83.3 is capped at 5000e6.
        return brittle(s, 18);
    }

    /** Item drops for a fractured piece of the given material. */
    public static List<class_1799> drops(class_2680 state, CrushMaterial m) {
        // Only BRITTLE picks loot by block and sound type; every other kind skips to the last
        // three lines.
        class_2248 b = state.method_26204();
        if (m.kind == Kind.BRITTLE) {
            if (b == class_2246.field_10201) return List.of(new class_1799(class_1802.field_8477, 9));
            if (b == class_2246.field_10234) return List.of(new class_1799(class_1802.field_8687, 9));
            if (b == class_2246.field_10441) return List.of(new class_1799(class_1802.field_8759, 9));
            if (b == class_2246.field_10002) return List.of(new class_1799(class_1802.field_8725, 9));
            if (b == class_2246.field_10381) return List.of(new class_1799(class_1802.field_8713, 9));
            if (b == class_2246.field_27159) return List.of(new class_1799(class_1802.field_27063, 4));
            if (b == class_2246.field_10171) return List.of(new class_1799(class_1802.field_8601, 4));
            if (b == class_2246.field_10174) return List.of(new class_1799(class_1802.field_8434, 5));
            if (b == class_2246.field_10153) return List.of(new class_1799(class_1802.field_8155, 4));
            // No drops for this sound type, which of() maps to brittle(20e6f, 30), or for three
            // exact blocks.
            if (state.method_26231() == class_2498.field_11537 || b == class_2246.field_10295
                    || b == class_2246.field_10225 || b == class_2246.field_10384) return List.of();
            // This is the same sound group that of() maps to brittle(40e6f, 18).
            if (state.method_26231() == class_2498.field_11547 || state.method_26231() == class_2498.field_40315
                    || state.method_26231() == class_2498.field_42766 || state.method_26231() == class_2498.field_40314
                    || state.method_26231() == class_2498.field_22152)
                return List.of(new class_1799(class_1802.field_8600, 4));
            if (b == class_2246.field_10340 || b == class_2246.field_10445)
                return List.of(new class_1799(class_1802.field_20412));
            if (b == class_2246.field_28888 || b == class_2246.field_29031)
                return List.of(new class_1799(class_1802.field_29025));
            // Default for any other brittle block, including those from the hardness fallback.
            return List.of(new class_1799(class_1802.field_8110));
        }
        // One block drops a different item; every other non-brittle block drops its own item.
        if (b == class_2246.field_10562) return List.of(new class_1799(class_1802.field_8535));
        class_1799 self = new class_1799(b.method_8389());
        // If method_7960 reports the stack as empty, an empty list is returned rather than a list
        // holding that stack.
        return self.method_7960() ? List.of() : List.of(self);
    }
}
