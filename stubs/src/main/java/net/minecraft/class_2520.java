// Stand-in for net.minecraft.nbt.NbtElement (Minecraft 1.21.1), written for this project.
// Types: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 byte[], 8 string, 9 list, 10 compound, 11 int[], 12 long[].
package net.minecraft;

public interface class_2520 {
    byte getType();

    /** A leaf value: a number, a string or an array, with its type id. */
    record Value(byte type, Object value) implements class_2520 {
        @Override public byte getType() { return type; }
    }
}
