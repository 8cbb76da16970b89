package net.LannoBex.QuestMod;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.DataResult;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.LannoBex.QuestMod.ai.AiQuestPlanner;
import net.LannoBex.QuestMod.network.PacketHandler;
import net.LannoBex.QuestMod.quests.Quest;
import net.LannoBex.QuestMod.quests.QuestRegistry;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Klasa odpowiedzialna za logikę związaną bezpośrednio z zadaniami,
 * w tym z odbieraniem nagród za ukończone zadania.
 */
public class QuestManager {

    /**
     * Przetwarza żądanie odebrania nagrody za ukończone zadanie.
     *
     * @param player     Gracz odbierający nagrodę.
     * @param questId    ID zadania, za które ma zostać wydana nagroda.
     */
    public static void claimReward(ServerPlayer player, String questId) {
        // 1. Weryfikacja i przygotowanie
        PlayerQuests playerQuests = player.getData(QuestMod.PLAYER_QUESTS.get());
        // Unknown IDs are only logged and the player gets no message. A known quest is guarded by
        // the claimable check below.
        Optional<Quest> questOpt = QuestRegistry.getQuest(questId);

        if (questOpt.isEmpty()) {
            QuestMod.LOGGER.warn("Gracz {} próbował odebrać nagrodę za nieistniejące zadanie: {}", player.getName().getString(), questId);
            return;
        }
        Quest quest = questOpt.get();

        // Only quests in the claimable set can be claimed. The ID moves to the completed set
        // further down, so a second claim for the same quest stops here.
        if (!playerQuests.getClaimableQuests().contains(questId)) {
            player.sendSystemMessage(Component.literal("You cannot claim rewards for this quest yet."));
            return;
        }

        // === PONOWNA WERYFIKACJA PRZEDMIOTÓW ===
        boolean hasAllRequiredItems = true;
        // Items are counted again at claim time because the player may have moved or dropped them
        // since the quest became claimable. Objectives without consume are not rechecked.
        for (Quest.Objective objective : quest.objectives) {
            if (!"ITEM_SUBMIT".equals(objective.type) || !objective.consume) {
                continue; // Interesują nas tylko cele typu "ITEM_SUBMIT" z "consume: true"
            }

            long itemsFound = 0;
            String identifier = objective.item;
            Inventory inventory = player.getInventory();

            try {
                // A leading "#" marks an item tag rather than one item ID. Every matching slot is
                // summed, so 3 oak logs plus 5 birch logs count as 8 toward a log tag.
                if (identifier.startsWith("#")) {
                    // Przedmiot z Tagu
                    ResourceLocation tagId = ResourceLocation.parse(identifier.substring(1));
                    TagKey<Item> tagKey = TagKey.create(Registries.ITEM, tagId);
                    for (int i = 0; i < inventory.getContainerSize(); i++) {
                        ItemStack stack = inventory.getItem(i);
                        if (!stack.isEmpty() && stack.is(tagKey)) {
                            itemsFound += stack.getCount();
                        }
                    }
                } else {
                    // Pojedynczy przedmiot
                    ResourceLocation itemId = ResourceLocation.parse(identifier);
                    Optional<Item> requiredItemOpt = BuiltInRegistries.ITEM.getOptional(itemId);
                    // An unknown ID or air leaves the count at 0, so the objective fails the
                    // amount check unless its amount is 0 or less.
                    if (requiredItemOpt.isPresent() && requiredItemOpt.get() != Items.AIR) {
                        itemsFound = inventory.countItem(requiredItemOpt.get());
                    }
                }
            } catch (Exception e) {
                // A malformed identifier makes ResourceLocation.parse throw. It is treated like
                // missing items, so nothing is consumed or granted.
                QuestMod.LOGGER.error("Błąd podczas ponownej weryfikacji przedmiotów dla zadania {}: {}", questId, e.getMessage());
                hasAllRequiredItems = false;
                break; // Przerwij, jeśli wystąpi błąd
            }

            if (itemsFound < objective.amount) {
                hasAllRequiredItems = false;
                break; // Przerwij pętlę, jeśli brakuje jakiegokolwiek przedmiotu
            }
        }

        if (!hasAllRequiredItems) {
            // Jeśli brakuje przedmiotów, wyślij komunikat i przerwij odbiór nagrody.
            // Niekompletne przedmioty nie zostaną zużyte.
            player.sendSystemMessage(Component.literal("You no longer have the required items to claim this reward!").withStyle(ChatFormatting.RED));
            return;
        }
        // === KONIEC WERYFIKACJI ===

        // 2. Aktualizacja stanu gracza
        playerQuests.getClaimableQuests().remove(questId);
        // From here on the quest counts as completed. Failures while consuming items below are
        // only logged and do not undo this.
        playerQuests.getCompletedQuests().add(questId);

        player.sendSystemMessage(Component.literal("Rewards for quest '" + quest.displayName + "' claimed!"));

        //3.Zużyj Przedmioty (jeśli flaga consume = true)
        for (Quest.Objective objective : quest.objectives) {
            if ("ITEM_SUBMIT".equals(objective.type) && objective.consume) {
                try {
                    String identifier = objective.item;
                    if (identifier.startsWith("#")) {
                        // To jest Tag. Musimy manualnie zużyć przedmioty.
                        ResourceLocation tagId = ResourceLocation.parse(identifier.substring(1));
                        TagKey<Item> tagKey = TagKey.create(Registries.ITEM, tagId);
                        // Matching stacks are drained in slot order until the amount is reached.
                        // For amount 10 with stacks of 6 and 8, it takes all 6 and then 4, leaving
                        // 4.
                        int amountToRemove = objective.amount;

                        Inventory inventory = player.getInventory();
                        for (int i = 0; i < inventory.getContainerSize(); i++) {
                            ItemStack stack = inventory.getItem(i);
                            if (!stack.isEmpty() && stack.is(tagKey)) {
                                int toTake = Math.min(stack.getCount(), amountToRemove);
                                stack.shrink(toTake);
                                amountToRemove -= toTake;
                                if (amountToRemove <= 0) {
                                    break; // Zużyto wystarczającą ilość
                                }
                            }
                        }
                    } else {
                        //To jest pojedynczy przedmiot. Używamy standardowej metody.
                        ResourceLocation itemId = ResourceLocation.parse(identifier);
                        Optional<Item> requiredItemOpt = BuiltInRegistries.ITEM.getOptional(itemId);

                        requiredItemOpt.ifPresent(item -> {
                            // Removes at most objective.amount matching items, spread over as many
                            // stacks as needed.
                            player.getInventory().clearOrCountMatchingItems(
                                    itemStack -> itemStack.is(item),
                                    objective.amount,
                                    player.getInventory()
                            );
                        });
                    }
                } catch (Exception e) {
                    QuestMod.LOGGER.error("Nie udało się usunąć przedmiotów dla zadania {}: {}", questId, e.getMessage());
                }
            }
        }

        // 4. Nadanie nagród (obsługa NBT i ilości)
        if (quest.rewards != null) {
            for (Quest.Reward reward : quest.rewards) {
                // Malformed or unregistered reward IDs, and air, are skipped without a message.
                BuiltInRegistries.ITEM.getOptional(ResourceLocation.tryParse(reward.item)).ifPresent(item -> {
                    if (item != Items.AIR) {
                        // Domyślnie tworzymy ItemStack na podstawie danych z JSON
                        ItemStack rewardStack = new ItemStack(item, reward.amount);

                        // Jeśli w JSON zdefiniowano NBT, próbujemy je dodać
                        if (reward.nbt != null && !reward.nbt.isBlank()) {
                            try {
                                // Krok 1: Parsowanie to tylko "komponenty" przedmiotu
                                CompoundTag componentsTag = TagParser.parseCompoundFully(reward.nbt);

                                // Krok 2: Konstruujemy pełny, poprawny obiekt ItemStack, którego oczekuje kodek
                                CompoundTag fullItemStackTag = new CompoundTag();
                                // The NBT string holds only the item components. ItemStack.CODEC
                                // expects the whole stack, so it is wrapped as {id:..., count:...,
                                // components:{...}} using the reward's own id and amount.
                                fullItemStackTag.putString("id", reward.item);
                                fullItemStackTag.putInt("count", reward.amount);
                                fullItemStackTag.put("components", componentsTag);

                                // Krok 3: Parsujemy pełną strukturę z kontekstem rejestrów świata gracza
                                RegistryOps<Tag> ops = player.level().registryAccess()
                                        .createSerializationContext(NbtOps.INSTANCE);

                                // Registry-aware ops let components refer to registry entries of
                                // the player's world.
                                DataResult<ItemStack> result = ItemStack.CODEC.parse(ops, fullItemStackTag);

                                Optional<ItemStack> parsedStackOpt = result.result();
                                // If parsing fails, the plain stack built above is still granted,
                                // without components.
                                if (parsedStackOpt.isPresent()) {
                                    rewardStack = parsedStackOpt.get();
                                } else {
                                    result.error().ifPresent(error -> QuestMod.LOGGER.error("Failed to parse ItemStack from NBT for reward: {}. Error: {}", reward.item, error.message()));
                                }
                            } catch (CommandSyntaxException e) {
                                QuestMod.LOGGER.error("Invalid NBT format for reward item {}: {}", reward.item, e.getMessage());
                            }
                        }

                        player.getInventory().add(rewardStack);
                        // What does not fit in the inventory is dropped at the player's feet.
                        if (!rewardStack.isEmpty()) player.drop(rewardStack, false);
                    }
                });
            }
        }

        // 5. Trigger AI (Dostarczy nową "gałąź" zadań od ukończonego zadania) ---
        // Sprawdzamy, czy jakiekolwiek zadanie zależy od tego zadania.
        boolean hasSuccessors = QuestRegistry.getAllQuests().stream()
                .anyMatch(q -> q.dependencies != null && q.dependencies.contains(quest.id));

        // Jeśli nie ma kolejnych zadań i włączone jest AI, uruchom generator w tle.
        if (!hasSuccessors && ModServerConfigs.AI_FEATURES_ENABLED.get()) {
            // Generation runs only for quests that no other quest lists as a dependency, and only
            // when the server config enables AI features.
            QuestMod.LOGGER.info("Quest '{}' has no successor. Triggering AI to generate new branches.", quest.displayName);
            // runAsync with no executor runs on the common ForkJoinPool, so generateQuestBranches
            // runs off the server thread and this method returns before it finishes.
            CompletableFuture.runAsync(() -> {
                AiQuestPlanner.generateQuestBranches(player, quest);
            }); // Używamy oddzielnego wątku, aby nie blokować gry.
        }

        // 6. Synchronizacja ze swoim klientem
        PacketDistributor.sendToPlayer(player, new PacketHandler.ClientboundUpdateQuestDataPacket(playerQuests.getClaimableQuests(), playerQuests.getCompletedQuests()));
    }

    public static void attemptToCompleteQuest(ServerPlayer player, String questId) {
    }
}
