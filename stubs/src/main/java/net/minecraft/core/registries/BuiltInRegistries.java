// Stand-in for Minecraft's BuiltInRegistries (net.minecraft.core.registries), which no registry here serves.
package net.minecraft.core.registries;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

/**
 * Every registry of the stand-in game, filled from the data file standin/registries.json: blocks (each with its
 * block item, or with an item of another id), items, spawn eggs, entity types, item and block tags, enchantments, potions, biomes, dimensions.
 */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    private static final Map<ResourceLocation, Registry<?>> ALL = new HashMap<>();
    /** Dimension ids the stand-in world has (levels are not registry entries here). */
    public static final List<ResourceLocation> DIMENSIONS = new ArrayList<>();
    public static final Registry<Item> ITEM = create(Registries.ITEM);
    public static final Registry<Block> BLOCK = create(Registries.BLOCK);
    public static final Registry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE);
    /**
     * Enchantments and biomes sit among the built-in registries here, while in Minecraft they are
     * data-driven registries reached through the world's registry access, not BuiltInRegistries.
     */
    public static final Registry<Enchantment> ENCHANTMENT = create(Registries.ENCHANTMENT);
    public static final Registry<Potion> POTION = create(Registries.POTION);
    public static final Registry<Biome> BIOME = create(Registries.BIOME);
    public static final Registry<MenuType<?>> MENU = create(Registries.MENU);

    static {
        // Unlike Minecraft, which registers these entries in code, every entry here comes from
        // this data file the first time the class is used; a failed load surfaces as an
        // ExceptionInInitializerError.
        load("/standin/registries.json");
    }

    public static <T> Registry<T> create(ResourceKey<? extends Registry<T>> key) {
        Registry<T> registry = new Registry<>(key);
        ALL.put(key.location(), registry);
        return registry;
    }

    public static Registry<?> byKey(ResourceLocation registryName) { return ALL.get(registryName); }

    public static java.util.Collection<Registry<?>> all() { return ALL.values(); }

    private static ResourceLocation id(String s) { return ResourceLocation.parse(s); }

    private static List<ResourceLocation> ids(JsonArray array) {
        List<ResourceLocation> list = new ArrayList<>();
        for (JsonElement e : array) list.add(id(e.getAsString()));
        return list;
    }

    private static void load(String resource) {
        try (Reader reader = new InputStreamReader(BuiltInRegistries.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            JsonObject data = new Gson().fromJson(reader, JsonObject.class);
            ITEM.register(id("minecraft:air"), new Item());
            for (JsonElement e : data.getAsJsonArray("blocks")) {
                Block block = BLOCK.register(id(e.getAsString()), new Block());
                block.setItem(ITEM.register(id(e.getAsString()), new Item(block)));
            }
            for (JsonElement e : data.getAsJsonArray("items")) ITEM.register(id(e.getAsString()), new Item());
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("blocks_with_other_items").entrySet()) {
                BLOCK.register(id(e.getKey()), new Block()).setItem(ITEM.getValue(id(e.getValue().getAsString())));
            }
            for (JsonElement e : data.getAsJsonArray("entity_types")) ENTITY_TYPE.register(id(e.getAsString()), new EntityType<>());
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("spawn_eggs").entrySet()) {
                ITEM.register(id(e.getKey()), new SpawnEggItem(ENTITY_TYPE.getOptional(id(e.getValue().getAsString())).orElseThrow()));
            }
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("item_tags").entrySet()) ITEM.bindTag(id(e.getKey()), ids(e.getValue().getAsJsonArray()));
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("block_tags").entrySet()) BLOCK.bindTag(id(e.getKey()), ids(e.getValue().getAsJsonArray()));
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("enchantments").entrySet()) {
                ENCHANTMENT.register(id(e.getKey()), new Enchantment(id(e.getKey()), e.getValue().getAsInt()));
            }
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("potions").entrySet()) {
                List<MobEffectInstance> effects = new ArrayList<>();
                for (JsonElement effect : e.getValue().getAsJsonArray()) {
                    JsonObject o = effect.getAsJsonObject();
                    effects.add(new MobEffectInstance(id(o.get("effect").getAsString()), o.get("duration").getAsInt(), o.get("amplifier").getAsInt()));
                }
                POTION.register(id(e.getKey()), new Potion(effects));
            }
            for (JsonElement e : data.getAsJsonArray("biomes")) BIOME.register(id(e.getAsString()), new Biome());
            for (JsonElement e : data.getAsJsonArray("dimensions")) DIMENSIONS.add(id(e.getAsString()));
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the stand-in registries from " + resource, e);
        }
    }
}
