// Stand-in for net.minecraft.entity.SpawnGroup (Minecraft 1.21.1), written for this project.
package net.minecraft;

public enum class_1311 { field_17715 }
