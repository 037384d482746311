// Stand-in for net.minecraft.server.network.ServerPlayerEntity (Minecraft 1.21.1), written for this project.
// Payloads sent to the player are kept, encoded, in a list.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3222 extends class_1657 {
    public final List<byte[]> sentPayloads = new ArrayList<>();

    public class_3222(class_3218 world) { super(class_1299.PLAYER, world); }
}
