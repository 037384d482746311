// Stand-in for net.minecraft.util.ActionResult (Minecraft 1.21.1), written for this project.
package net.minecraft;

public enum class_1269 { field_5812, PASS }
