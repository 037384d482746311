// Stand-in for net.minecraft.command.CommandRegistryAccess (Minecraft 1.21.1), written for this project.
package net.minecraft;

public interface class_7157 {
}
