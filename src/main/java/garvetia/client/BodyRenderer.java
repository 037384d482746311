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

import garvetia.CrushBody;
import garvetia.GarvetiaMod;

/**
 * Renders body entities from the client mirror: the closed solid surface mesh by default, or a
 * translucent gel shell when the material says so. Cells are drawn relative to the
 * {@code ox/oy/oz} origin carried in the state packets.
 */
public class BodyRenderer extends class_897<CrushBody> {
	static final class_2960 SLIME = GarvetiaMod.id("textures/entity/slime_gel.png");
	static final class_2960 HONEY = GarvetiaMod.id("textures/entity/honey_gel.png");

	public BodyRenderer(class_5617.class_5618 ctx) {
		super(ctx);
		field_4673 = 0f;
	}

	@Override
	public class_2960 method_3931(CrushBody entity) {
		return class_1059.field_5275;
	}

	@Override
	public boolean method_3933(CrushBody entity, class_4604 frustum, double camX, double camY, double camZ) {
		// Culls against the deformed bounds, so cells outside the entity box still draw.
		return frustum.method_23093(BodyClient.cullBox(entity));
	}

	@Override
	public void method_3936(CrushBody entity, float yaw, float partialTicks, class_4587 poseStack, class_4597 buffers,
							int packedLight) {
		BodyClient.Data d = BodyClient.data(entity);
		if (d == null) return;
		// poseStack arrives at the INTERPOLATED entity position, not entity.pos().
		double ex = entity.field_6038 + (entity.method_23317() - entity.field_6038) * partialTicks;
		double ey = entity.field_5971 + (entity.method_23318() - entity.field_5971) * partialTicks;
		double ez = entity.field_5989 + (entity.method_23321() - entity.field_5989) * partialTicks;
		// Pushed only after the null check, so every push meets the pop below.
		poseStack.method_22903();
		// Cells render from the world origin carried in the packet.
		poseStack.method_22904(d.ox - ex, d.oy - ey, d.oz - ez);
		class_4587.class_4665 pose = poseStack.method_23760();
		if (BodyClient.isGel(entity)) {
			GelMesher.Mesh gm = BodyClient.gelMesh(entity, partialTicks);
			if (gm != null && gm.quads > 0) {
				class_1921 layer = class_1921.method_23580(entity.material().honey ? HONEY : SLIME);
				emitGel(pose, buffers.getBuffer(layer), gm);
			}
		} else {
			SolidMesher.Mesh sm = BodyClient.solidMesh(entity, partialTicks);
			if (sm != null && sm.quads > 0) {
				// Translucent source blocks render through a translucent layer; everything else
				// through the cutout one. Without faces, default to cutout.
				boolean translucent = d.faces != null && d.faces.translucent;
				class_1921 layer = translucent ? class_1921.method_23580(class_1059.field_5275) : class_1921.method_23576(class_1059.field_5275);
				emitSolid(pose, buffers.getBuffer(layer), sm);
			}
		}
		poseStack.method_22909();
	}

	private static void emitSolid(class_4587.class_4665 pose, class_4588 buffer, SolidMesher.Mesh m) {
		float[] v = m.v;
		int verts = m.quads * 4;
		for (int i = 0; i < verts; i++) {
			// Solid layout: position 0..2, normal 3..5, uv 6..7.
			int o = i * SolidMesher.Mesh.STRIDE;
			// -1 (untinted) unpacks to 255,255,255. Vertex alpha is always 255.
			int c = m.color[i]; // resolved tint, white for untinted
			buffer.method_56824(pose, v[o], v[o + 1], v[o + 2])
					.method_1336(c >> 16 & 0xff, c >> 8 & 0xff, c & 0xff, 255)
					.method_22913(v[o + 6], v[o + 7])
					.method_22922(class_4608.field_21444)
					.method_60803(m.light[i]) // per-vertex world light
					.method_60831(pose, v[o + 3], v[o + 4], v[o + 5]);
		}
	}

	private static void emitGel(class_4587.class_4665 pose, class_4588 buffer, GelMesher.Mesh m) {
		float[] v = m.v;
		int verts = m.quads * 4;
		for (int i = 0; i < verts; i++) {
			// Gel vertices are 9 floats wide; only offsets 0..7 are read here.
			int o = i * GelMesher.Mesh.STRIDE;
			buffer.method_56824(pose, v[o], v[o + 1], v[o + 2])
					.method_1336(255, 255, 255, 255)
					.method_22913(v[o + 6], v[o + 7])
					.method_22922(class_4608.field_21444)
					.method_60803(m.light[i])
					.method_60831(pose, v[o + 3], v[o + 4], v[o + 5]);
		}
	}
}
