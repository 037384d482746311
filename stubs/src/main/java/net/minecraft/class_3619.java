// Stand-in for net.minecraft.block.piston.PistonBehavior (Minecraft 1.21.1), written for this project.
package net.minecraft;

public enum class_3619 { NORMAL, field_15972 }
