// Stand-in for Minecraft's Potion (net.minecraft.world.item.alchemy), which no registry here serves.
package net.minecraft.world.item.alchemy;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;

public class Potion {
    private final List<MobEffectInstance> effects;

    public Potion(List<MobEffectInstance> effects) { this.effects = List.copyOf(effects); }

    public List<MobEffectInstance> getEffects() { return effects; }
}
