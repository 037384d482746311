// Stand-in for net.minecraft.block.BlockRenderType (Minecraft 1.21.1), written for this project.
package net.minecraft;

public enum class_2464 { INVISIBLE, field_11458 }
