// Stand-in for net.minecraft.registry.RegistryEntryLookup (Minecraft 1.21.1), written for this project.
package net.minecraft;

import java.util.Optional;

public interface class_7871<T> {
    Optional<T> lookup(class_2960 id);
}
