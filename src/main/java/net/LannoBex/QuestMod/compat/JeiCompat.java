/*
 * Opens the JEI recipe view for a quest objective. It reads the runtime stored by
 * JeiIntegrationPlugin and does nothing until that runtime exists. Only item-submit and
 * block-break objectives are handled. An identifier starting with "#" is treated as an item tag
 * and expanded into one focus per tagged item; any other identifier is resolved to one stack,
 * optionally given enchantment or potion components from the objective's SNBT text. Failures are
 * logged, not thrown.
 */
package net.LannoBex.QuestMod.compat;

import com.mojang.serialization.DataResult;

import java.util.List;
import java.util.stream.Collectors;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.LannoBex.QuestMod.QuestMod;
import net.LannoBex.QuestMod.quests.Quest;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;

public class JeiCompat {

    public static void showJeiForObjective(Quest.Objective objective) {

        // The runtime is null until JEI calls onRuntimeAvailable, so a request made before then
        // does nothing.
        if (JeiIntegrationPlugin.jeiRuntime == null || objective == null) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        IFocusFactory focusFactory = JeiIntegrationPlugin.jeiRuntime.getJeiHelpers().getFocusFactory();
        String identifier = objective.item;

        // Sprawdzamy, czy cel to zadanie dające przedmioty lub niszczenie bloków
        if (!"ITEM_SUBMIT".equals(objective.type) && !"BLOCK_BREAK".equals(objective.type)) {
            return;
        }

        // --- OBSŁUGA TAGÓW ---
        if (identifier.startsWith("#")) {
            try {
                // Strips the leading "#": "#minecraft:logs" becomes the tag id minecraft:logs. The
                // lookup uses the client level's registries, so with no level loaded the call
                // throws and the catch below logs it.
                ResourceLocation tagId = ResourceLocation.parse(identifier.substring(1));
                TagKey<Item> tagKey = TagKey.create(Registries.ITEM, tagId);
                HolderLookup<Item> itemLookup = minecraft.level.registryAccess().lookupOrThrow(Registries.ITEM);

                // A tag the registry does not know yields an empty Optional and so an empty list.
                // Otherwise each tagged item becomes a single-count stack focused as an OUTPUT, so
                // JEI lists recipes producing any of them.
                List<IFocus<?>> focuses = itemLookup.get(tagKey).stream()
                        .flatMap(HolderSet.ListBacked::stream)
                        .map(Holder::value)
                        .map(ItemStack::new)
                        .map(stack -> focusFactory.createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, stack))
                        .collect(Collectors.toList());

                if (!focuses.isEmpty()) {
                    JeiIntegrationPlugin.jeiRuntime.getRecipesGui().show(focuses);
                }

            } catch (Exception e) {
                QuestMod.LOGGER.error("Błąd tagu JEI: {}", identifier, e);
            }
            return;
        }

        // --- OBSŁUGA POJEDYNCZEGO PRZEDMIOTU LUB BLOKU ---
        try {
            ResourceLocation resLoc = ResourceLocation.parse(identifier);

            // Szukamy najpierw w rejestrze przedmiotów, a dla BLOCK_BREAK potem bloków.
            // Domyślnie ustawiamy na pusty przedmiot, gdybyśmy nic nie znaleźli.
            Item baseItem = BuiltInRegistries.ITEM.getOptional(resLoc).orElse(Items.AIR);
            // Only block-break objectives fall back to the block registry, for blocks whose id
            // names no item. asItem gives AIR for a block without an item form, and the check
            // below then rejects it, as it does an id that names air itself.
            if (baseItem == Items.AIR && "BLOCK_BREAK".equals(objective.type)) {
                baseItem = BuiltInRegistries.BLOCK.getOptional(resLoc)
                        .map(Block::asItem)
                        .orElse(Items.AIR);
            }

            // Jeśli przedmiot nadal jest pusty (AIR), nie ma sensu kontynuować.
            if (baseItem == Items.AIR) {
                QuestMod.LOGGER.warn("Could not find item or block for JEI focus: {}", identifier);
                return;
            }
            ItemStack finalStack = new ItemStack(baseItem);

            // --- ZASTOSOWANIE DANYCH NBT ---
            if (objective.nbt != null && !objective.nbt.isBlank()) {
                try {
                    // The SNBT is parsed as one compound keyed by component ids such as
                    // minecraft:enchantments. A syntax error is logged by the catch below, but the
                    // stack is still shown, without components.
                    CompoundTag fullComponentsTag = TagParser.parseCompoundFully(objective.nbt);
                    // Registry-aware ops are needed because enchantments and potion contents are
                    // encoded as registry references.
                    RegistryOps<Tag> ops = minecraft.level.registryAccess().createSerializationContext(NbtOps.INSTANCE);

                    // Only these three components are decoded and other keys are ignored. A
                    // component whose codec fails leaves the stack unchanged, because only a
                    // successful result is applied.
                    if (fullComponentsTag.contains("minecraft:stored_enchantments")) {
                        DataResult<ItemEnchantments> result = ItemEnchantments.CODEC.parse(ops, fullComponentsTag.get("minecraft:stored_enchantments"));
                        result.result().ifPresent(enchantments -> finalStack.set(DataComponents.STORED_ENCHANTMENTS, enchantments));
                    }
                    if (fullComponentsTag.contains("minecraft:enchantments")) {
                        DataResult<ItemEnchantments> result = ItemEnchantments.CODEC.parse(ops, fullComponentsTag.get("minecraft:enchantments"));
                        result.result().ifPresent(enchantments -> finalStack.set(DataComponents.ENCHANTMENTS, enchantments));
                    }
                    if (fullComponentsTag.contains("minecraft:potion_contents")) {
                        DataResult<PotionContents> result = PotionContents.CODEC.parse(ops, fullComponentsTag.get("minecraft:potion_contents"));
                        result.result().ifPresent(potionContents -> finalStack.set(DataComponents.POTION_CONTENTS, potionContents));
                    }
                } catch (Exception e) {
                    QuestMod.LOGGER.error("Failed to apply NBT components for JEI. NBT: {}. Error: ", objective.nbt, e);
                }
            }

            // An enchanted book is focused as an INPUT so JEI lists recipes that use it; every
            // other stack is an OUTPUT, listing recipes that make it.
            RecipeIngredientRole role = finalStack.is(Items.ENCHANTED_BOOK)
                    ? RecipeIngredientRole.INPUT
                    : RecipeIngredientRole.OUTPUT;

            IFocus<ItemStack> focus = focusFactory.createFocus(role, VanillaTypes.ITEM_STACK, finalStack);
            JeiIntegrationPlugin.jeiRuntime.getRecipesGui().show(focus);

        } catch (Exception e) {
            QuestMod.LOGGER.error("General error creating JEI focus for identifier: {}", identifier, e);
        }
    }
}
