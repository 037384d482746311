// Stand-in for net.minecraft.network.RegistryByteBuf (Minecraft 1.21.1), written for this project: a
// growable big-endian byte buffer with a read index. PacketByteBuf's members sit here.
package net.minecraft;

import java.util.Arrays;

public class class_9129 {
    private byte[] data;
    private int size, read;

    public class_9129() { data = new byte[64]; }

    public class_9129(byte[] bytes) { data = bytes.clone(); size = bytes.length; }

    public byte[] toByteArray() { return Arrays.copyOf(data, size); }

    private void put(int b) {
        if (size == data.length) data = Arrays.copyOf(data, size * 2);
        data[size++] = (byte) b;
    }

    public byte readByte() {
        if (read >= size) throw new IndexOutOfBoundsException("read past the end of the buffer (" + size + " bytes)");
        return data[read++];
    }

    public class_9129 method_52997(int v) { put(v); return this; }
    public class_9129 method_52998(int v) { put(v >> 8); put(v); return this; }
    public class_9129 method_53002(int v) { put(v >> 24); put(v >> 16); put(v >> 8); put(v); return this; }

    public short readShort() { return (short) ((readByte() & 0xff) << 8 | readByte() & 0xff); }
    public int readInt() { return (readShort() & 0xffff) << 16 | readShort() & 0xffff; }

    /** Seven bits a byte, the high bit set while more follow. */
    public class_9129 method_10804(int v) {
        while ((v & ~0x7F) != 0) { put(v & 0x7F | 0x80); v >>>= 7; }
        put(v);
        return this;
    }

    public int method_10816() {
        int v = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
        // The game throws a plain RuntimeException for an over-long VarInt, while this stub throws
        // IllegalArgumentException, a subclass of it.
        throw new IllegalArgumentException("VarInt too big");
    }
}
