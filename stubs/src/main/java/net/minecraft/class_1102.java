// Stand-in for net.minecraft.client.sound.AbstractSoundInstance (Minecraft 1.21.1), written for this project.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    protected final class_3414 sound;
    protected double field_5439, field_5450, field_5449;
    protected float field_5442 = 1.0f, field_5441 = 1.0f;
    protected boolean field_5446;
    protected int field_5451;

    /**
     * Drops category and random, which the game's class keeps.
     */
    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) { this.sound = sound; }

    public float getVolume() { return field_5442; }
}
