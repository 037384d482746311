// Stand-in for net.minecraft.nbt.NbtCompound (Minecraft 1.21.1), written for this project.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 implements class_2520 {
    private final Map<String, class_2520> values = new LinkedHashMap<>();

    @Override public byte getType() { return 10; }

    public class_2520 method_10566(String key, class_2520 value) { return values.put(key, value); }
    public class_2520 method_10580(String key) { return values.get(key); }

    private void put(String key, int type, Object v) { values.put(key, new Value((byte) type, v)); }
    public void method_10556(String key, boolean v) { put(key, 1, (byte) (v ? 1 : 0)); }
    public void method_10569(String key, int v) { put(key, 3, v); }
    public void method_10548(String key, float v) { put(key, 5, v); }
    public void putDouble(String key, double v) { put(key, 6, v); }
    public void method_10582(String key, String v) { put(key, 8, v); }
    public void method_10539(String key, int[] v) { put(key, 11, v); }

    /** contains(key, type): 99 matches any number. */
    public boolean method_10573(String key, int type) {
        class_2520 e = values.get(key);
        if (e == null) return false;
        return e.getType() == type || type == 99 && e.getType() >= 1 && e.getType() <= 6;
    }

    private Number num(String key) {
        return values.get(key) instanceof Value v && v.value() instanceof Number n ? n : 0;
    }
    public int method_10550(String key) { return num(key).intValue(); }
    public long method_10537(String key) { return num(key).longValue(); }
    public float method_10583(String key) { return num(key).floatValue(); }
    public double method_10574(String key) { return num(key).doubleValue(); }
    public boolean method_10577(String key) { return num(key).byteValue() != 0; }

    private Object raw(String key, int type) {
        return values.get(key) instanceof Value v && v.type() == type ? v.value() : null;
    }
    public String method_10558(String key) { return raw(key, 8) instanceof String s ? s : ""; }
    public byte[] method_10547(String key) { return raw(key, 7) instanceof byte[] a ? a : new byte[0]; }
    public int[] method_10561(String key) { return raw(key, 11) instanceof int[] a ? a : new int[0]; }
    public long[] method_10565(String key) { return raw(key, 12) instanceof long[] a ? a : new long[0]; }

    public class_2487 method_10562(String key) {
        return values.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /**
     * Prints Java map syntax in insertion order, whereas the game prints SNBT text such as {a:1b}.
     */
    @Override public String toString() { return values.toString(); }
}
