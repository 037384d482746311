// Stand-in for net.minecraft.network.codec.ValueFirstEncoder (Minecraft 1.21.1), written for this project.
package net.minecraft;

@FunctionalInterface
public interface class_9142<B, V> {
    void encode(B buf, V value);
}
