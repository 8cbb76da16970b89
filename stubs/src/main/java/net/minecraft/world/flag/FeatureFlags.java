// Stand-in for Minecraft's FeatureFlags (net.minecraft.world.flag), which no registry here serves.
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlags {
    private FeatureFlags() {}

    /** The stand-in game knows only the vanilla feature set. */
    public static final FeatureFlagSet VANILLA_SET = new FeatureFlagSet(Set.of("minecraft:vanilla"));
}
