// Stand-in for NeoForge's BlockEvent (net.neoforged.neoforge.event.level), which no registry here serves.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Holds only the state, with no level or position, unlike NeoForge's BlockEvent.
 */
public abstract class BlockEvent extends Event {
    private final BlockState state;

    protected BlockEvent(BlockState state) { this.state = state; }

    public BlockState getState() { return state; }

    /** A player breaks a block. */
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        private final Player player;

        public BreakEvent(BlockState state, Player player) {
            super(state);
            this.player = player;
        }

        public Player getPlayer() { return player; }
    }
}
