package garvetia.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2498;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3726;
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
	/** Regular tetrahedron corners, scaled and jittered per shard. */
	private static final float[] TETRA = { 1, 1, 1, 1, -1, -1, -1, 1, -1, -1, -1, 1 };
	/** Corner indices of the four faces, each counter-clockwise seen from outside. */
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
		/**
		 * Velocity in blocks per tick; spin in radians per tick about the world axes (JOML's
		 * {@code integrate} pre-multiplies the turn).
		 */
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
			b = build(burst, world);
			burst.clientData = b;
		}
		b.age++;
		class_2338.class_2339 pos = new class_2338.class_2339();
		Vector3f v = new Vector3f();
		for (Shard s : b.shards) {
			step(world, pos, v, s);
			// Light is read at the block holding the centre, so a shard dims as it flies into shade.
			pos.method_10103((int) Math.floor(s.x), (int) Math.floor(s.y), (int) Math.floor(s.z));
			s.light = class_765.method_23687(world.method_8314(class_1944.field_9282, pos), world.method_8314(class_1944.field_9284, pos));
		}
	}

	private static Burst build(ShardBurst burst, class_638 world) {
		Burst b = new Burst();
		class_2680 state = burst.source();
		BlockFaces faces = BlockFaces.of(state, world, class_2338.method_49638(burst.method_19538()));
		b.translucent = faces.translucent;
		b.glassy = state.method_26231() == class_2498.field_11537;
		class_5819 rnd = class_5819.method_43049(burst.seed());
		int count = burst.count();
		// Shard size shrinks with the cube root of the count: 16 shards give 0.2, 27 give about
		// 0.17. The pieces together stay well under one block's volume.
		float size = 0.5f / (float) Math.cbrt(count);
		for (int i = 0; i < count; i++) {
			b.shards.add(shard(rnd, faces, size, burst.energy(), burst.method_23317(), burst.method_23318(), burst.method_23321()));
		}
		return b;
	}

	/** One shard somewhere inside the block whose min corner is (ox, oy, oz). The draw order of rnd is fixed. */
	private static Shard shard(class_5819 rnd, BlockFaces faces, float size, float energy, double ox, double oy, double oz) {
		Shard s = new Shard();
		// Starts anywhere in the middle 60% of the block on each axis.
		double lx = 0.2 + 0.6 * rnd.method_43057();
		double ly = 0.2 + 0.6 * rnd.method_43057();
		double lz = 0.2 + 0.6 * rnd.method_43057();
		s.x = s.px = ox + lx;
		s.y = s.py = oy + ly;
		s.z = s.pz = oz + lz;
		// Outward from the block centre, jittered so neighbouring shards do not fly in lockstep.
		double dx = lx - 0.5 + 0.3 * (rnd.method_43057() - 0.5);
		double dy = ly - 0.5 + 0.3 * (rnd.method_43057() - 0.5);
		double dz = lz - 0.5 + 0.3 * (rnd.method_43057() - 0.5);
		double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
		// 0.04..0.1 blocks per tick at energy 1; energy 4 (the cap) makes it 0.16..0.4.
		double speed = (0.04 + 0.06 * rnd.method_43057()) * energy;
		// The vertical part is halved and given a small pop, so the burst sprays sideways and up
		// rather than driving straight into the ground.
		s.vx = dx / len * speed;
		s.vy = dy / len * speed * 0.5 + 0.06;
		s.vz = dz / len * speed;
		// Up to 0.3 rad per tick about each axis, per unit of energy.
		float spin = 0.3f * energy;
		s.wx = (rnd.method_43057() * 2 - 1) * spin;
		s.wy = (rnd.method_43057() * 2 - 1) * spin;
		s.wz = (rnd.method_43057() * 2 - 1) * spin;
		float tau = (float) (2 * Math.PI);
		s.q.rotationXYZ(rnd.method_43057() * tau, rnd.method_43057() * tau, rnd.method_43057() * tau);
		s.pq.set(s.q);
		geometry(rnd, faces, size, lx, ly, lz, s);
		return s;
	}

	/**
	 * A tetrahedron scaled 35..70% of size per axis with jittered corners. Each corner takes the
	 * source's interior-face uv where it starts inside the block (the centre at lx, ly, lz, turned
	 * by the start rotation), seen along its face's normal.
	 */
	private static void geometry(class_5819 rnd, BlockFaces faces, float size, double lx, double ly, double lz, Shard s) {
		float[] c = s.corners;
		float[] scale = new float[3];
		float[] mean = new float[3];
		for (int a = 0; a < 3; a++) {
			scale[a] = size * (0.35f + 0.35f * rnd.method_43057());
		}
		// Any four corners not in one plane make a convex piece; ±15% jitter keeps them well apart.
		for (int i = 0; i < 12; i++) {
			c[i] = TETRA[i] * scale[i % 3] + (rnd.method_43057() - 0.5f) * 0.3f * size;
			mean[i % 3] += c[i] / 4;
		}
		// Re-centred on the corner mean, so the shard spins about its own middle.
		for (int i = 0; i < 12; i++) {
			c[i] -= mean[i % 3];
		}
		for (int k = 0; k < 4; k++) {
			s.reach = Math.max(s.reach, Vector3f.length(c[k * 3], c[k * 3 + 1], c[k * 3 + 2]));
		}
		s.triCount = 4;
		s.tris = new float[4 * 3 * 8];
		Vector3f p = new Vector3f();
		for (int t = 0; t < 4; t++) {
			int[] idx = { FACES[t * 3], FACES[t * 3 + 1], FACES[t * 3 + 2] };
			int a = idx[0];
			Vector3f e1 = new Vector3f(c[idx[1] * 3] - c[a * 3], c[idx[1] * 3 + 1] - c[a * 3 + 1], c[idx[1] * 3 + 2] - c[a * 3 + 2]);
			Vector3f e2 = new Vector3f(c[idx[2] * 3] - c[a * 3], c[idx[2] * 3 + 1] - c[a * 3 + 1], c[idx[2] * 3 + 2] - c[a * 3 + 2]);
			Vector3f n = e1.cross(e2).normalize();
			Vector3f startNormal = s.q.transform(new Vector3f(n));
			for (int k = 0; k < 3; k++) {
				int ci = idx[k];
				int o = (t * 3 + k) * 8;
				s.tris[o] = c[ci * 3];
				s.tris[o + 1] = c[ci * 3 + 1];
				s.tris[o + 2] = c[ci * 3 + 2];
				s.q.transform(p.set(c[ci * 3], c[ci * 3 + 1], c[ci * 3 + 2]));
				faces.innerUv((float) lx + p.x, (float) ly + p.y, (float) lz + p.z, startNormal.x, startNormal.y, startNormal.z, s.tris, o + 3);
				s.tris[o + 5] = n.x;
				s.tris[o + 6] = n.y;
				s.tris[o + 7] = n.z;
			}
		}
	}

	/** One tick of flight, or a support check for a resting shard. */
	private static void step(class_638 world, class_2338.class_2339 pos, Vector3f v, Shard s) {
		s.px = s.x;
		s.py = s.y;
		s.pz = s.z;
		s.pq.set(s.q);
		if (s.resting) {
			// A resting shard wakes only when its support goes, e.g. the block below was broken.
			if (!Double.isNaN(top(world, pos, s.x, s.y - low(s, v) - 0.02, s.z, 0))) return;
			s.resting = false;
		}
		s.vy -= GRAVITY;
		s.vx *= DRAG;
		s.vy *= DRAG;
		s.vz *= DRAG;
		// Falls are capped under a block per tick.
		s.vy = Math.max(s.vy, -0.9);
		s.wx *= DRAG;
		s.wy *= DRAG;
		s.wz *= DRAG;
		s.q.integrate(1f, s.wx, s.wy, s.wz).normalize();
		float low = low(s, v);
		// Collisions only stop motion from free space into a block: a shard that starts inside one
		// (the client may not yet have the source block's removal) moves freely until it is out.
		boolean free = Double.isNaN(top(world, pos, s.x, s.y, s.z, 0));
		double nx = s.x + s.vx;
		double ny = s.y + s.vy;
		double nz = s.z + s.vz;
		// Sideways: a wall bounces the shard back at 30% speed.
		if (free && !Double.isNaN(top(world, pos, nx + Math.signum(s.vx) * s.reach, s.y, s.z, 0))) {
			nx = s.x;
			s.vx *= -0.3;
		}
		if (free && !Double.isNaN(top(world, pos, nx, s.y, nz + Math.signum(s.vz) * s.reach, 0))) {
			nz = s.z;
			s.vz *= -0.3;
		}
		boolean ground = false;
		if (free && s.vy > 0 && !Double.isNaN(top(world, pos, nx, ny + s.reach, nz, 0))) {
			ny = s.y;
			s.vy = 0;
		} else if (free && s.vy < 0) {
			// The lowest corner's whole path this tick is checked, so a box thinner than one tick's
			// fall (a slab) still catches it.
			double t = top(world, pos, nx, s.y - low, nz, s.y - ny);
			if (!Double.isNaN(t)) {
				// Landed: the lowest corner sits on the box top; a fast landing bounces at 25%.
				ny = t + low;
				s.vy = s.vy < -0.15 ? -s.vy * 0.25 : 0;
				ground = true;
			}
		}
		s.x = nx;
		s.y = ny;
		s.z = nz;
		if (!ground) return;
		// Sliding and tumbling die away quickly on the ground.
		s.vx *= 0.6;
		s.vz *= 0.6;
		s.wx *= 0.6f;
		s.wy *= 0.6f;
		s.wz *= 0.6f;
		// Slow enough (under 0.01 blocks and about 0.03 rad per tick): rest where it lies.
		if (s.vy == 0 && s.vx * s.vx + s.vz * s.vz < 1e-4 && s.wx * s.wx + s.wy * s.wy + s.wz * s.wz < 1e-3f) {
			s.vx = s.vy = s.vz = 0;
			s.wx = s.wy = s.wz = 0;
			s.resting = true;
		}
	}

	/** Depth of the lowest corner below the centre under the current rotation: that corner touches down. */
	private static float low(Shard s, Vector3f v) {
		float low = 0;
		for (int k = 0; k < 4; k++) {
			low = Math.max(low, -s.q.transform(v.set(s.corners[k * 3], s.corners[k * 3 + 1], s.corners[k * 3 + 2])).y);
		}
		return low;
	}

	/**
	 * World y of the highest collision box top that the point (x, y, z) meets while it moves down
	 * by drop (0: the point alone), or NaN when that path is free.
	 */
	private static double top(class_638 world, class_2338.class_2339 pos, double x, double y, double z, double drop) {
		int bx = (int) Math.floor(x);
		int bz = (int) Math.floor(z);
		// Shape boxes are block-local, so compare the point's offset inside each block.
		double lx = x - bx;
		double lz = z - bz;
		double best = Double.NaN;
		for (int by = (int) Math.floor(y - drop); by <= (int) Math.floor(y); by++) {
			pos.method_10103(bx, by, bz);
			class_265 shape = world.method_8320(pos).method_26194(world, pos, class_3726.method_16194());
			for (class_238 b : shape.method_1090()) {
				boolean hit = lx >= b.field_1323 && lx < b.field_1320 && lz >= b.field_1321 && lz < b.field_1324
						&& y - by >= b.field_1322 && y - drop - by < b.field_1325;
				if (hit && (Double.isNaN(best) || by + b.field_1325 > best)) best = by + b.field_1325;
			}
		}
		return best;
	}
}
