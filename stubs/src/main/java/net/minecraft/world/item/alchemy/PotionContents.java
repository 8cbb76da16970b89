// Stand-in for Minecraft's PotionContents (net.minecraft.world.item.alchemy), which no registry here serves.
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFixedCodec;

/** A potion reference, written as {potion:"minecraft:swiftness"} or as the bare id. */
public record PotionContents(Optional<Holder<Potion>> potion) {
    private static final Codec<Holder<Potion>> POTION = RegistryFixedCodec.create(Registries.POTION);
    private static final Codec<PotionContents> FULL = POTION.optionalFieldOf("potion").xmap(PotionContents::new, PotionContents::potion).codec();
    public static final Codec<PotionContents> CODEC = Codec.withAlternative(FULL, POTION.xmap(h -> new PotionContents(Optional.of(h)), c -> c.potion().orElseThrow()));
}
