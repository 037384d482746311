// Stand-in for net.minecraft.block.Blocks (Minecraft 1.21.1), written for this project: the blocks the
// mod names, plus a few plain ones for the host's runs, each with its hardness, sound group, tags,
// shape and render layer.
package net.minecraft;

import java.util.List;

public final class class_2246 {
    private class_2246() {}

    static void bootstrap() {
    }

    /**
     * Blast resistance is set equal to hardness, whereas many game blocks differ, such as stone at
     * hardness 1.5 with resistance 6, or obsidian at 50 with 1200.
     */
    private static class_4970.class_2251 s(float hardness, class_2498 sounds) {
        return class_4970.class_2251.method_9637().method_9629(hardness, hardness).method_9626(sounds);
    }

    private static class_2248 reg(String path, class_4970.class_2251 settings) {
        return reg(path, new class_2248(settings));
    }

    private static class_2248 reg(String path, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(path), block);
    }

    @SafeVarargs
    private static class_2248 tagged(class_2248 block, class_6862<class_2248>... tags) {
        for (class_6862<class_2248> t : tags) t.add(block);
        return block;
    }

    public static final class_2248 field_10124 = reg("air", s(0, class_2498.STONE).air());
    public static final class_2248 field_10340 = reg("stone", s(1.5f, class_2498.STONE));
    public static final class_2248 field_10445 = reg("cobblestone", s(2, class_2498.STONE));
    /**
     * Deepslate and cobbled deepslate take the stone sound group here; the game gives them its
     * deepslate group.
     */
    public static final class_2248 field_28888 = reg("deepslate", s(3, class_2498.STONE));
    public static final class_2248 field_29031 = reg("cobbled_deepslate", s(3.5f, class_2498.STONE));
    public static final class_2248 DIRT = tagged(reg("dirt", s(0.5f, class_2498.GRAVEL)), class_3481.field_29822);
    public static final class_2248 SAND = tagged(reg("sand", s(0.5f, class_2498.SAND)), class_3481.field_15466);
    public static final class_2248 WHITE_WOOL = tagged(reg("white_wool", s(0.8f, class_2498.field_11543)), class_3481.field_15481);
    public static final class_2248 GLASS = reg("glass", s(0.3f, class_2498.field_11537).layer("cutout"));
    public static final class_2248 field_10008 = reg("moving_piston", s(-1, class_2498.STONE).shape(class_265.EMPTY));
    /** Still water: no shape, and a fluid state that is not empty. */
    public static final class_2248 WATER = reg("water", s(100, class_2498.STONE).shape(class_265.EMPTY).fluid(class_3610.WATER));
    /** A bottom slab: the lower half of the block. */
    public static final class_2248 STONE_SLAB = reg("stone_slab",
            s(2, class_2498.STONE).shape(new class_265(List.of(new class_238(0, 0, 0, 1, 0.5, 1)))));
    public static final class_2248 field_10030 = reg("slime_block", s(0, class_2498.SLIME).layer("translucent"));
    public static final class_2248 field_21211 = reg("honey_block", s(0, class_2498.HONEY).layer("translucent"));
    public static final class_2248 field_10085 = reg("iron_block", s(5, class_2498.field_11533));
    public static final class_2248 field_10205 = reg("gold_block", s(3, class_2498.field_11533));
    public static final class_2248 field_22108 = reg("netherite_block", s(50, class_2498.field_22150));
    /**
     * TNT here, and below it the dirt path, hay and dried kelp blocks, use the gravel group where
     * the game uses the grass group.
     */
    public static final class_2248 field_10375 = reg("tnt", s(0, class_2498.GRAVEL));
    public static final class_2248 field_10460 = reg("clay", s(0.6f, class_2498.GRAVEL));
    public static final class_2248 field_37576 = reg("mud", s(0.5f, class_2498.GRAVEL));
    public static final class_2248 field_37556 = reg("packed_mud", s(1, class_2498.GRAVEL));
    public static final class_2248 field_37547 = reg("muddy_mangrove_roots", s(0.7f, class_2498.GRAVEL));
    public static final class_2248 field_10362 = reg("farmland", s(0.6f, class_2498.GRAVEL));
    public static final class_2248 field_10194 = reg("dirt_path", s(0.65f, class_2498.GRAVEL));
    public static final class_2248 field_10255 = reg("gravel", s(0.6f, class_2498.GRAVEL));
    public static final class_2248 field_43227 = reg("suspicious_gravel", s(0.25f, class_2498.GRAVEL));
    /**
     * Soul sand and soul soil, and below them the snow block and powder snow, take the sand group
     * here, while each has its own sound group in the game.
     */
    public static final class_2248 field_10114 = reg("soul_sand", s(0.5f, class_2498.SAND));
    public static final class_2248 field_22090 = reg("soul_soil", s(0.5f, class_2498.SAND));
    public static final class_2248 field_10491 = reg("snow_block", s(0.2f, class_2498.SAND));
    public static final class_2248 field_27879 = reg("powder_snow", s(0.25f, class_2498.SAND));
    public static final class_2248 field_10258 = reg("sponge", s(0.6f, class_2498.field_45970));
    public static final class_2248 field_10562 = reg("wet_sponge", s(0.6f, class_2498.field_45971));
    public static final class_2248 field_10359 = reg("hay_block", s(0.5f, class_2498.GRAVEL));
    public static final class_2248 field_28681 = reg("moss_block", s(0.1f, class_2498.field_28697));
    public static final class_2248 field_22422 = reg("nether_wart_block", s(1, class_2498.field_11543));
    public static final class_2248 field_10342 = reg("dried_kelp_block", s(0.5f, class_2498.GRAVEL));
    public static final class_2248 field_10556 = reg("brown_mushroom_block", s(0.2f, class_2498.field_11547));
    public static final class_2248 field_10240 = reg("red_mushroom_block", s(0.2f, class_2498.field_11547));
    public static final class_2248 field_10580 = reg("mushroom_stem", s(0.2f, class_2498.field_11547));
    public static final class_2248 field_37568 = reg("mangrove_roots", s(0.7f, class_2498.field_11547));
    public static final class_2248 field_10201 = reg("diamond_block", s(5, class_2498.field_11533));
    public static final class_2248 field_10234 = reg("emerald_block", s(5, class_2498.field_11533));
    public static final class_2248 field_10441 = reg("lapis_block", s(3, class_2498.STONE));
    /** The redstone block powers its six neighbours. */
    public static final class_2248 field_10002 = reg("redstone_block", s(5, class_2498.field_11533));
    public static final class_2248 field_10381 = reg("coal_block", s(5, class_2498.STONE));
    public static final class_2248 field_10295 = reg("ice", s(0.5f, class_2498.field_11537).layer("translucent"));
    public static final class_2248 field_10225 = reg("packed_ice", s(0.5f, class_2498.field_11537));
    public static final class_2248 field_10384 = reg("blue_ice", s(2.8f, class_2498.field_11537));
    public static final class_2248 field_27159 = reg("amethyst_block", s(1.5f, class_2498.AMETHYST));
    public static final class_2248 field_27160 = reg("budding_amethyst", s(1.5f, class_2498.AMETHYST));
    public static final class_2248 field_10171 = reg("glowstone", s(0.3f, class_2498.field_11537));
    public static final class_2248 field_10174 = reg("sea_lantern", s(0.3f, class_2498.field_11537));
    public static final class_2248 field_10153 = reg("quartz_block", s(0.8f, class_2498.STONE));
    public static final class_2248 field_10540 = reg("obsidian", s(50, class_2498.STONE));
    public static final class_2248 field_22423 = reg("crying_obsidian", s(50, class_2498.STONE));
    public static final class_2248 field_38420 = reg("reinforced_deepslate", s(55, class_2498.STONE));
}
