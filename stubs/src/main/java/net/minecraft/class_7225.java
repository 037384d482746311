// Stand-in for net.minecraft.registry.RegistryWrapper (Minecraft 1.21.1), written for this project.
package net.minecraft;

public interface class_7225 {
    /** Stand-in for RegistryWrapper.WrapperLookup. */
    interface class_7874 {
    }

    /** Stand-in for RegistryWrapper.Impl: looks entries up by id. */
    interface class_7226<T> extends class_7871<T> {
    }
}
