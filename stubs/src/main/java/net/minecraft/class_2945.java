// Stand-in for net.minecraft.entity.data.DataTracker (Minecraft 1.21.1), written for this project.
package net.minecraft;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class class_2945 {
    private static final Map<Class<?>, Integer> COUNTS = new HashMap<>();
    private final Object[] values;

    private class_2945(Object[] values) { this.values = values; }

    /** Ids continue the count of the owner's superclasses, as in the game. */
    public static synchronized <T> class_2940<T> method_12791(Class<? extends class_1297> owner, class_2941<T> handler) {
        int id = 0;
        for (Class<?> c = owner; c != null && id == 0; c = c.getSuperclass()) id = COUNTS.getOrDefault(c, 0);
        COUNTS.put(owner, id + 1);
        return new class_2940<>(id, handler);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> data) { return (T) values[data.id()]; }

    public <T> void method_12778(class_2940<T> data, T value) { values[data.id()] = value; }

    public Object[] values() { return values.clone(); }

    /** The host's sync: the values sent from the server's copy of the entity. */
    public void load(Object[] from) { System.arraycopy(from, 0, values, 0, Math.min(from.length, values.length)); }

    /** Stand-in for DataTracker.Builder. */
    public static final class class_9222 {
        private Object[] values = new Object[0];

        public <T> class_9222 method_56912(class_2940<T> data, T value) {
            if (values.length <= data.id()) values = Arrays.copyOf(values, data.id() + 1);
            values[data.id()] = value;
            return this;
        }

        class_2945 build() { return new class_2945(values); }
    }
}
