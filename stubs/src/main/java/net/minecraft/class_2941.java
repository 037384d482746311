// Stand-in for net.minecraft.entity.data.TrackedDataHandler (Minecraft 1.21.1), written for this project.
package net.minecraft;

public interface class_2941<T> {
}
