// Stand-in for net.minecraft.sound.BlockSoundGroup (Minecraft 1.21.1), written for this project.
package net.minecraft;

/**
 * Only break and hit sounds are kept; the game's groups also carry volume, pitch, and step, place
 * and fall sounds.
 */
public final class class_2498 {
    private final class_3414 breakSound, hitSound;

    private class_2498(String name) {
        breakSound = class_3417.of("block." + name + ".break");
        hitSound = class_3417.of("block." + name + ".hit");
    }

    public class_3414 method_10595() { return breakSound; }
    public class_3414 method_10596() { return hitSound; }

    public static final class_2498 STONE = new class_2498("stone");
    public static final class_2498 GRAVEL = new class_2498("gravel");
    public static final class_2498 SAND = new class_2498("sand");
    public static final class_2498 SLIME = new class_2498("slime_block");
    public static final class_2498 HONEY = new class_2498("honey_block");
    public static final class_2498 AMETHYST = new class_2498("amethyst_block");
    public static final class_2498 field_11531 = new class_2498("anvil");
    public static final class_2498 field_11533 = new class_2498("metal");
    public static final class_2498 field_11537 = new class_2498("glass");
    public static final class_2498 field_11543 = new class_2498("wool");
    public static final class_2498 field_11547 = new class_2498("wood");
    public static final class_2498 field_22150 = new class_2498("netherite_block");
    public static final class_2498 field_22152 = new class_2498("stem");
    public static final class_2498 field_23265 = new class_2498("lodestone");
    public static final class_2498 field_27204 = new class_2498("copper");
    public static final class_2498 field_28697 = new class_2498("moss");
    public static final class_2498 field_40314 = new class_2498("bamboo_wood");
    public static final class_2498 field_40315 = new class_2498("nether_wood");
    public static final class_2498 field_42766 = new class_2498("cherry_wood");
    public static final class_2498 field_45970 = new class_2498("sponge");
    public static final class_2498 field_45971 = new class_2498("wet_sponge");
    public static final class_2498 field_49834 = new class_2498("heavy_core");
}
