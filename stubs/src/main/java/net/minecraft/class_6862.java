// Stand-in for net.minecraft.registry.tag.TagKey (Minecraft 1.21.1), written for this project.
// Membership is held on the tag itself, filled where the stand-in's blocks and damage types are made.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class class_6862<T> {
    private final class_2960 id;
    private final Set<T> members = Collections.newSetFromMap(new IdentityHashMap<>());

    public class_6862(class_2960 id) { this.id = id; }

    public void add(T value) { members.add(value); }

    public boolean contains(T value) { return members.contains(value); }

    @Override public String toString() { return "#" + id; }
}
