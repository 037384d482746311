// Stand-in for net.minecraft.block.ConcretePowderBlock (Minecraft 1.21.1), written for this project.
package net.minecraft;

public class class_2292 extends class_2248 {
    public class_2292(class_4970.class_2251 settings) { super(settings); }
}
