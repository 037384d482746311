/*
 * Turns a single block into a free-moving particle body. fromBlock records the block state and its
 * integer origin, fills a one-block box of particles, replaces the block with air and spawns the
 * entity. Each server tick either discards a body with no particles or hands it to CrushWorld;
 * otherwise the tick defers to the client hooks. The synced block-state id drives a cached
 * material, which picks the settings of the lazily built solver, and updateShape turns particle
 * extents into the entity's position and hitbox. Particle arrays are saved and restored as raw
 * float bits.
 */
package garvetia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.class_8103;

import org.jspecify.annotations.Nullable;

import garvetia.sim.Mover;
import garvetia.sim.MpmSolver;
import garvetia.sim.StaticWorld;

public class CrushBody extends class_1297 {
	/**
	 * Synced block-state id of the crushed block; source() resolves it, and the material and
	 * solver both depend on that result.
	 */
	private static final class_2940<Integer> SOURCE =
			class_2945.method_12791(CrushBody.class, class_2943.field_13327);

	MpmSolver solver;
	int ox, oy, oz;
	boolean sleeping;
	int restTicks;
	long worldHash;
	boolean fullSyncNeeded = true;
	final StaticWorld world = new StaticWorld();
	final List<Mover> movers = new ArrayList<>();
	final List<PressBlockEntity> moverPresses = new ArrayList<>();
	public long lastStepNanos;
	/**
	 * Particle extents relative to the origin: minimum x, y, z in slots 0 to 2 and maximum x, y, z
	 * in slots 3 to 5, as fullBounds reads them.
	 */
	public final float[] bounds = new float[6];

	/**
	 * Hitbox offsets from the entity position in x and z, plus its height; setShape rewrites them.
	 */
	private float rx0 = -0.5f, rz0 = -0.5f, rx1 = 0.5f, rz1 = 0.5f, height = 1f;
	private @Nullable class_2680 sourceCache;
	private @Nullable CrushMaterial matCache;
	public Object clientData;

	public CrushBody(class_1299<? extends CrushBody> type, class_1937 level) {
		super(type, level);
		field_5960 = true;
	}

	static @Nullable CrushBody fromBlock(class_3218 level, class_2338 pos, class_2680 state,
										 CrushMaterial material) {
		CrushBody b = GarvetiaMod.BODY.method_5883(level);
		if (b == null) return null;
		// The source must be set before solver() runs, because the solver is built lazily from the
		// material that source() resolves; otherwise the default block's settings would be used.
		b.field_6011.method_12778(SOURCE, class_2248.method_9507(state));
		b.ox = pos.method_10263();
		b.oy = pos.method_10264();
		b.oz = pos.method_10260();
		// Particles fill the unit box from 0 to 1 in origin-relative coordinates, so the body
		// starts exactly where the block stood.
		b.solver().fillBox(0, 0, 0, 1, 1, 1, pos.method_10063());
		b.updateShape();
		// 3 = update neighbours and notify clients
		level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
		level.method_8649(b);
		return b;
	}

	public class_2680 source() {
		int id = field_6011.method_12789(SOURCE);
		class_2680 s = sourceCache;
		// The cache is keyed on the synced id, so any change to it invalidates both the cached
		// state and the cached material.
		if (s == null || class_2248.method_9507(s) != id) {
			sourceCache = s = class_2248.method_9531(id);
			matCache = null;
		}
		return s;
	}

	void setSource(class_2680 state) {
		field_6011.method_12778(SOURCE, class_2248.method_9507(state));
		fullSyncNeeded = true;
	}

	public CrushMaterial material() {
		class_2680 s = source();
		return matCache == null ? matCache = CrushMaterial.of(s) : matCache;
	}

	public boolean solid() {
		return material().kind != CrushMaterial.Kind.GEL;
	}

	public class_2561 sourceName() {
		return source().method_26204().method_9518();
	}

	MpmSolver solver() {
		if (solver == null) {
			CrushMaterial m = material();
			// Cells per block is read from config only when the solver is first built, so an
			// existing body keeps its resolution; materials without their own sim settings use the
			// plastic preset.
			solver = new MpmSolver(m.sim != null ? m.sim : CrushMaterial.plasticSim(),
					GarvetiaConfig.cellsPerBlock, 2);
		}
		return solver;
	}

	public int particleCount() {
		return solver == null ? 0 : solver.n;
	}

	public void wake() {
		sleeping = false;
		restTicks = 0;
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		builder.method_56912(SOURCE, class_2248.method_9507(class_2246.field_10085.method_9564()));
	}

	@Override
	public void method_5773() {
		super.method_5773();
		if (method_37908() instanceof class_3218 sl) {
			// A server body with no particles has nothing to simulate and is removed instead of
			// queued.
			if (solver == null || solver.n == 0) {
				method_31472();
				return;
			}
			CrushWorld.enqueue(sl, this);
			return;
		}
		GarvetiaMod.CLIENT_HOOKS.clientTick(this);
	}

	void updateShape() {
		if (solver == null || solver.n == 0) return;
		float[] b = solver.bounds();
		double cx = 0;
		double cz = 0;
		// Positions are packed three floats per particle, so x sits at p*3 and z at p*3+2; summing
		// in double before dividing by n gives the horizontal centroid.
		for (int p = 0; p < solver.n; p++) {
			cx += solver.x[p * 3];
			cz += solver.x[p * 3 + 2];
		}
		setShape(b, cx / solver.n, cz / solver.n);
	}

	public void setShape(float[] b, double cx, double cz) {
		System.arraycopy(b, 0, bounds, 0, 6);
		// Solid bodies get a hitbox matching their particle extents around the centroid.
		if (solid()) {
			rx0 = (float) (b[0] - cx);
			rx1 = (float) (b[3] - cx);
			rz0 = (float) (b[2] - cz);
			rz1 = (float) (b[5] - cz);
		} else {
			// Gel bodies get a square hitbox whose half-width is 0.3 of the smaller horizontal
			// extent, held to 0.25 to 0.75: extents 4 and 2 give 0.6, while extents 0.5 and 1 give
			// 0.15, raised to 0.25.
			float half = (float) Math.clamp(Math.min(b[3] - b[0], b[5] - b[2]) * 0.3, 0.25, 0.75);
			rx0 = rz0 = -half;
			rz1 = rx1 = half;
		}
		// Height is the vertical extent held to 0.05 to 2.5.
		height = Math.clamp(b[4] - b[1], 0.05f, 2.5f);
		// The entity stands at the centroid in x and z and at the lowest particle in y, in world
		// coordinates; method_33332 builds the hitbox around this point.
		method_5814(ox + cx, oy + b[1], oz + cz);
		method_22862();
	}

	public void setOriginClient(int x, int y, int z) {
		ox = x;
		oy = y;
		oz = z;
	}

	public int originX() {
		return ox;
	}

	public int originY() {
		return oy;
	}

	public int originZ() {
		return oz;
	}

	@Override
	protected class_238 method_33332() {
		class_243 p = this.method_19538();
		return new class_238(p.field_1352 + rx0, p.field_1351, p.field_1350 + rz0,
				p.field_1352 + rx1, p.field_1351 + height, p.field_1350 + rz1);
	}

	public class_238 fullBounds() {
		return new class_238(ox + bounds[0], oy + bounds[1], oz + bounds[2],
				ox + bounds[3], oy + bounds[4], oz + bounds[5]);
	}

	@Override
	public boolean method_5640(double distance) {
		// The comparison is squared, so the limit is 96 blocks times the render distance multiplier.
		double d = 96 * method_5824();
		// With a multiplier of 1, d is 96 and the distance is compared against 9216.
		return distance < d * d;
	}

	@Override
	public boolean method_5863() {
		return !method_31481();
	}

	@Override
	public boolean method_30948() {
		return solid() && !method_31481();
	}

	@Override
	public boolean method_5810() {
		return false;
	}

	@Override
	public boolean method_5675() {
		return false;
	}

	@Override
	public class_1799 method_31480() {
		return new class_1799(source().method_26204().method_8389());
	}

	@Override
	public boolean method_5643(class_1282 source, float damage) {
		if (solver == null) return false;
		// Only gel bodies are pushed apart by explosions.
		if (source.method_48789(class_8103.field_42249) && !solid()) {
			class_243 c = source.method_5510();
			// Falls back to the body's own position when the damage source gives no position.
			if (c == null) c = method_19538();
			// The blast centre is moved into origin-relative coordinates to match particle
			// positions.
			float cx = (float) (c.field_1352 - ox);
			float cy = (float) (c.field_1351 - oy);
			float cz = (float) (c.field_1350 - oz);
			// Damage above 60 is capped, so power never exceeds 21.
			float power = Math.min(damage, 60f) * 0.35f;
			MpmSolver s = solver;
			for (int p = 0; p < s.n; p++) {
				float dx = s.x[p * 3] - cx;
				float dy = s.x[p * 3 + 1] - cy;
				float dz = s.x[p * 3 + 2] - cz;
				// Adding 0.3 keeps d above zero for a particle at the centre, and the push falls
				// off with d squared: for damage 10 (power 3.5) and a particle 1.7 away, d is 2.0
				// and k is 0.875, plus an upward 0.4 times k.
				float d = (float) Math.sqrt(dx * dx + dy * dy + dz * dz) + 0.3f;
				float k = power / (d * d);
				s.v[p * 3] += dx / d * k;
				s.v[p * 3 + 1] += (dy / d + 0.4f) * k;
				s.v[p * 3 + 2] += dz / d * k;
			}
			wake();
			return true;
		}
		// Other damage, and explosions on solid bodies, are reported as not handled.
		return false;
	}

	@Override
	public boolean method_5698(class_1297 attacker) {
		if (attacker instanceof class_1657 player && method_37908() instanceof class_3218 sl && solver != null) {
			breakUp(sl, player);
		}
		// Returns true for every attacker; only a player hit on the server against a body with a
		// solver breaks it.
		return true;
	}

	void breakUp(class_3218 level, @Nullable class_1657 player) {
		class_2680 s = source();
		// Drops are skipped only for a player whose field_7477 ability flag is set; a null player
		// always yields drops.
		if (player == null || !player.method_31549().field_7477) {
			for (class_1799 drop : CrushMaterial.drops(s, material())) {
				class_2248.method_9577(level, class_2338.method_49638(method_19538()), drop);
			}
		}
		class_243 c = method_19538();
		level.method_43128(null, c.field_1352, c.field_1351, c.field_1350, s.method_26231().method_10595(),
				class_3419.field_15245, 1f, 0.8f);
		// Fifty block particles spread over 0.3 of each horizontal extent, never less than 0.3.
		level.method_14199(new class_2388(class_2398.field_11217, s),
				c.field_1352, c.field_1351 + 0.2, c.field_1350, 50, Math.max(0.3, (bounds[3] - bounds[0]) * 0.3),
				0.15, Math.max(0.3, (bounds[5] - bounds[2]) * 0.3), 0.1);
		method_31472();
	}

	@Override
	protected void method_5652(class_2487 out) {
		out.method_10566("Source", class_2512.method_10686(
				source()));
		out.method_10569("OX", ox);
		out.method_10569("OY", oy);
		out.method_10569("OZ", oz);
		out.method_10556("Sleeping", sleeping);
		// Without a solver, only the block state, the origin and the sleep flag are written.
		if (solver == null) return;
		MpmSolver s = solver;
		// Only the first n particles are written, since the arrays can be longer than the live
		// count; X and R hold three floats per particle and B holds six.
		out.method_10539("X", bits(s.x, s.n * 3));
		out.method_10539("B", bits(s.B, s.n * 6));
		out.method_10539("R", bits(s.R, s.n * 3));
	}

	@Override
	protected void method_5749(class_2487 in) {
		// 10 = compound tag
		if (in.method_10573("Source", 10)) {
			setSource(class_2512.method_10681(class_7923.field_41175.method_46771(),
					in.method_10562("Source")));
		}
		// Missing origin keys fall back to the floored entity position.
		ox = Nbt.getIntOr(in, "OX", (int) Math.floor(method_23317()));
		oy = Nbt.getIntOr(in, "OY", (int) Math.floor(method_23318()));
		oz = Nbt.getIntOr(in, "OZ", (int) Math.floor(method_23321()));
		sleeping = Nbt.getBooleanOr(in, "Sleeping", false);
		int[] xs = Nbt.getIntArray(in, "X").orElse(new int[0]);
		int[] bs = Nbt.getIntArray(in, "B").orElse(new int[0]);
		int[] rs = Nbt.getIntArray(in, "R").orElse(new int[0]);

		// The particle count comes from X alone; B and R are applied to a particle only when they
		// are long enough to hold it, otherwise it keeps the values addParticle gave it.
		int n = xs.length / 3;
		// Clearing solver makes solver() rebuild it from the material of the source just loaded.
		solver = null;
		MpmSolver s = solver();
		s.ensureCapacity(n);
		for (int p = 0; p < n; p++) {
			s.addParticle(Float.intBitsToFloat(xs[p * 3]), Float.intBitsToFloat(xs[p * 3 + 1]),
					Float.intBitsToFloat(xs[p * 3 + 2]), 0, 0, 0);
			if (bs.length >= (p + 1) * 6) for (int k = 0; k < 6; k++) {
				s.B[p * 6 + k] = Float.intBitsToFloat(bs[p * 6 + k]);
			}
			if (rs.length >= (p + 1) * 3) for (int k = 0; k < 3; k++) {
				s.R[p * 3 + k] = Float.intBitsToFloat(rs[p * 3 + k]);
			}
		}
		fullSyncNeeded = true;
		// With no particles the shape stays as it was, and the next server tick removes the body.
		if (n > 0) updateShape();
	}

	/**
	 * Raw bits keep every float exactly, NaN payloads included, and Float.intBitsToFloat reverses
	 * them on load.
	 */
	private static int[] bits(float[] values, int len) {
		int[] out = new int[len];
		for (int i = 0; i < len; i++) out[i] = Float.floatToRawIntBits(values[i]);
		return out;
	}
}
