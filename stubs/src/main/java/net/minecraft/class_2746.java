// Stand-in for net.minecraft.state.property.BooleanProperty (Minecraft 1.21.1), written for this project.
package net.minecraft;

import java.util.List;

public class class_2746 extends class_2769<Boolean> {
    public class_2746(String name) { super(name, List.of(false, true)); }

    @Override public Boolean parse(String text) { return Boolean.parseBoolean(text); }
}
