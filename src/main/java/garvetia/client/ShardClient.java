package garvetia.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1058;
import net.minecraft.class_1921;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2498;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3726;
import net.minecraft.class_4696;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_765;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import garvetia.ShardBurst;

/**
 * Client-side simulation of a {@link ShardBurst}. On its first tick a burst is cut into
 * {@code count} small tetrahedra, built only from the synced seed so every client sees the same
 * pieces; they then fly out of the block, spin, fall and settle on the client world's blocks.
 * Nothing here affects the server.
 */
public final class ShardClient {
	/** Downward acceleration in blocks per tick², as for dropped items. */
	private static final double GRAVITY = 0.04;
	/** Air drag per tick on velocity and spin. */
	private static final float DRAG = 0.98f;
	/** Shards that drop this far below the burst (into the void) stop moving. */
	private static final double FALL_LIMIT = 64;
	/** Regular tetrahedron corners, scaled and jittered per shard. */
	private static final float[] TETRA = { 1, 1, 1, 1, -1, -1, -1, 1, -1, -1, -1, 1 };
	/** Corner indices of the four faces; the winding is fixed against the outward normal. */
	private static final int[] FACES = { 0, 1, 2, 0, 3, 1, 0, 2, 3, 1, 3, 2 };

	/** All shards of one burst, stored in {@link ShardBurst#clientData}. */
	public static final class Burst {
		boolean translucent, glassy;
		/** Client ticks since the burst was first seen; the renderer fades the last 60 of 500. */
		int age;
		final List<Shard> shards = new ArrayList<>();
	}

	/** One piece: world centre, rotation and its triangles about the centre. */
	public static final class Shard {
		/** Previous and current tick centre, for interpolation. */
		double px, py, pz, x, y, z;
		final Quaternionf pq = new Quaternionf(), q = new Quaternionf();
		/** 3 corners × 8 floats per triangle: xyz about the centre, u, v, normal xyz. */
		float[] tris;
		int triCount;
		int light;
		/** Velocity in blocks per tick; spin in radians per tick about the shard's own axes. */
		private double vx, vy, vz;
		private float wx, wy, wz;
		/** The four corners about the centre, kept to find the lowest point under rotation. */
		private final float[] corners = new float[12];
		/** Distance of the farthest corner: the reach used for sideways and upward collisions. */
		private float reach;
		private boolean resting;
	}

	private ShardClient() {}

	static Burst data(ShardBurst burst) {
		return burst.clientData instanceof Burst b ? b : null;
	}

	/** Client tick of a burst entity: build on the first tick, then step every shard. */
	public static void tick(ShardBurst burst) {
		class_638 world = class_310.method_1551().field_1687;
		if (world == null) return;
		Burst b = data(burst);
		if (b == null) {
			b = build(burst);
			burst.clientData = b;
		}
		b.age++;
		class_2338.class_2339 pos = new class_2338.class_2339();
		Vector3f v = new Vector3f();
		double floor = burst.method_23318() - FALL_LIMIT;
		for (Shard s : b.shards) {
			step(world, pos, v, s, floor);
			// Light is read at the block holding the centre, so a shard dims as it flies into shade.
			pos.method_10103((int) Math.floor(s.x), (int) Math.floor(s.y), (int) Math.floor(s.z));
			s.light = class_765.method_23687(world.method_8314(class_1944.field_9282, pos), world.method_8314(class_1944.field_9284, pos));
		}
	}

	private static Burst build(ShardBurst burst) {
		Burst b = new Burst();
		class_2680 state = burst.source();
		// An air source has nothing to break into: the burst stays empty and draws nothing.
		if (state.method_26215()) return b;
		b.translucent = class_4696.method_23679(state) == class_1921.method_23583();
		b.glassy = state.method_26231() == class_2498.field_11537;
		class_1058 sprite = class_310.method_1551().method_1541().method_3349(state).method_4711();
		class_5819 rnd = class_5819.method_43049(burst.seed());
		int count = Math.clamp(burst.count(), 0, 64);
		// Shard size shrinks with the count so the pieces together stay about one block's worth:
		// 16 shards give 0.2, 27 give about 0.17.
		float size = 0.5f / (float) Math.cbrt(Math.max(1, count));
		for (int i = 0; i < count; i++) b.shards.add(shard(rnd, sprite, size, burst.energy(),
				burst.method_23317(), burst.method_23318(), burst.method_23321()));
		return b;
	}

	/** One shard somewhere inside the block whose min corner is (ox, oy, oz). The draw order of rnd is fixed. */
	private static Shard shard(class_5819 rnd, class_1058 sprite, float size, float energy, double ox, double oy, double oz) {
		Shard s = new Shard();
		// Starts anywhere in the middle 60% of the block on each axis.
		double lx = 0.2 + 0.6 * rnd.method_43057(), ly = 0.2 + 0.6 * rnd.method_43057(), lz = 0.2 + 0.6 * rnd.method_43057();
		s.x = s.px = ox + lx; s.y = s.py = oy + ly; s.z = s.pz = oz + lz;
		// Outward from the block centre, jittered so neighbouring shards do not fly in lockstep.
		double dx = lx - 0.5 + 0.3 * (rnd.method_43057() - 0.5);
		double dy = ly - 0.5 + 0.3 * (rnd.method_43057() - 0.5);
		double dz = lz - 0.5 + 0.3 * (rnd.method_43057() - 0.5);
		double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (len < 1e-4) { dx = 0; dy = 1; dz = 0; len = 1; }
		// 0.04..0.1 blocks per tick at energy 1; energy 4 (the cap) makes it 0.16..0.4.
		double speed = (0.04 + 0.06 * rnd.method_43057()) * energy;
		// The vertical part is halved and given a small pop, so the burst sprays sideways and up
		// rather than driving straight into the ground.
		s.vx = dx / len * speed; s.vy = dy / len * speed * 0.5 + 0.06; s.vz = dz / len * speed;
		// Up to 0.3 rad per tick about each axis, per unit of energy.
		float spin = 0.3f * energy;
		s.wx = (rnd.method_43057() * 2 - 1) * spin; s.wy = (rnd.method_43057() * 2 - 1) * spin; s.wz = (rnd.method_43057() * 2 - 1) * spin;
		float tau = (float) (2 * Math.PI);
		s.q.rotationXYZ(rnd.method_43057() * tau, rnd.method_43057() * tau, rnd.method_43057() * tau);
		s.pq.set(s.q);
		geometry(rnd, sprite, size, s);
		return s;
	}

	/** A tetrahedron scaled 35..70% of size per axis with jittered corners, uv'd from a random sub-square of the sprite. */
	private static void geometry(class_5819 rnd, class_1058 sprite, float size, Shard s) {
		float[] c = s.corners, scale = new float[3], mean = new float[3];
		for (int a = 0; a < 3; a++) scale[a] = size * (0.35f + 0.35f * rnd.method_43057());
		// Any four corners not in one plane make a convex piece; ±15% jitter keeps them well apart.
		for (int i = 0; i < 12; i++) {
			c[i] = TETRA[i] * scale[i % 3] + (rnd.method_43057() - 0.5f) * 0.3f * size;
			mean[i % 3] += c[i] / 4;
		}
		// Re-centred on the corner mean, so the shard spins about its own middle.
		for (int i = 0; i < 12; i++) c[i] -= mean[i % 3];
		for (int k = 0; k < 4; k++) s.reach = Math.max(s.reach, Vector3f.length(c[k * 3], c[k * 3 + 1], c[k * 3 + 2]));
		// A sub-square a quarter to half the sprite wide: 4 to 8 pixels of a 16-pixel texture.
		float f = 0.25f + 0.25f * rnd.method_43057();
		float u0 = rnd.method_43057() * (1 - f), v0 = rnd.method_43057() * (1 - f);
		float r2 = 2 * Math.max(s.reach, 1e-4f);
		s.triCount = 4;
		s.tris = new float[4 * 3 * 8];
		for (int t = 0; t < 4; t++) {
			int a = FACES[t * 3], b = FACES[t * 3 + 1], d = FACES[t * 3 + 2];
			Vector3f e1 = new Vector3f(c[b * 3] - c[a * 3], c[b * 3 + 1] - c[a * 3 + 1], c[b * 3 + 2] - c[a * 3 + 2]);
			Vector3f e2 = new Vector3f(c[d * 3] - c[a * 3], c[d * 3 + 1] - c[a * 3 + 1], c[d * 3 + 2] - c[a * 3 + 2]);
			Vector3f n = e1.cross(e2).normalize();
			// The centre is inside, so an outward face points away from it; flip the winding if not,
			// which keeps every face counter-clockwise seen from outside.
			if (n.x * c[a * 3] + n.y * c[a * 3 + 1] + n.z * c[a * 3 + 2] < 0) { int tmp = b; b = d; d = tmp; n.negate(); }
			float ax = Math.abs(n.x), ay = Math.abs(n.y), az = Math.abs(n.z);
			int[] idx = { a, b, d };
			for (int k = 0; k < 3; k++) {
				int ci = idx[k], o = (t * 3 + k) * 8;
				float x = c[ci * 3], y = c[ci * 3 + 1], z = c[ci * 3 + 2];
				// Planar projection onto the face's dominant axis, as in BlockFaces.innerUv; |coord| <=
				// reach maps -reach..reach to 0..1 across the sub-square.
				float pu = ay >= ax && ay >= az ? x : ax >= az ? z : x;
				float pv = ay >= ax && ay >= az ? z : -y;
				s.tris[o] = x; s.tris[o + 1] = y; s.tris[o + 2] = z;
				s.tris[o + 3] = sprite.method_4580(u0 + f * (pu / r2 + 0.5f));
				s.tris[o + 4] = sprite.method_4570(v0 + f * (pv / r2 + 0.5f));
				s.tris[o + 5] = n.x; s.tris[o + 6] = n.y; s.tris[o + 7] = n.z;
			}
		}
	}

	/** One tick of flight, or a support check for a resting shard. */
	private static void step(class_638 world, class_2338.class_2339 pos, Vector3f v, Shard s, double floor) {
		s.px = s.x; s.py = s.y; s.pz = s.z;
		s.pq.set(s.q);
		if (s.y < floor) return;
		if (s.resting) {
			// A resting shard wakes only when its support goes, e.g. the block below was broken.
			if (!Double.isNaN(top(world, pos, s.x, s.y - low(s, v) - 0.02, s.z))) return;
			s.resting = false;
		}
		s.vy -= GRAVITY;
		s.vx *= DRAG; s.vy *= DRAG; s.vz *= DRAG;
		// Falls are capped under a block per tick, so no full block is ever stepped over.
		s.vy = Math.max(s.vy, -0.9);
		s.wx *= DRAG; s.wy *= DRAG; s.wz *= DRAG;
		s.q.integrate(1f, s.wx, s.wy, s.wz).normalize();
		float low = low(s, v);
		// Collisions only stop motion from free space into a block: a shard that starts inside one
		// (the client may not yet have the source block's removal) moves freely until it is out.
		boolean free = Double.isNaN(top(world, pos, s.x, s.y, s.z));
		double nx = s.x + s.vx, ny = s.y + s.vy, nz = s.z + s.vz;
		// Sideways: a wall bounces the shard back at 30% speed.
		if (free && !Double.isNaN(top(world, pos, nx + Math.signum(s.vx) * s.reach, s.y, s.z))) { nx = s.x; s.vx *= -0.3; }
		if (free && !Double.isNaN(top(world, pos, nx, s.y, nz + Math.signum(s.vz) * s.reach))) { nz = s.z; s.vz *= -0.3; }
		boolean ground = false;
		if (free && s.vy > 0 && !Double.isNaN(top(world, pos, nx, ny + s.reach, nz))) { ny = s.y; s.vy = 0; }
		else if (free && s.vy < 0) {
			double t = top(world, pos, nx, ny - low, nz);
			if (!Double.isNaN(t)) {
				// Landed: the lowest corner sits on the box top; a fast landing bounces at 25%.
				ny = t + low;
				s.vy = s.vy < -0.15 ? -s.vy * 0.25 : 0;
				ground = true;
			}
		}
		s.x = nx; s.y = ny; s.z = nz;
		if (!ground) return;
		// Sliding and tumbling die away quickly on the ground.
		s.vx *= 0.6; s.vz *= 0.6; s.wx *= 0.6f; s.wy *= 0.6f; s.wz *= 0.6f;
		// Slow enough (under 0.01 blocks and about 0.03 rad per tick): rest where it lies.
		if (s.vy == 0 && s.vx * s.vx + s.vz * s.vz < 1e-4 && s.wx * s.wx + s.wy * s.wy + s.wz * s.wz < 1e-3f) {
			s.vx = s.vy = s.vz = 0; s.wx = s.wy = s.wz = 0;
			s.resting = true;
		}
	}

	/** Depth of the lowest corner below the centre under the current rotation: that corner touches down. */
	private static float low(Shard s, Vector3f v) {
		float low = 0;
		for (int k = 0; k < 4; k++) low = Math.max(low, -s.q.transform(v.set(s.corners[k * 3], s.corners[k * 3 + 1], s.corners[k * 3 + 2])).y);
		return low;
	}

	/** World y of the top of the collision box holding (x, y, z), or NaN when that point is free. */
	private static double top(class_638 world, class_2338.class_2339 pos, double x, double y, double z) {
		int bx = (int) Math.floor(x), by = (int) Math.floor(y), bz = (int) Math.floor(z);
		pos.method_10103(bx, by, bz);
		class_2680 state = world.method_8320(pos);
		if (state.method_26215()) return Double.NaN;
		class_265 shape = state.method_26194(world, pos, class_3726.method_16194());
		if (shape.method_1110()) return Double.NaN;
		// Shape boxes are block-local, so compare the point's offset inside the block.
		double lx = x - bx, ly = y - by, lz = z - bz;
		for (class_238 b : shape.method_1090())
			if (lx >= b.field_1323 && lx < b.field_1320 && ly >= b.field_1322 && ly < b.field_1325 && lz >= b.field_1321 && lz < b.field_1324)
				return by + b.field_1325;
		return Double.NaN;
	}
}
