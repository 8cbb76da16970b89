package net.LannoBex.QuestMod.ai;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.LannoBex.QuestMod.QuestMod;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Scans the game's registries and provides lists of the available items, mobs,
 * mod ids and item tags to the AI context.
 */
public class ModContextScanner {

    /**
     * These lists stay null until scanGameRegistries runs, and ToolBox streams over them, so the
     * scan must come first.
     */
    public static List<String> ALL_ITEMS;
    public static List<String> ALL_MOBS;
    public static List<String> ALL_MOD_IDS;

    public static List<String> ALL_ITEM_TAGS;

    public static void scanGameRegistries() {
        ALL_ITEMS = BuiltInRegistries.ITEM.keySet().stream()
                .map(ResourceLocation::toString)
                .collect(Collectors.toList());

        ALL_MOBS = BuiltInRegistries.ENTITY_TYPE.keySet().stream()
                .map(ResourceLocation::toString)
                .collect(Collectors.toList());

        // Get a unique set of all mod IDs from the items
        Set<String> modIdSet = new HashSet<>();
        // Mod ids come only from item namespaces, so a mod that registers no items is not listed.
        // The set drops duplicates, which leaves the list order unspecified.
        for (ResourceLocation itemKey : BuiltInRegistries.ITEM.keySet()) {
            modIdSet.add(itemKey.getNamespace());
        }
        ALL_MOD_IDS = new ArrayList<>(modIdSet);

        // The "#" prefix is required: ToolBox.findItemTags ranks tags by checking for "#c:" and
        // "#minecraft:".
        ALL_ITEM_TAGS = BuiltInRegistries.ITEM.getTags().map(namedTag -> "#" + namedTag.key().location())
                .collect(Collectors.toList());

        QuestMod.LOGGER.info("AI Context Scanner: Loaded {} items, {} entities, and {} item tags.", ALL_ITEMS.size(), ALL_MOBS.size(), ALL_ITEM_TAGS.size());
        QuestMod.LOGGER.info("AI Context Scanner: Detected {} mods with items: {}", ALL_MOD_IDS.size(), String.join(", ", ALL_MOD_IDS));
    }
}
