// Stand-in for net.minecraft.network.packet.Packet (Minecraft 1.21.1), written for this project.
package net.minecraft;

public interface class_2596<T> {
}
