// Stand-in for net.minecraft.state.property.Properties (Minecraft 1.21.1), written for this project.
package net.minecraft;

public final class class_2741 {
    private class_2741() {}

    public static final class_2746 field_12484 = new class_2746("powered");
}
