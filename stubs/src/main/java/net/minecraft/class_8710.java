// Stand-in for net.minecraft.network.packet.CustomPayload (Minecraft 1.21.1), written for this project.
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    /** Stand-in for CustomPayload.Id. */
    record class_9154<T extends class_8710>(class_2960 id) {
    }
}
