// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking, written for this
// project: encodes the payload with its registered codec; the bytes go to the player, and to the client
// when the player is the client's.
package net.fabricmc.fabric.api.networking.v1;

import java.util.function.BiConsumer;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    /** Where the client's player's payloads go (set by the host): payload id and bytes. */
    public static BiConsumer<class_3222, Object[]> toClient = (player, packet) -> {};

    public static void send(class_3222 player, class_8710 payload) {
        class_2960 id = payload.method_56479().id();
        class_9139<? super class_9129, class_8710> codec = PayloadTypeRegistry.playS2C().codec(id);
        if (codec == null) throw new IllegalArgumentException("payload " + id + " is not registered");
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        byte[] bytes = buf.toByteArray();
        player.sentPayloads.add(bytes);
        toClient.accept(player, new Object[] {id, bytes});
    }
}
