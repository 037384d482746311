/*
 * Carries one crush body's state over the network: an id, an integer origin, flag bits, two layout
 * bytes and two short arrays of positions packed as fixed point. write and read must keep the same
 * field order. Both arrays use the same length-prefixed short encoding, and read rejects any
 * length above three shorts per particle of MAX_PARTICLES.
 */
package garvetia;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Quantized particle state of a single crush body. */
public record BodyStatePayload(int id, int ox, int oy, int oz, byte flags, byte perAxis,
		byte cellsPerBlock, short[] pos, short[] rest) implements class_8710 {
	public static final class_8710.class_9154<BodyStatePayload> TYPE =
			new class_8710.class_9154<>(class_2960.method_60655("garvetia", "body_state"));
	public static final class_9139<class_9129, BodyStatePayload> CODEC =
			class_9139.method_56437(BodyStatePayload::write, BodyStatePayload::read);

	/**
	 * Distinct bit values, so both can be set in flags at once.
	 */
	public static final byte FLAG_SLEEPING = 1;
	public static final byte FLAG_FULL = 2;
	public static final float SCALE = 256f;

	/**
	 * Fixed point with 1/256 resolution: 1.5 becomes 384, and values beyond about plus or minus
	 * 128 saturate, so 200 gives 32767.
	 */
	public static short quantize(float v) {
		return (short) Math.clamp(Math.round(v * SCALE), Short.MIN_VALUE, Short.MAX_VALUE);
	}

	private static void write(class_9129 buf, BodyStatePayload p) {
		buf.method_10804(p.id);
		buf.method_53002(p.ox);
		buf.method_53002(p.oy);
		buf.method_53002(p.oz);
		buf.method_52997(p.flags);
		buf.method_52997(p.perAxis);
		buf.method_52997(p.cellsPerBlock);
		writeShorts(buf, p.pos);
		writeShorts(buf, p.rest);
	}

	private static BodyStatePayload read(class_9129 buf) {
		int id = buf.method_10816();
		int ox = buf.readInt();
		int oy = buf.readInt();
		int oz = buf.readInt();
		byte flags = buf.readByte();
		byte per = buf.readByte();
		byte cpb = buf.readByte();
		return new BodyStatePayload(id, ox, oy, oz, flags, per, cpb, readShorts(buf), readShorts(buf));
	}

	private static void writeShorts(class_9129 buf, short[] values) {
		// The count goes ahead of the values so readShorts knows how many shorts follow.
		buf.method_10804(values.length);
		for (short v : values) buf.method_52998(v);
	}

	static final int MAX_PARTICLES = 150_000;

	private static short[] readShorts(class_9129 buf) {
		int n = buf.method_10816();
		// The count is checked before allocating, so a bad count cannot force an array larger than
		// 450000 shorts.
		if (n < 0 || n > MAX_PARTICLES * 3) throw new IllegalArgumentException("bad body payload length " + n);
		short[] values = new short[n];
		for (int i = 0; i < n; i++) values[i] = buf.readShort();
		return values;
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}
}
