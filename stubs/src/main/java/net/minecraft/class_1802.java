// Stand-in for net.minecraft.item.Items (Minecraft 1.21.1), written for this project. Every vanilla block
// of the stand-in gets its block item here.
package net.minecraft;

public final class class_1802 {
    private class_1802() {}

    private static class_1792 reg(String path) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(path), new class_1792(new class_1792.class_1793()));
    }

    private static class_1792 blockItem(String path) {
        return class_7923.field_41178.get(class_2960.method_60656(path));
    }

    public static final class_1792 field_8162 = reg("air");
    static {
        // Unlike the game, which lists each block item by hand and gives none to blocks such as
        // fire, every minecraft block but the two skipped gets one here.
        for (class_2248 b : class_7923.field_41175.entries())
            if (b != class_2246.field_10124 && b != class_2246.field_10008 && "minecraft".equals(class_7923.field_41175.getId(b).getNamespace()))
                class_2378.method_10230(class_7923.field_41178, class_7923.field_41175.getId(b), new class_1747(b, new class_1792.class_1793()));
    }

    public static final class_1792 field_8477 = reg("diamond");
    public static final class_1792 field_8687 = reg("emerald");
    public static final class_1792 field_8759 = reg("lapis_lazuli");
    public static final class_1792 field_8725 = reg("redstone");
    public static final class_1792 field_8713 = reg("coal");
    public static final class_1792 field_27063 = reg("amethyst_shard");
    public static final class_1792 field_8601 = reg("glowstone_dust");
    public static final class_1792 field_8434 = reg("prismarine_crystals");
    public static final class_1792 field_8155 = reg("quartz");
    public static final class_1792 field_8600 = reg("stick");
    public static final class_1792 field_8620 = reg("iron_ingot");
    public static final class_1792 field_20412 = blockItem("cobblestone");
    public static final class_1792 field_29025 = blockItem("cobbled_deepslate");
    public static final class_1792 field_8110 = blockItem("gravel");
    public static final class_1792 field_8535 = blockItem("sponge");
}
