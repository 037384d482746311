// Stand-in for net.minecraft.util.shape.VoxelShape (Minecraft 1.21.1), written for this project: a list of
// boxes in block-local coordinates.
package net.minecraft;

import java.util.List;

public final class class_265 {
    public static final class_265 EMPTY = new class_265(List.of());
    public static final class_265 FULL = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));

    private final List<class_238> boxes;

    public class_265(List<class_238> boxes) { this.boxes = boxes; }

    public List<class_238> method_1090() { return boxes; }

    public boolean method_1110() { return boxes.isEmpty(); }
}
