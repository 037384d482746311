// Stand-in for net.minecraft.client.sound.TickableSoundInstance (Minecraft 1.21.1), written for this project.
package net.minecraft;

public interface class_1117 extends class_1113 {
    boolean method_4793();

    void method_16896();
}
