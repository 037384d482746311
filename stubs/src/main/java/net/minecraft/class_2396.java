// Stand-in for net.minecraft.particle.ParticleType (Minecraft 1.21.1), written for this project.
package net.minecraft;

public record class_2396<T>(class_2960 id) {
}
