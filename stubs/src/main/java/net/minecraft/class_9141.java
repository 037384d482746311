// Stand-in for net.minecraft.network.codec.PacketDecoder (Minecraft 1.21.1), written for this project.
package net.minecraft;

@FunctionalInterface
public interface class_9141<B, V> {
    V decode(B buf);
}
