package garvetia.client;

import net.minecraft.class_1059;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_897;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import garvetia.GarvetiaMod;
import garvetia.ShardBurst;

/**
 * Draws a whole burst in one pass: shards textured from the block atlas
 * (cutout, or translucent), plus an optional tinted glass body drawn over the
 * same triangles.
 */
public class ShardRenderer extends class_897<ShardBurst> {
	/** Per-corner transformed data (3 corners × 8 floats: xyz, u, v, n.xyz)
	 *  and per-triangle light. */
	static class State {
		/**
		 * Both arrays only ever grow; tris says how much of them is valid this frame.
		 */
		float[] v = new float[0];
		int[] light = new int[0];
		int tris;
		boolean translucent;
		/** Also draw the translucent tinted body pass. */
		boolean glassy;
	}

	private static final class_1921 CUTOUT = class_1921.method_23576(class_1059.field_5275);
	private static final class_1921 TRANSLUCENT = class_1921.method_23580(class_1059.field_5275);
	private static final class_1921 GLASS_BODY = class_1921.method_23580(GarvetiaMod.id("textures/entity/glass_tint.png"));
	private static final int FADE_TICKS = 60;

	public ShardRenderer(class_5617.class_5618 ctx) {
		super(ctx);
		// The burst casts no shadow.
		field_4673 = 0f;
	}

	/** Reused every frame. */
	private final State state = new State();

	@Override
	public class_2960 method_3931(ShardBurst entity) {
		return class_1059.field_5275;
	}

	// Shards fly well outside the entity, so cull against a box grown by 10 blocks.
	@Override
	public boolean method_3933(ShardBurst entity, class_4604 frustum, double camX, double camY, double camZ) {
		return frustum.method_23093(entity.method_5829().method_1014(10));
	}

	@Override
	public void method_3936(ShardBurst entity, float yaw, float partialTicks, class_4587 poseStack,
		class_4597 buffers, int packedLight) {
		extract(entity, state, partialTicks);
		if (state.tris == 0) return;
		poseStack.method_22903();
		// Shards are placed relative to the current position in extract, so shift by current minus
		// interpolated position.
		poseStack.method_22904(
			entity.method_23317() - (entity.field_6038 + (entity.method_23317() - entity.field_6038) * partialTicks),
			entity.method_23318() - (entity.field_5971 + (entity.method_23318() - entity.field_5971) * partialTicks),
			entity.method_23321() - (entity.field_5989 + (entity.method_23321() - entity.field_5989) * partialTicks));
		class_4587.class_4665 pose = poseStack.method_23760();
		emit(pose, buffers.getBuffer(state.translucent ? TRANSLUCENT : CUTOUT), state, false);
		// The body pass draws the same triangles again over the textured pass.
		if (state.glassy) emit(pose, buffers.getBuffer(GLASS_BODY), state, true);
		poseStack.method_22909();
	}

	// Flattens every shard triangle into the state, positioned and rotated
	// for this frame relative to the entity.
	private static void extract(ShardBurst entity, State state, float partialTicks) {
		// Reset first, so every early return leaves nothing to draw.
		state.tris = 0;
		ShardClient.Burst b = ShardClient.data(entity);
		if (b == null) return;
		state.translucent = b.translucent;
		state.glassy = b.glassy;
		// Shards shrink away over the last FADE_TICKS of the burst's LIFETIME ticks.
		float left = ShardBurst.LIFETIME - (b.age + partialTicks);
		float scale = Math.clamp(left / FADE_TICKS, 0f, 1f);
		if (scale <= 0f) return;
		int total = 0;
		for (ShardClient.Shard s : b.shards) total += s.triCount;
		// Grow to twice the need so rising counts don't reallocate every frame: 100 triangles need
		// 2,400 floats and get 4,800.
		if (state.v.length < total * 3 * 8) state.v = new float[total * 3 * 8 * 2];
		if (state.light.length < total) state.light = new int[total * 2];
		double ex = entity.method_23317(), ey = entity.method_23318(), ez = entity.method_23321();
		Quaternionf q = new Quaternionf();
		Vector3f p = new Vector3f(), n = new Vector3f();
		int t = 0;
		float[] out = state.v;
		for (ShardClient.Shard s : b.shards) {
			// Position and rotation interpolate between the previous and current tick.
			float cx = (float) (s.px + (s.x - s.px) * partialTicks - ex);
			float cy = (float) (s.py + (s.y - s.py) * partialTicks - ey);
			float cz = (float) (s.pz + (s.z - s.pz) * partialTicks - ez);
			s.pq.slerp(s.q, partialTicks, q);
			for (int i = 0; i < s.triCount; i++) {
				for (int c = 0; c < 3; c++) {
					int o = (i * 3 + c) * 8;
					// Scaling before rotation shrinks each shard about its own centre.
					p.set(s.tris[o], s.tris[o + 1], s.tris[o + 2]).mul(scale);
					q.transform(p);
					// Normals are rotated but not scaled.
					n.set(s.tris[o + 5], s.tris[o + 6], s.tris[o + 7]);
					q.transform(n);
					// t counts triangles across all shards, so output is packed with no gaps.
					int w = (t * 3 + c) * 8;
					out[w] = cx + p.x; out[w + 1] = cy + p.y; out[w + 2] = cz + p.z;
					out[w + 3] = s.tris[o + 3]; out[w + 4] = s.tris[o + 4];
					out[w + 5] = n.x; out[w + 6] = n.y; out[w + 7] = n.z;
				}
				state.light[t] = s.light;
				t++;
			}
		}
		state.tris = t;
	}

	// One quad per triangle: the last corner is written twice.
	private static void emit(class_4587.class_4665 pose, class_4588 buffer, State st, boolean body) {
		float[] v = st.v;
		for (int t = 0; t < st.tris; t++) {
			int light = st.light[t];
			for (int c = 0; c < 4; c++) {
				// Corners 0, 1, 2, 2: the repeated last corner turns each triangle into a
				// degenerate quad.
				int o = (t * 3 + Math.min(c, 2)) * 8;
				// The body pass uses a pale, mostly transparent tint sampled
				// from the centre of the tint texture.
				buffer.method_56824(pose, v[o], v[o + 1], v[o + 2])
					.method_1336(body ? 225 : 255, body ? 238 : 255, body ? 242 : 255, body ? 70 : 255)
					.method_22913(body ? 0.5f : v[o + 3], body ? 0.5f : v[o + 4])
					.method_22922(class_4608.field_21444).method_60803(light)
					.method_60831(pose, v[o + 5], v[o + 6], v[o + 7]);
			}
		}
	}
}
