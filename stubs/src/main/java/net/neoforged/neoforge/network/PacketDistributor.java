// Stand-in for NeoForge's PacketDistributor (net.neoforged.neoforge.network), which no registry here serves.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import standin.Network;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Network.sendToClient(player, payload);
        for (CustomPacketPayload p : payloads) Network.sendToClient(player, p);
    }
}
