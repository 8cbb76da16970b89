// Stand-in for Minecraft's LocalPlayer (net.minecraft.client.player), which no registry here serves.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import standin.Network;

/**
 * The client's player. Its inventory, game mode and op level are the server player's own, standing in for the
 * sync packets of the game.
 */
public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getName().getString(), serverPlayer.getInventory());
        this.serverPlayer = serverPlayer;
    }

    @Override public ClientLevel level() { return (ClientLevel) level; }
    @Override public boolean hasPermissions(int level) { return serverPlayer.hasPermissions(level); }
    @Override public boolean isCreative() { return serverPlayer.isCreative(); }
    @Override public void displayClientMessage(Component message, boolean overlay) { Network.print("[client]", message); }

    /** Back to the inventory menu, here and on the server. */
    @Override
    public void closeContainer() {
        super.closeContainer();
        Network.onServer(serverPlayer::closeContainer);
    }
}
