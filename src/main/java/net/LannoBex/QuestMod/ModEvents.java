/*
 * Tracks quest progress on the server and decides when a player has earned a quest. Block-break
 * and mob-kill events add to counters in the player's PlayerQuests. Once a second, the tick
 * handler tests each unfinished quest whose dependencies are completed with areAllObjectivesMet.
 * Quests that pass go into the claimable set, and the client gets a single update. Item, biome and
 * dimension objectives are not counted by events; they are read from the player's current
 * inventory and position at check time. On login the client receives the full chapter list and the
 * player's sets, and on server start the AI agent is initialized.
 */
package net.LannoBex.QuestMod;

import java.util.Optional;

import net.LannoBex.QuestMod.ai.QuestGeneratorAgent;
import net.LannoBex.QuestMod.network.PacketHandler;
import net.LannoBex.QuestMod.quests.Quest;
import net.LannoBex.QuestMod.quests.QuestRegistry;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class ModEvents {

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // The handler works only on ticks that are multiples of 20, about once a second at the
        // normal rate; for example, tick 40 is processed and ticks 41 to 59 are skipped.
        if (server.getTickCount() % 20 != 0) return;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PlayerQuests playerData = player.getData(QuestMod.PLAYER_QUESTS.get());
            // This flag records whether any quest became claimable for this player, so that at
            // most one update packet is sent per pass.
            boolean dataChanged = false;

            // Quests already completed or waiting to be claimed are skipped. A quest with null
            // dependencies counts as having none; otherwise every listed dependency must be in the
            // completed set.
            for (Quest quest : QuestRegistry.getAllQuests()) {
                // Gracz nie może mieć już ukończonego zadania ani czekać na nagrodę.
                if (!playerData.getCompletedQuests().contains(quest.id) && !playerData.getClaimableQuests().contains(quest.id)) {
                    // Sprawdź zależności
                    boolean dependenciesMet = (quest.dependencies == null || playerData.getCompletedQuests().containsAll(quest.dependencies));
                    
                    // Dependencies are tested first, so the objective checks, which parse ids and
                    // count inventory, only run for quests the player may start.
                    if (dependenciesMet && areAllObjectivesMet(player, quest, playerData)) {
                        QuestMod.LOGGER.info("Gracz {} spełnił warunki dla zadania: {}", player.getName().getString(), quest.id);
                        playerData.getClaimableQuests().add(quest.id);
                        dataChanged = true;
                        // Wyślij powiadomienie tylko, jeśli zostało dodane (czyli nie było go na liście)
                        if (playerData.getNotifiedQuests().add(quest.id)) {
                            player.sendSystemMessage(Component.literal("Objective for quest '" + quest.displayName + "' has been achieved!"));
                        }
                    }
                }
            }

            // The packet carries the whole claimable and completed sets rather than only the newly
            // added ids.
            if (dataChanged) {
                // Po przetworzeniu wszystkich zadań, wyślij jedną spójną aktualizację do klienta.
                PacketDistributor.sendToPlayer(player, new PacketHandler.ClientboundUpdateQuestDataPacket(playerData.getClaimableQuests(), playerData.getCompletedQuests()));
            }
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Creative-mode players, and any breaker that is not a server player, earn no block
        // progress.
        if (!(event.getPlayer() instanceof ServerPlayer player) || player.isCreative()) {
            return;
        }

        PlayerQuests playerData = player.getData(QuestMod.PLAYER_QUESTS.get());
        Block brokenBlock = event.getState().getBlock();
        // This id is used for exact-id objectives, compared by its string form such as
        // "minecraft:oak_log".
        ResourceLocation brokenBlockId = BuiltInRegistries.BLOCK.getKey(brokenBlock);

        for (Quest quest : QuestRegistry.getAllQuests()) {
            if (!playerData.getCompletedQuests().contains(quest.id) && !playerData.getClaimableQuests().contains(quest.id)) {
                for (Quest.Objective objective : quest.objectives) {
                    if ("BLOCK_BREAK".equals(objective.type)) {
                        boolean matches = false;
                        // An objective string starting with "#" names a block tag: the "#" is
                        // stripped, the rest is parsed as a resource location, and the broken
                        // block's state is tested against that tag. A string that fails to parse
                        // is logged and counts as no match.
                        if (objective.item.startsWith("#")) {
                            try {
                                ResourceLocation tagId = ResourceLocation.parse(objective.item.substring(1));
                                TagKey<Block> blockTag = TagKey.create(Registries.BLOCK, tagId);
                                if (event.getState().is(blockTag)) matches = true;
                            } catch (Exception e) { QuestMod.LOGGER.error("Błędny tag bloku w zadaniu {}: {}", quest.id, objective.item); }
                        } else if (objective.item.equals(brokenBlockId.toString())) {
                            matches = true;
                        }

                        if (matches) {
                            // The key joins the quest id and the raw objective string, so the same
                            // block counted by two quests goes into two separate counters. For
                            // quest "q1" with "#minecraft:logs" the key is "q1:#minecraft:logs",
                            // and areAllObjectivesMet rebuilds it the same way.
                            String counterKey = quest.id + ":" + objective.item;
                            // A missing key starts at 0, so the first matching break stores 1.
                            int currentProgress = playerData.getProgressCounters().getOrDefault(counterKey, 0);
                            playerData.getProgressCounters().put(counterKey, currentProgress + 1);
                        }
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onMobKill(LivingDeathEvent event) {
        // Only deaths caused by a server player count; kills by other mobs or by the environment
        // are ignored. Unlike block breaking, creative players are not excluded here.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) {
            return;
        }

        PlayerQuests playerData = player.getData(QuestMod.PLAYER_QUESTS.get());
        ResourceLocation killedMobId = EntityType.getKey(event.getEntity().getType());

        for (Quest quest : QuestRegistry.getAllQuests()) {
            if (!playerData.getCompletedQuests().contains(quest.id) && !playerData.getClaimableQuests().contains(quest.id)) {
                for (Quest.Objective objective : quest.objectives) {
                    if ("MOB_KILL".equals(objective.type)) {
                        // Mob objectives match only an exact entity id string such as
                        // "minecraft:zombie"; there is no tag form here.
                        if (objective.item.equals(killedMobId.toString())) {
                            // Kills use the same "questId:item" key scheme as block breaks, and
                            // the MOB_KILL case of areAllObjectivesMet reads the counter back.
                            String counterKey = quest.id + ":" + objective.item;
                            int currentProgress = playerData.getProgressCounters().getOrDefault(counterKey, 0);
                            playerData.getProgressCounters().put(counterKey, currentProgress + 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when every objective of the quest holds at the same moment, and the first
     * failing objective ends the check. A quest with no objectives, or with any amount of zero or
     * less, never passes, so the tick handler can never make it claimable.
     */
    private static boolean areAllObjectivesMet(ServerPlayer player, Quest quest, PlayerQuests playerData) {
        if (quest.objectives == null || quest.objectives.isEmpty()) return false;

        // Tags are looked up through the level's registry access, so the item tags loaded on this
        // server are the ones used.
        RegistryAccess registryAccess = player.level().registryAccess();
        HolderLookup<Item> itemRegistry = registryAccess.lookupOrThrow(Registries.ITEM);

        for (Quest.Objective objective : quest.objectives) {
            if (objective.amount <= 0) {
                QuestMod.LOGGER.warn("Wykryto cel zadania '{}' z nieprawidłową ilością: {}. Cel zignorowany.", quest.id, objective.amount);
                return false;
            }

            boolean objectiveMet = false;
            // An objective with no type is treated as ITEM_SUBMIT. A type that matches no case
            // below leaves objectiveMet false and so fails the whole quest.
            String objectiveType = objective.type != null ? objective.type : "ITEM_SUBMIT";

            switch (objectiveType) {
                case "ITEM_SUBMIT":
                    // Any exception while parsing the identifier is caught below and logged, and
                    // the whole quest then fails for this pass. Inventory counts are only read
                    // here; no items are removed.
                    try {
                        long totalItemsFound = 0;
                        String identifier = objective.item;
                        if (objective.item.startsWith("#")) {
                            ResourceLocation tagId = ResourceLocation.parse(identifier.substring(1));
                            TagKey<Item> itemTag = TagKey.create(Registries.ITEM, tagId);
                            Optional<HolderSet.Named<Item>> itemHolderSet = itemRegistry.get(itemTag);
                            if (itemHolderSet.isPresent()) {
                                // For a tag, the inventory counts of every item in it are summed.
                                // For example, with amount 16, ten oak logs plus eight birch logs
                                // under a log tag give 18, so the objective is met. A tag the
                                // server does not know logs a warning and leaves the total at 0.
                                for (Holder<Item> itemHolder : itemHolderSet.get()) {
                                    totalItemsFound += player.getInventory().countItem(itemHolder.value());
                                }
                            } else { QuestMod.LOGGER.warn("Quest objective tag not found on server: {}", tagId); }
                        } else {
                            ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, ResourceLocation.parse(objective.item));
                            // An id missing from the item registry falls back to air, which is
                            // skipped, so the total stays 0.
                            Item singleItem = itemRegistry.get(itemKey).map(Holder::value).orElse(Items.AIR);
                            if (singleItem != Items.AIR) totalItemsFound = player.getInventory().countItem(singleItem);
                        }
                        if (totalItemsFound >= objective.amount) objectiveMet = true;
                    } catch (Exception e) { QuestMod.LOGGER.error("Failed to parse ITEM_SUBMIT objective identifier: '{}'. Error: {}", objective.item, e.getMessage()); return false; }
                    break;
                case "BLOCK_BREAK":
                    String counterKey = quest.id + ":" + objective.item;
                    // This reads the counter written by onBlockBreak under the same key; a quest
                    // with no counted breaks yet reads 0.
                    int progress = playerData.getProgressCounters().getOrDefault(counterKey, 0);
                    if (progress >= objective.amount) objectiveMet = true;
                    break;
                case "MOB_KILL":
                    String mobKillKey = quest.id + ":" + objective.item;
                    int killProgress = playerData.getProgressCounters().getOrDefault(mobKillKey, 0);
                    if (killProgress >= objective.amount) {
                        objectiveMet = true;
                    }
                    break;
                case "BIOME_VISIT":
                    // Biome and dimension objectives test only where the player stands at the
                    // moment of the check, not any record of past visits. They therefore pass only
                    // while the player is there, together with the other objectives. unwrapKey is
                    // empty for a biome without a registry key, which counts as not met.
                    Optional<ResourceKey<Biome>> biomeKey = player.level().getBiome(player.blockPosition()).unwrapKey();
                    if (biomeKey.isPresent() && biomeKey.get().location().toString().equals(objective.item)) {
                        objectiveMet = true;
                    }
                    break;
                case "DIMENSION_VISIT":
                    // The dimension is compared by its id string, such as "minecraft:the_nether".
                    ResourceKey<Level> currentDimension = player.level().dimension();
                    if (currentDimension.location().toString().equals(objective.item)) {
                        objectiveMet = true;
                    }
                    break;
            }
            if (!objectiveMet) return false;
        }
        return true;
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // One full sync on login gives the client the chapters and quest state before any menu is
        // opened. Later changes arrive through the smaller update packet from onServerTick.
        if (event.getEntity() instanceof ServerPlayer player) {
            QuestMod.LOGGER.info("Player {} joined. Sending full quest data sync...", player.getName().getString());

            PlayerQuests playerData = player.getData(QuestMod.PLAYER_QUESTS.get());

            PacketHandler.ClientboundFullSyncPacket packet = new PacketHandler.ClientboundFullSyncPacket(
                QuestRegistry.getAllChapters(),
                playerData.getClaimableQuests(),
                playerData.getCompletedQuests()
            );

            PacketDistributor.sendToPlayer(player, packet);
            QuestMod.LOGGER.info("Sync for player {} complete.", player.getName().getString());
        }
    }

    /**
     * The agent is set up once per server start; the enable and provider branches of the ai
     * command call initialize() again.
     */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Inicjalizuj agenta AI
        QuestGeneratorAgent.initialize();
    }
}
