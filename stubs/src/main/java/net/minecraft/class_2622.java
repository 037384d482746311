// Stand-in for net.minecraft.network.packet.s2c.play.BlockEntityUpdateS2CPacket (Minecraft 1.21.1),
// written for this project: the position and the block entity's initial chunk data.
package net.minecraft;

public record class_2622(class_2338 pos, class_2487 nbt) implements class_2596<class_2602> {
    public static class_2622 method_38585(class_2586 be) {
        return new class_2622(be.method_11016(), be.method_16887(null));
    }
}
