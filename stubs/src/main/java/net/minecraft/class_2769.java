// Stand-in for net.minecraft.state.property.Property (Minecraft 1.21.1), written for this project.
package net.minecraft;

import java.util.List;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected class_2769(String name, List<T> values) { this.name = name; this.values = values; }

    public String name() { return name; }

    public List<T> values() { return values; }

    /**
     * Returns the value itself; the game's parse returns an Optional that is empty for text it
     * cannot read.
     */
    public abstract T parse(String text);
}
