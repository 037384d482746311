// Stand-in for net.minecraft.particle.BlockStateParticleEffect (Minecraft 1.21.1), written for this project.
package net.minecraft;

public record class_2388(class_2396<class_2388> type, class_2680 state) {
}
