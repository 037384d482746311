// Stand-in for net.minecraft.client.network.ClientPlayNetworkHandler (Minecraft 1.21.1), written for this project.
package net.minecraft;

public class class_634 {
}
