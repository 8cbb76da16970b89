// Stand-in for NeoForge's IPayloadContext (net.neoforged.neoforge.network.handling), which no registry here serves.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Queues work on the receiving side's main queue. */
    CompletableFuture<Void> enqueueWork(Runnable task);

    /** On the server the sending ServerPlayer; on the client the local player. */
    Player player();
}
