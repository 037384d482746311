// Stand-in for net.minecraft.network.listener.ClientPlayPacketListener (Minecraft 1.21.1), written for this project.
package net.minecraft;

public interface class_2602 {
}
