// Stand-in for Minecraft's FeatureFlagSet (net.minecraft.world.flag), which no registry here serves.
package net.minecraft.world.flag;

import java.util.Set;

public record FeatureFlagSet(Set<String> flags) {
}
