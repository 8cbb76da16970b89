// Stand-in for NeoForge's NeoForge class (net.neoforged.neoforge.common), which no registry here serves.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    private NeoForge() {}

    /** The game bus (the real event bus library). */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
