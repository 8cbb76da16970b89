// Stand-in for Minecraft's ServerPlayer (net.minecraft.server.level), which no registry here serves.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import standin.Network;

/** The server's side of the one player; chat to it prints "[chat] text". */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private int permissionLevel;
    private boolean creative;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, String name, int permissionLevel) {
        super(server.overworld(), name, null);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() { return server; }
    @Override public ServerLevel level() { return (ServerLevel) level; }
    /**
     * Only swaps level and position; the real one also moves the entity and updates the client.
     */
    public void teleportTo(ServerLevel newLevel, BlockPos pos) { level = newLevel; position = pos; }

    public void setPermissionLevel(int permissionLevel) { this.permissionLevel = permissionLevel; }
    @Override public boolean hasPermissions(int level) { return permissionLevel >= level; }
    @Override public boolean isCreative() { return creative; }
    public void setCreative(boolean creative) { this.creative = creative; }

    public void sendSystemMessage(Component message) { Network.print("[chat]", message); }
    @Override public void displayClientMessage(Component message, boolean overlay) { sendSystemMessage(message); }

    /** Opens the menu here and on the client, which builds its own copy from the extra data written now. */
    public void openMenu(MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return;
        // Replaces the open menu without its removed(); the real game closes an open menu first.
        containerMenu = menu;
        FriendlyByteBuf buf = new FriendlyByteBuf();
        extraDataWriter.accept(buf);
        Network.openMenuOnClient(this, menu.getType(), containerCounter, provider.getDisplayName(), buf.toByteArray());
    }
}
