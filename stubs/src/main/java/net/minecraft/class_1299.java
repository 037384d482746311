// Stand-in for net.minecraft.entity.EntityType (Minecraft 1.21.1), written for this project.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    final class_4049<T> factory;
    final float width, height;
    /** In chunks, as the game counts it. */
    public final int trackingRange;
    final int trackingInterval;
    final boolean fireImmune;

    private class_1299(class_1300<T> b) {
        factory = b.factory;
        width = b.width;
        height = b.height;
        trackingRange = b.trackingRange;
        trackingInterval = b.trackingInterval;
        fireImmune = b.fireImmune;
    }

    public T method_5883(class_1937 world) { return factory.create(this, world); }

    public static final class_1299<class_1541> TNT = class_2378.method_10230(class_7923.field_41177, class_2960.method_60656("tnt"),
            class_1300.<class_1541>method_5903(class_1541::new, class_1311.field_17715).method_17687(0.98f, 0.98f).method_27299(10).method_5905("tnt"));
    public static final class_1299<class_3222> PLAYER = class_2378.method_10230(class_7923.field_41177, class_2960.method_60656("player"),
            class_1300.<class_3222>method_5903((t, w) -> new class_3222((class_3218) w), class_1311.field_17715).method_17687(0.6f, 1.8f).method_5905("player"));

    /** Stand-in for EntityType.EntityFactory. */
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    /** Stand-in for EntityType.Builder. */
    public static final class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private float width = 0.6f, height = 1.8f;
        private int trackingRange = 5, trackingInterval = 3;
        private boolean fireImmune;

        private class_1300(class_4049<T> factory) { this.factory = factory; }

        /**
         * The spawn group is dropped here; the game's builder keeps it for the type.
         */
        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 group) {
            return new class_1300<>(factory);
        }

        public class_1300<T> method_19947() { fireImmune = true; return this; }
        public class_1300<T> method_17687(float width, float height) { this.width = width; this.height = height; return this; }
        public class_1300<T> method_27299(int range) { trackingRange = range; return this; }
        public class_1300<T> method_27300(int interval) { trackingInterval = interval; return this; }
        /**
         * The id is ignored here; the game's build uses it to find the entity's data-fixer type.
         */
        public class_1299<T> method_5905(String id) { return new class_1299<>(this); }
    }
}
