/*
 * Reads typed values from a compound tag. Each getter first checks the stored tag's type id, so a
 * missing key or a tag of the wrong type gives the caller's default, an empty Optional or a new
 * list instead of a read of the wrong type. All numeric getters share the "any number" id, so any
 * numeric tag passes their check. The class holds no state and cannot be instantiated.
 */
package garvetia;

import java.util.Optional;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;

/**
 * Typed NBT accessors that fall back to a default or an empty value when the key
 * is missing or holds another tag type. Type ids: 99 any number, 8 string,
 * 7 byte array, 11 int array, 12 long array.
 */
public final class Nbt {

    private Nbt() {
    }

    public static int getIntOr(class_2487 nbt, String key, int def) {
        return nbt.method_10573(key, 99) ? nbt.method_10550(key) : def;
    }

    public static long getLongOr(class_2487 nbt, String key, long def) {
        return nbt.method_10573(key, 99) ? nbt.method_10537(key) : def;
    }

    public static double getDoubleOr(class_2487 nbt, String key, double def) {
        return nbt.method_10573(key, 99) ? nbt.method_10574(key) : def;
    }

    public static float getFloatOr(class_2487 nbt, String key, float def) {
        return nbt.method_10573(key, 99) ? nbt.method_10583(key) : def;
    }

    public static boolean getBooleanOr(class_2487 nbt, String key, boolean def) {
        return nbt.method_10573(key, 99) ? nbt.method_10577(key) : def;
    }

    public static String getStringOr(class_2487 nbt, String key, String def) {
        return nbt.method_10573(key, 8) ? nbt.method_10558(key) : def;
    }

    /**
     * Unlike the getters above, the two compound readers make no type check of their own and pass
     * the call straight through.
     */
    public static class_2487 getCompoundOrEmpty(class_2487 nbt, String key) {
        return nbt.method_10562(key);
    }

    public static class_2487 getCompoundOrEmpty(class_2499 list, int index) {
        return list.method_10602(index);
    }

    /** Always a usable list. */
    public static class_2499 getListOrEmpty(class_2487 nbt, String key) {
        // A missing key gives null, which fails the instanceof test just as a non-list tag does.
        // In both cases a new list is returned that is not attached to nbt, so anything added to
        // it is not stored.
        class_2520 value = nbt.method_10580(key);
        return value instanceof class_2499 list ? list : new class_2499();
    }

    /**
     * The three array readers and getString return an empty Optional unless the tag has exactly
     * the requested type id.
     */
    public static Optional<int[]> getIntArray(class_2487 nbt, String key) {
        return nbt.method_10573(key, 11) ? Optional.of(nbt.method_10561(key)) : Optional.empty();
    }

    public static Optional<long[]> getLongArray(class_2487 nbt, String key) {
        return nbt.method_10573(key, 12) ? Optional.of(nbt.method_10565(key)) : Optional.empty();
    }

    public static Optional<byte[]> getByteArray(class_2487 nbt, String key) {
        return nbt.method_10573(key, 7) ? Optional.of(nbt.method_10547(key)) : Optional.empty();
    }

    public static Optional<String> getString(class_2487 nbt, String key) {
        return nbt.method_10573(key, 8) ? Optional.of(nbt.method_10558(key)) : Optional.empty();
    }
}
