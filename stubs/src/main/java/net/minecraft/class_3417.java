// Stand-in for net.minecraft.sound.SoundEvents (Minecraft 1.21.1), written for this project.
package net.minecraft;

public final class class_3417 {
    private class_3417() {}

    static class_3414 of(String path) { return class_3414.method_47908(class_2960.method_60656(path)); }

    public static final class_3414 field_15079 = of("entity.tnt.primed");
    /**
     * Each value() call builds a new, unregistered sound event here, whereas the game's entry
     * holds one registered instance.
     */
    public static final class_6880<class_3414> field_15152 = () -> of("entity.generic.explode");
    public static final class_3414 field_15226 = of("block.wool.break");
    public static final class_3414 field_14737 = of("block.sponge.absorb");
    public static final class_3414 field_15095 = of("block.slime_block.step");
}
