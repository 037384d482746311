// Stand-in for net.minecraft.entity.data.TrackedData (Minecraft 1.21.1), written for this project.
package net.minecraft;

public record class_2940<T>(int id, class_2941<T> handler) {
}
