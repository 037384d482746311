// Stand-in for net.minecraft.util.hit.BlockHitResult (Minecraft 1.21.1), written for this project.
package net.minecraft;

public record class_3965(class_243 pos, class_2350 side, class_2338 blockPos) {
}
