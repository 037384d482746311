package garvetia.client;

import java.util.List;

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4696;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_777;

import org.jspecify.annotations.Nullable;

/**
 * Per-face uv recipe of a source block's baked model.
 * <p>
 *     For each face a corner, two edge vectors and the matching uv origin and deltas are read off
 *     the model's first quad, so {@code uv(cell pos) = uv0 + proj(pos-corner0, e1) * du + proj(pos-corner0, e3) * dv}
 *     maps a cell straight into the atlas, and each face's tint color is read off the model with
 *     the block color provider. Faces without a quad use {@link #fallback(int, class_2350)},
 *     which samples the particle sprite.
 */
public final class BlockFaces {
	/**
	 * Squared-length floor for a face edge: a shorter edge projects to 0 instead of dividing by a
	 * near-zero length.
	 */
	private static final float LEN2 = 1.0e-9f;
	/** Cube corner and edge sets per face, in direction order (down, up, north, south, west, east). */
	private static final float[][] FB_CORNER = {
			{ 0, 0, 1 }, { 0, 1, 0 }, { 1, 1, 0 }, { 0, 1, 1 }, { 0, 1, 0 }, { 1, 1, 1 }
	};
	/**
	 * Edge along which u grows on each fallback face; every entry is unit length, so projections
	 * run 0..1 across a block face.
	 */
	private static final float[][] FB_E1 = {
			{ 1, 0, 0 }, { 1, 0, 0 }, { -1, 0, 0 }, { 1, 0, 0 }, { 0, 0, 1 }, { 0, 0, -1 }
	};
	/**
	 * Edge along which v grows; on the four side faces it points down -y, so v increases downward.
	 */
	private static final float[][] FB_E3 = {
			{ 0, 0, -1 }, { 0, 0, 1 }, { 0, -1, 0 }, { 0, -1, 0 }, { 0, -1, 0 }, { 0, -1, 0 }
	};

	/**
	 * Three floats per face at f*3 and two per face at f*2, indexed by direction ordinal.
	 */
	final float[] c0 = new float[18], e1 = new float[18], e3 = new float[18];
	final float[] uv0 = new float[12], du = new float[12], dv = new float[12];
	final int[] color = new int[6];

	/** Whether the source block renders through the translucent layer. */
	public final boolean translucent;
	/** Whether the source block renders through a cutout layer. */
	public final boolean cutout;
	/** The block's particle sprite - the fallback's sampling base and the uv source of {@link #innerUv}. */
	public final class_1058 particle;

	private BlockFaces(class_2680 state, @Nullable class_638 level, class_2338 pos) {
		class_310 mc = class_310.method_1551();
		class_1087 model = mc.method_1541().method_3349(state);
		particle = model.method_4711();
		class_1921 layer = class_4696.method_23679(state);
		translucent = layer == class_1921.method_23583();
		cutout = layer == class_1921.method_23581() || layer == class_1921.method_23579();
		// The unculled quads and each face list use the same fixed seed, so every query sees the
		// same model variant.
		List<class_777> inner = model.method_4707(state, null, class_5819.method_43049(42));
		for (class_2350 dir : class_2350.values()) {
			int f = dir.ordinal();
			class_777 quad = null;
			List<class_777> faceQuads = model.method_4707(state, dir, class_5819.method_43049(42));
			if (!faceQuads.isEmpty()) quad = faceQuads.get(0);
			if (quad == null) {
				for (class_777 q : inner) {
					if (q.method_3358() == dir) {
						quad = q;
						break;
					}
				}
			}
			// -1 marks an untinted face; it is set first so faces that fall back stay untinted.
			color[f] = -1;
			if (quad == null) {
				fallback(f, dir);
				continue;
			}
			// Vertex layout: x y z, color, u v ... with 8 ints per vertex
			int[] data = quad.method_3357();
			// Vertex 0 sits at ints 0..2, vertex 1 at 8..10 and vertex 3 at 24..26, with uv at
			// +4/+5. So e1 = v1 - v0, e3 = v3 - v0, and du/dv are the matching uv differences.
			float p0x = Float.intBitsToFloat(data[0]);
			float p0y = Float.intBitsToFloat(data[1]);
			float p0z = Float.intBitsToFloat(data[2]);
			c0[f * 3] = p0x;
			c0[f * 3 + 1] = p0y;
			c0[f * 3 + 2] = p0z;
			e1[f * 3] = Float.intBitsToFloat(data[8]) - p0x;
			e1[f * 3 + 1] = Float.intBitsToFloat(data[9]) - p0y;
			e1[f * 3 + 2] = Float.intBitsToFloat(data[10]) - p0z;
			e3[f * 3] = Float.intBitsToFloat(data[24]) - p0x;
			e3[f * 3 + 1] = Float.intBitsToFloat(data[25]) - p0y;
			e3[f * 3 + 2] = Float.intBitsToFloat(data[26]) - p0z;
			float u0 = Float.intBitsToFloat(data[4]);
			float v0 = Float.intBitsToFloat(data[5]);
			uv0[f * 2] = u0;
			uv0[f * 2 + 1] = v0;
			du[f * 2] = Float.intBitsToFloat(data[12]) - u0;
			du[f * 2 + 1] = Float.intBitsToFloat(data[13]) - v0;
			dv[f * 2] = Float.intBitsToFloat(data[28]) - u0;
			dv[f * 2 + 1] = Float.intBitsToFloat(data[29]) - v0;
			if (quad.method_3359() >= 0) {
				// The level may be null: pass the resolver a pos only with a level.
				int c = mc.method_1505().method_1697(state, level, level != null ? pos : null, quad.method_3359());
				// The provider's rgb is forced opaque; a -1 result keeps the face untinted.
				if (c != -1) color[f] = 0xff000000 | c;
			}
		}
	}

	public static BlockFaces of(class_2680 state, @Nullable class_638 level, class_2338 pos) {
		return new BlockFaces(state, level, pos);
	}

	/** No model quad for a face: sample the whole particle sprite. */
	private void fallback(int f, class_2350 dir) {
		// Down face example: corner (0,0,1), e1 (1,0,0), e3 (0,0,-1). Point (0.25,0,0.5) gives
		// s=0.25, t=0.5.
		for (int k = 0; k < 3; k++) {
			c0[f * 3 + k] = FB_CORNER[f][k];
			e1[f * 3 + k] = FB_E1[f][k];
			e3[f * 3 + k] = FB_E3[f][k];
		}
		uv0[f * 2] = particle.method_4594();
		uv0[f * 2 + 1] = particle.method_4593();
		du[f * 2] = particle.method_4577() - particle.method_4594();
		// u varies only along e1 and v only along e3, spanning the sprite's full extent once.
		du[f * 2 + 1] = 0f;
		dv[f * 2] = 0f;
		dv[f * 2 + 1] = particle.method_4575() - particle.method_4593();
	}

	/** The face UV of cell point {@code (x, y, z)} into {@code out[off..off+1]}. */
	public void uv(int f, float x, float y, float z, float[] out, int off) {
		float dx = x - c0[f * 3], dy = y - c0[f * 3 + 1], dz = z - c0[f * 3 + 2];
		float e1x = e1[f * 3], e1y = e1[f * 3 + 1], e1z = e1[f * 3 + 2];
		float e3x = e3[f * 3], e3y = e3[f * 3 + 1], e3z = e3[f * 3 + 2];
		float l1 = e1x * e1x + e1y * e1y + e1z * e1z;
		float l3 = e3x * e3x + e3y * e3y + e3z * e3z;
		// Dividing by the squared length makes s the fraction of e1 even for edges shorter than a
		// block. With e1=(0.5,0,0) and dx=0.25, s=0.5. Points past the quad are not clamped, so
		// their uv extrapolates.
		float s = l1 > LEN2 ? (dx * e1x + dy * e1y + dz * e1z) / l1 : 0f;
		float t = l3 > LEN2 ? (dx * e3x + dy * e3y + dz * e3z) / l3 : 0f;
		out[off] = uv0[f * 2] + s * du[f * 2] + t * dv[f * 2];
		out[off + 1] = uv0[f * 2 + 1] + s * du[f * 2 + 1] + t * dv[f * 2 + 1];
	}

	/** Opaque ARGB tint of face {@code f} from the block's color provider, or -1 when untinted. */
	public int color(int f) {
		return color[f];
	}

	/**
	 * UV of an interior face: the source's particle sprite with U along x (z on the X-facing
	 * walls) and V along z on horizontal faces or down y otherwise, spanning the whole sprite.
	 */
	public void innerUv(float x, float y, float z, float nx, float ny, float nz, float[] out, int off) {
		float u, v;
		float ax = Math.abs(nx), ay = Math.abs(ny), az = Math.abs(nz);
		// Ties between normal components go to y, then to x.
		if (ay >= ax && ay >= az) {
			u = x; v = z;
		} else if (ax >= az) {
			u = z; v = 1f - y;
		} else {
			u = x; v = 1f - y;
		}
		// Clamping keeps samples inside the particle sprite even for points outside the unit cell.
		u = Math.clamp(u, 0f, 1f);
		v = Math.clamp(v, 0f, 1f);
		out[off] = particle.method_4580(u);
		out[off + 1] = particle.method_4570(v);
	}
}
