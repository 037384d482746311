// Stand-in for net.minecraft.client.sound.SoundInstance (Minecraft 1.21.1), written for this project.
package net.minecraft;

public interface class_1113 {
    static class_5819 method_43221() { return class_5819.method_43049(System.nanoTime()); }

    default boolean method_4785() { return false; }
}
