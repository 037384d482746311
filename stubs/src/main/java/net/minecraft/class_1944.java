// Stand-in for net.minecraft.world.LightType (Minecraft 1.21.1), written for this project.
package net.minecraft;

public enum class_1944 { field_9284, field_9282 }
