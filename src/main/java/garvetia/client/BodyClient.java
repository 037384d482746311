package garvetia.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_765;

import garvetia.BodyStatePayload;
import garvetia.CrushBody;
import garvetia.CrushMaterial;

/** Client mirror state for body entities: snapshot interpolation and cached meshes (solid and gel). */
public final class BodyClient {
	/** Client tick counter for packet aging. */
	static int ticks;

	/** Snapshot buffer and cached meshes per entity. */
	public static final class Data {
		/**
		 * ox/oy/oz is the lattice's world block origin; n is the node count, three floats each.
		 */
		int ox, oy, oz, n;
		int perAxis = 2, cellsPerBlock = 8;
		/**
		 * prev/cur are the last two snapshots; now is scratch and may be longer than n*3.
		 */
		float[] prev = new float[0], cur = new float[0], rest = new float[0], now = new float[0];
		int version, arrival, restVersion;
		boolean sleeping;
		final float[] bounds = new float[6];
		double cx, cz;
		/** Solid mesh state, bound to the rest lattice. */
		final SolidMesher solid = new SolidMesher();
		final SolidMesher.Mesh solidMesh = new SolidMesher.Mesh();
		/**
		 * -1 forces a bind on the first solid mesh request.
		 */
		int boundRest = -1;
		/** Raw state id of the source block the faces were bound for; a change forces a rebind. */
		int faceSource = -1;
		/** The source block's rendered-face recipe. */
		BlockFaces faces;
		/** Gel mesh cache. */
		final GelMesher.Mesh gelMesh = new GelMesher.Mesh();
		int meshVersion = -1;
		float meshAlpha = -1f;
	}

	/** Buffered packets for entities not yet seen by the client, with their arrival age. */
	private static final Map<Integer, BodyStatePayload> PENDING = new HashMap<>();
	/**
	 * Tick of the latest packet per id, refreshed even when the stored packet is kept.
	 */
	private static final Map<Integer, Integer> PENDING_AGE = new HashMap<>();

	/** Shared gel builder - client render only. */
	private static final GelMesher GEL = new GelMesher();
	/** Per-block light memo, cleared for each mesh. */
	private static final Map<Long, Integer> LIGHT = new HashMap<>();

	private BodyClient() {
	}

	/** Per client tick: age-purge orphan packets. */
	public static void startTick() {
		ticks++;
		Iterator<Map.Entry<Integer, Integer>> it = PENDING_AGE.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Integer> e = it.next();
			// An id with no packet for over 100 ticks is dropped from both maps.
			if (ticks - e.getValue() > 100) {
				PENDING.remove(e.getKey());
				it.remove();
			}
		}
	}

	/** Main thread: a state packet arrived. */
	public static void accept(class_310 mc, BodyStatePayload p) {
		if (mc.field_1687 == null) return;
		class_1297 ent = mc.field_1687.method_8469(p.id());
		if (ent instanceof CrushBody body) {
			// a packet still waiting for this body is older, so it goes first
			BodyStatePayload old = PENDING.remove(p.id());
			if (old != null) {
				PENDING_AGE.remove(p.id());
				apply(body, old);
			}
			apply(body, p);
		} else {
			// entity not seen yet: buffer the packet, never replacing a full-state one with a partial one
			BodyStatePayload cur = PENDING.get(p.id());
			// Flag bit 2 marks full state. Store when nothing is buffered, the new packet is full,
			// or the buffered one is partial.
			if (cur == null || (p.flags() & BodyStatePayload.FLAG_FULL) != 0 || (cur.flags() & BodyStatePayload.FLAG_FULL) == 0)
				PENDING.put(p.id(), p);
			PENDING_AGE.put(p.id(), ticks);
		}
	}

	static Data data(CrushBody body) {
		return body.clientData instanceof Data d ? d : null;
	}

	static void apply(CrushBody body, BodyStatePayload p) {
		Data d = data(body);
		if (d == null) {
			d = new Data();
			body.clientData = d;
		}
		int n = p.pos().length / 3;
		// On full state or a changed lattice shape or origin, prev is set to latest so nothing
		// interpolates from an incompatible lattice.
		boolean reset = (p.flags() & BodyStatePayload.FLAG_FULL) != 0
				|| n != d.n || p.ox() != d.ox || p.oy() != d.oy || p.oz() != d.oz;
		float[] latest = new float[n * 3];
		// Positions arrive in 1/256 block units: 384 becomes 1.5.
		float inv = 1f / BodyStatePayload.SCALE;
		for (int i = 0; i < n * 3; i++) latest[i] = p.pos()[i] * inv;
		d.prev = reset ? latest : d.cur;
		d.cur = latest;
		// A rest payload is accepted only at exactly n*3. Otherwise the old rest is kept while its
		// size still fits. Each change bumps restVersion to trigger a rebind.
		if (p.rest().length == n * 3) {
			float[] rest = new float[n * 3];
			for (int i = 0; i < n * 3; i++) rest[i] = p.rest()[i] * inv;
			d.rest = rest;
			d.restVersion++;
		} else if (d.rest.length != n * 3) {
			// no matching rest payload: use the current lattice
			d.rest = latest.clone();
			d.restVersion++;
		}
		d.n = n;
		d.ox = p.ox();
		d.oy = p.oy();
		d.oz = p.oz();
		// Clamped to at least 1 so the spacing 1/(cellsPerBlock*perAxis) stays finite.
		d.perAxis = Math.max(1, p.perAxis());
		d.cellsPerBlock = Math.max(1, p.cellsPerBlock());
		d.sleeping = (p.flags() & BodyStatePayload.FLAG_SLEEPING) != 0;
		d.version++;
		d.arrival = ticks;
		if (d.now.length < n * 3) d.now = new float[n * 3];

		// The bounds span both prev and cur, so every interpolated frame lies inside them.
		float[] bb = { Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		double cx = 0, cz = 0;
		for (int i = 0; i < n; i++) {
			for (int a = 0; a < 3; a++) {
				float lo = Math.min(d.prev[i * 3 + a], d.cur[i * 3 + a]);
				float hi = Math.max(d.prev[i * 3 + a], d.cur[i * 3 + a]);
				if (lo < bb[a]) bb[a] = lo;
				if (hi > bb[a + 3]) bb[a + 3] = hi;
			}
			cx += d.cur[i * 3];
			cz += d.cur[i * 3 + 2];
		}
		// With no nodes the previous bounds and centre stay, and no division by zero occurs.
		if (n > 0) {
			System.arraycopy(bb, 0, d.bounds, 0, 6);
			d.cx = cx / n;
			d.cz = cz / n;
		}
		// Shared render frame: the entity's world origin from the packet.
		body.setOriginClient(d.ox, d.oy, d.oz);
		if (n > 0) body.setShape(d.bounds, d.cx, d.cz);
	}

	/** Client tick: drain orphan packet, sync bbox to the latest shape. */
	public static void clientTick(CrushBody body) {
		BodyStatePayload p = PENDING.remove(body.method_5628());
		if (p != null) {
			PENDING_AGE.remove(body.method_5628());
			apply(body, p);
		}
		Data d = data(body);
		if (d != null && d.n > 0) body.setShape(d.bounds, d.cx, d.cz);
	}

	/** Interpolation factor from the previous to the current snapshot, ramping over the tick after arrival. */
	static float alpha(Data d, float partialTick) {
		// A packet arriving at tick 10 gives 0 through tick 10, 0.5 at tick 11 with partial 0.5,
		// and 1 from tick 12.
		float t = ticks - d.arrival - 1 + partialTick;
		return Math.clamp(t, 0f, 1f);
	}

	/** World render box generous enough for every deformed cell. */
	static class_238 cullBox(CrushBody body) {
		Data d = data(body);
		if (d == null || d.n == 0) return body.method_5829();
		return new class_238(
				d.ox + d.bounds[0], d.oy + d.bounds[1], d.oz + d.bounds[2],
				d.ox + d.bounds[3], d.oy + d.bounds[4], d.oz + d.bounds[5]
		).method_1014(0.25);
	}

	/** Interpolate the lattice state into Data.now by alpha. */
	private static void interpolate(Data d, float alpha) {
		int n3 = d.n * 3;
		if (alpha >= 1f) System.arraycopy(d.cur, 0, d.now, 0, n3);
		else for (int i = 0; i < n3; i++) d.now[i] = d.prev[i] + (d.cur[i] - d.prev[i]) * alpha;
	}

	/** The cached solid mesh for this render frame, or null if the entity has no data yet. */
	static SolidMesher.Mesh solidMesh(CrushBody body, float partialTick) {
		Data d = data(body);
		if (d == null || d.n == 0) return null;
		float a = alpha(d, partialTick);
		// rest or source change: recompute the block's rendered-face recipe, then rebind the mesher
		int state = class_2248.method_9507(body.source());
		if (d.boundRest != d.restVersion || d.faceSource != state) {
			class_638 level = class_310.method_1551().field_1687;
			d.faces = BlockFaces.of(body.source(), level, class_2338.method_49638(body.method_19538()));
			// With 8 cells per block and perAxis 2, spacing is 1/16.
			float spacing = 1f / (d.cellsPerBlock * d.perAxis);
			d.solid.bind(d.rest, d.n, spacing, d.faces);
			d.boundRest = d.restVersion;
			d.faceSource = state;
			// A rebind invalidates the cached mesh.
			d.meshVersion = -1;
		}
		// Reuse when the snapshot is unchanged and alpha moved under 0.001, or both are settled at
		// 1.
		if (d.meshVersion == d.version && (Math.abs(d.meshAlpha - a) < 0.001f || d.meshAlpha >= 1f && a >= 1f))
			return d.solidMesh;
		interpolate(d, a);
		d.solid.build(d.now, d.solidMesh);
		// Solid vertices are 8 floats wide, with the normal at offsets 3..5.
		light(body.method_37908(), d.ox, d.oy, d.oz, d.solidMesh.v, SolidMesher.Mesh.STRIDE, d.solidMesh.quads * 4,
				d.solidMesh);
		d.meshVersion = d.version;
		d.meshAlpha = a;
		return d.solidMesh;
	}

	/** The cached gel mesh for this render frame. */
	static GelMesher.Mesh gelMesh(CrushBody body, float partialTick) {
		Data d = data(body);
		if (d == null || d.n == 0) return null;
		float a = alpha(d, partialTick);
		if (d.meshVersion == d.version && (Math.abs(d.meshAlpha - a) < 0.001f || d.meshAlpha >= 1f && a >= 1f))
			return d.gelMesh;
		interpolate(d, a);
		float spacing = 1f / (d.cellsPerBlock * d.perAxis);
		GEL.build(d.now, d.n, d.rest, spacing, null, d.gelMesh);
		// Gel vertices are 9 floats wide; grow the light buffer to one entry per vertex.
		if (d.gelMesh.light.length < d.gelMesh.quads * 4)
			d.gelMesh.light = new int[Math.max(d.gelMesh.quads * 4, d.gelMesh.light.length * 2)];
		light(body.method_37908(), d.ox, d.oy, d.oz, d.gelMesh.v, GelMesher.Mesh.STRIDE, d.gelMesh.quads * 4, d.gelMesh.light);
		d.meshVersion = d.version;
		d.meshAlpha = a;
		return d.gelMesh;
	}

	static boolean isGel(CrushBody body) {
		return body.material().kind == CrushMaterial.Kind.GEL;
	}

	/** Sky/block light at each vertex's position (outward offset to read the outside of the shell). */
	private static void light(class_1937 level, int ox, int oy, int oz, float[] v, int stride, int verts, SolidMesher.Mesh m) {
		if (m.light.length < verts) m.light = new int[Math.max(verts, m.light.length * 2)];
		light(level, ox, oy, oz, v, stride, verts, m.light);
	}

	private static void light(class_1937 level, int ox, int oy, int oz, float[] v, int stride, int verts, int[] out) {
		// Cleared per mesh, so each build reads current light. The static map is shared by all
		// bodies.
		LIGHT.clear();
		class_2338.class_2339 pos = new class_2338.class_2339();
		for (int i = 0; i < verts; i++) {
			int b = i * stride;
			// Stepping 0.2 times the normal samples the block just outside the surface. x=0.9 with
			// normal (1,0,0) gives floor(1.1) = 1.
			int x = ox + (int) Math.floor(v[b] + v[b + 3] * 0.2f);
			int y = oy + (int) Math.floor(v[b + 1] + v[b + 4] * 0.2f);
			int z = oz + (int) Math.floor(v[b + 2] + v[b + 5] * 0.2f);
			long key = class_2338.method_10064(x, y, z);
			Integer l = LIGHT.get(key);
			if (l == null) {
				pos.method_10103(x, y, z);
				l = class_765.method_23687(level.method_8314(class_1944.field_9282, pos), level.method_8314(class_1944.field_9284, pos));
				LIGHT.put(key, l);
			}
			out[i] = l;
		}
	}
}
