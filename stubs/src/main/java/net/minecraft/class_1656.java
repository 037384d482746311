// Stand-in for net.minecraft.entity.player.PlayerAbilities (Minecraft 1.21.1), written for this project.
package net.minecraft;

public class class_1656 {
    public boolean field_7477;
}
