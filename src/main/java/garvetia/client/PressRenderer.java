package garvetia.client;

import java.util.function.Function;

import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_765;
import net.minecraft.class_827;

import garvetia.GarvetiaMod;
import garvetia.PressBlockEntity;

/**
 * The plate: a 2×2 box below the press block, lowered by the current
 * extension, plus a rod once the plate has dropped clear of the press.
 *
 * Light is sampled around the plate itself: the brightest block and sky light
 * at and just under the plate, over a 3×3 footprint.
 */
public class PressRenderer implements class_827<PressBlockEntity> {
	static final class_2960 PLATE = GarvetiaMod.id("block/press_plate");
	static final class_2960 ROD = GarvetiaMod.id("block/press_rod");
	private static final class_1921 TYPE = class_1921.method_23576(class_1059.field_5275);

	public PressRenderer(class_5614.class_5615 ctx) {
	}

	/** Plate extension in blocks, interpolated between the last two synced values. */
	public static float ext(PressBlockEntity be, float partialTicks) {
		// The factor stays 0 for the tick a value arrives, then runs to 1 over the next tick, so
		// the plate moves one tick behind the synced value.
		float a = Math.clamp(GarvetiaMod.clientTicks - be.clientArrival - 1 + partialTicks, 0f, 1f);
		return be.clientPrev + (be.clientCur - be.clientPrev) * a;
	}

	/** Brightest light over the plate footprint, at and just under the plate. */
	static int plateLight(class_1937 level, class_2338 press, float ext) {
		// Without a level, use full block and sky light: method_23687(15, 15) is 15728880.
		if (level == null) return 15728880;
		// The plate spans -ext to -ext+0.25 below the press; with press y 64 and ext 1.0, mid is
		// 63 and under is 62.
		int mid = (int) Math.floor(press.method_10264() - ext + 0.125f);
		int under = (int) Math.floor(press.method_10264() - ext - 0.01f);
		int block = 0, sky = 0;
		class_2338.class_2339 p = new class_2338.class_2339();
		// The 2-block plate, centred on the press, overhangs into all eight neighbours, so sample
		// a 3×3 area.
		for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
			p.method_10103(press.method_10263() + dx, mid, press.method_10260() + dz);
			block = Math.max(block, level.method_8314(class_1944.field_9282, p));
			sky = Math.max(sky, level.method_8314(class_1944.field_9284, p));
			p.method_33098(under);
			block = Math.max(block, level.method_8314(class_1944.field_9282, p));
			sky = Math.max(sky, level.method_8314(class_1944.field_9284, p));
		}
		// Block and sky light are maximised separately, so the result can mix values from
		// different cells.
		return class_765.method_23687(block, sky);
	}

	@Override
	public void method_3569(PressBlockEntity be, float partialTicks, class_4587 poseStack,
					   class_4597 buffers, int packedLight, int packedOverlay) {
		Function<class_2960, class_1058> atlas = class_310.method_1551().method_1549(class_1059.field_5275);
		class_1058 plate = atlas.apply(PLATE);
		class_1058 rod = atlas.apply(ROD);
		float e = ext(be, partialTicks);
		int light = plateLight(be.method_10997(), be.method_11016(), e);

		class_4587.class_4665 pose = poseStack.method_23760();
		class_4588 buffer = buffers.getBuffer(TYPE);
		float h = PressBlockEntity.PLATE_HALF, t = PressBlockEntity.PLATE_T;
		float y0 = -e - 0.002f, y1 = y0 + t;
		// texSize 2 makes one sprite span the plate's 2-block width; its 0.25 thickness shows an
		// eighth of it.
		box(pose, buffer, plate, 0.5f - h, y0, 0.5f - h, 0.5f + h, y1, 0.5f + h, 2f, light);
		// Rod only once the plate's top has dropped below the press.
		if (y1 < 0.02f) box(pose, buffer, rod, 0.5f - 0.1875f, y1, 0.5f - 0.1875f, 0.5f + 0.1875f, 0.02f, 0.5f + 0.1875f, 2f, light);
	}

	/** One axis-aligned box, all six faces; {@code texSize} is the length one
	 *  full sprite spans. */
	static void box(class_4587.class_4665 pose, class_4588 b, class_1058 s,
					float x0, float y0, float z0, float x1, float y1, float z1, float texSize, int light) {
		// Fractions of the sprite each face covers; a 2-block edge at texSize 2 covers 1.
		float fx = (x1 - x0) / texSize, fy = (y1 - y0) / texSize, fz = (z1 - z0) / texSize;
		// bottom, top
		quad(pose, b, s, light, 0, -1, 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, fx, fz);
		quad(pose, b, s, light, 0, 1, 0, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, fz, fx);
		// north (-z), south (+z): u along width, v along height
		quad(pose, b, s, light, 0, 0, -1, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, fx, fy);
		quad(pose, b, s, light, 0, 0, 1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, fx, fy);
		// west (-x), east (+x): u along depth, v along height
		quad(pose, b, s, light, -1, 0, 0, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, fz, fy);
		quad(pose, b, s, light, 1, 0, 0, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, fz, fy);
	}

	/**
	 * One quad spanning the fractions {@code fu},{@code fv} of the sprite
	 * (capped at the full sprite); v is measured up from the sprite's bottom.
	 */
	private static void quad(class_4587.class_4665 pose, class_4588 b, class_1058 s, int light,
							 float nx, float ny, float nz, float ax, float ay, float az,
							 float bx, float by, float bz, float cx, float cy, float cz,
							 float dx, float dy, float dz, float fu, float fv) {
		// Longer faces are stretched, not tiled: the cap keeps UVs inside this sprite on the
		// shared atlas.
		fu = Math.min(fu, 1f);
		fv = Math.min(fv, 1f);
		float u0 = s.method_4580(0.f), u1 = s.method_4580(fu);
		// Sprite v grows downward, so a face covers the bottom fv of the sprite.
		float v0 = s.method_4570(1f - fv), v1 = s.method_4570(1f);
		vertex(pose, b, ax, ay, az, u0, v1, nx, ny, nz, light);
		vertex(pose, b, bx, by, bz, u1, v1, nx, ny, nz, light);
		vertex(pose, b, cx, cy, cz, u1, v0, nx, ny, nz, light);
		vertex(pose, b, dx, dy, dz, u0, v0, nx, ny, nz, light);
	}

	private static void vertex(class_4587.class_4665 pose, class_4588 b, float x, float y, float z,
							   float u, float v, float nx, float ny, float nz, int light) {
		b.method_56824(pose, x, y, z).method_1336(255, 255, 255, 255).method_22913(u, v)
			.method_22922(class_4608.field_21444).method_60803(light).method_60831(pose, nx, ny, nz);
	}

	@Override
	public boolean method_3563(PressBlockEntity be) {
		// The plate and rod hang below the block, so drawing must not be limited to the block's
		// own bounds.
		return true;
	}

	@Override
	public int method_33893() {
		return 96;
	}
}
