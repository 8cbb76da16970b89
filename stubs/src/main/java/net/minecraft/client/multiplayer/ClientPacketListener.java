// Stand-in for Minecraft's ClientPacketListener (net.minecraft.client.multiplayer), which no registry here serves.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import standin.Network;

/** The client's connection to the integrated server. */
public class ClientPacketListener {
    public void send(CustomPacketPayload payload) { Network.sendToServer(payload); }
}
