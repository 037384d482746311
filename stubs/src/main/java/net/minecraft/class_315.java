// Stand-in for net.minecraft.client.option.GameOptions (Minecraft 1.21.1), written for this project.
package net.minecraft;

public class class_315 {
}
