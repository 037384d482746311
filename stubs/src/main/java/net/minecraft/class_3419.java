// Stand-in for net.minecraft.sound.SoundCategory (Minecraft 1.21.1), written for this project.
package net.minecraft;

public enum class_3419 { field_15245 }
