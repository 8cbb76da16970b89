// Stand-in for Minecraft's MobEffectInstance (net.minecraft.world.effect), which no registry here serves.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;

/** One effect of a potion: the effect's id, its duration in ticks and its amplifier (0 = level I). */
public record MobEffectInstance(ResourceLocation effect, int duration, int amplifier) {
    public String getDescriptionId() { return effect.toLanguageKey("effect"); }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
}
