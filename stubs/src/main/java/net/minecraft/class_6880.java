// Stand-in for net.minecraft.registry.entry.RegistryEntry (Minecraft 1.21.1), written for this project.
package net.minecraft;

public interface class_6880<T> {
    /** value() */
    T comp_349();
}
