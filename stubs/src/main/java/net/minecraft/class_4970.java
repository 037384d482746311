// Stand-in for net.minecraft.block.AbstractBlock (Minecraft 1.21.1), written for this project.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

public abstract class class_4970 {
    final class_2251 settings;

    protected class_4970(class_2251 settings) { this.settings = settings; }

    protected abstract MapCodec<? extends class_2248> method_53969();

    public static <B extends class_2248> MapCodec<B> method_54094(Function<class_2251, B> factory) {
        return new MapCodec<>(factory);
    }

    protected class_2464 method_9604(class_2680 state) {
        return settings.air ? class_2464.INVISIBLE : class_2464.field_11458;
    }

    protected void method_9612(class_2680 state, class_1937 world, class_2338 pos, class_2248 sourceBlock,
                               class_2338 sourcePos, boolean notify) {
    }

    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.PASS;
    }

    public abstract class_1792 method_8389();

    /** Stand-in for AbstractBlock.Settings: the facts the game keeps about a block. */
    public static class class_2251 {
        float hardness, resistance;
        class_2498 sounds = class_2498.STONE;
        class_265 shape = class_265.FULL;
        class_3610 fluid = class_3610.EMPTY;
        boolean collidable = true, air, requiresTool;
        String layer = "solid";
        /**
         * Left null here, while the game defaults the map color to clear.
         */
        class_3620 mapColor;
        class_3619 pistonBehavior = class_3619.NORMAL;

        public static class_2251 method_9637() { return new class_2251(); }

        public class_2251 method_31710(class_3620 color) { mapColor = color; return this; }
        public class_2251 method_29292() { requiresTool = true; return this; }
        public class_2251 method_9629(float hardness, float resistance) { this.hardness = hardness; this.resistance = resistance; return this; }
        public class_2251 method_9626(class_2498 group) { sounds = group; return this; }
        public class_2251 method_50012(class_3619 behavior) { pistonBehavior = behavior; return this; }
        /**
         * The game's air() only marks the block as air, but this one also empties the shape and
         * turns off collision.
         */
        public class_2251 air() { air = true; shape = class_265.EMPTY; collidable = false; return this; }
        public class_2251 shape(class_265 s) { shape = s; return this; }
        public class_2251 layer(String name) { layer = name; return this; }
        public class_2251 fluid(class_3610 f) { fluid = f; return this; }

        public String layer() { return layer; }
    }
}
