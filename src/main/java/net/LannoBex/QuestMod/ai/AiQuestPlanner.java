/*
 * Creates follow-up quests for a player who has just finished one. The flow fetches example quests
 * from a local HTTP service, builds a prompt, and sends it to QuestGeneratorAgent. It then parses
 * the key-value reply and checks its IDs against the game registries, re-asking with correction
 * hints when a check fails. A passing quest is added to the completed quest's chapter on the
 * server thread, and every online player is resynced. generateQuestBranches runs the single-quest
 * steps one after another, and all of them share two mutable lists of forbidden targets and
 * objective types, so later prompts see what earlier steps chose.
 */
package net.LannoBex.QuestMod.ai;

import com.google.gson.Gson;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.LannoBex.QuestMod.ModServerConfigs;
import net.LannoBex.QuestMod.PlayerQuests;
import net.LannoBex.QuestMod.QuestMod;
import net.LannoBex.QuestMod.network.PacketHandler;
import net.LannoBex.QuestMod.quests.Quest;
import net.LannoBex.QuestMod.quests.QuestChapter;
import net.LannoBex.QuestMod.quests.QuestRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public class AiQuestPlanner {

    /**
     * One client is shared by the ping and the inspiration lookup; the 5-second value covers
     * connecting only, and each request sets its own overall timeout.
     */
    private static final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
    private static final Gson gson = new Gson();
    /**
     * Counts corrections, not attempts: with 2, the agent is asked at most three times for one
     * quest.
     */
    private static final int MAX_RETRIES = 2;
    /**
     * Cutoff used only by tag auto-correction; findSimilar applies its own, looser cutoff of under
     * 8.
     */
    private static final int LEVENSHTEIN_THRESHOLD = 5;

    public record GeneratedQuestData(String displayName, String description, String icon, List<ObjectiveData> objectives, List<RewardData> rewards) {}
    public record ObjectiveData(String objectiveType, String item, int amount) {}
    /**
     * enchantmentId and potionId stay null when the reply omits them, and the amount and
     * enchantment level then default to 1 in parseKeyValueResponse.
     */
    public record RewardData(String item, int amount, String enchantmentId, int enchantmentLevel, String potionId) {}
    /**
     * Filled by Gson from the service's JSON array, so field names must match the JSON keys; any
     * field can be null when the key is absent.
     */
    private static class LibrarianResponse { String title, description; List<String> dependencies, tasks, rewards; }

    /**
     * Replaces a guessed tag with the nearest known tag. Anything containing ':' passes through
     * untouched, including namespaced tags such as "#c:ores", as does an exact match in
     * ALL_ITEM_TAGS. A fuzzy search runs only for '#'-prefixed names or a few bare words. Example:
     * "logs" has no colon and is in the word list, so it is compared against every tag. The
     * closest tag replaces it if its distance is at most 5. "diamond" is in neither group and is
     * returned unchanged.
     */
    private static String findBestMatchingTag(String attemptedTag) {
        if (attemptedTag.contains(":") || ModContextScanner.ALL_ITEM_TAGS.contains(attemptedTag)) {
            return attemptedTag;
        }

        // Lower-casing applies only to the word-list test; the distance calculation uses the
        // string as given.
        if (attemptedTag.startsWith("#") || List.of("ore", "ores", "log", "logs", "plank", "planks", "ingot", "ingots").contains(attemptedTag.toLowerCase())) {
            Optional<? extends Map.Entry<String, Integer>> bestMatch = ModContextScanner.ALL_ITEM_TAGS.stream()
                    .map(validTag -> new AbstractMap.SimpleEntry<>(validTag, Levenshtein.calculate(attemptedTag, validTag)))
                    .min(Comparator.comparingInt(Map.Entry::getValue));
            // An empty tag set gives no match, and the input is returned as is.
            if (bestMatch.isPresent() && bestMatch.get().getValue() <= LEVENSHTEIN_THRESHOLD) {
                QuestMod.LOGGER.info("[AI Auto-Correct] Corrected '{}' to '{}' (Distance: {})", attemptedTag, bestMatch.get().getKey(), bestMatch.get().getValue());
                return bestMatch.get().getKey();
            }
        }
        return attemptedTag;
    }

    /**
     * Builds a deduplicated list of IDs the model must avoid. It takes objective and reward items
     * of completed quests, plus objective items (not rewards) of every quest the player has not
     * completed. The returned list is mutable on purpose: generateQuestBranches appends to it
     * between steps.
     */
    private static List<String> getGlobalForbiddenTargets(ServerPlayer player) {
        Set<String> forbidden = new HashSet<>();
        PlayerQuests playerQuests = player.getData(QuestMod.PLAYER_QUESTS.get());
        for (String completedId : playerQuests.getCompletedQuests()) {
            QuestRegistry.getQuest(completedId).ifPresent(q -> {
                // Either list can be null on a registered quest, so each is checked before use.
                if (q.objectives != null) q.objectives.forEach(obj -> forbidden.add(obj.item));
                if (q.rewards != null) q.rewards.forEach(rew -> forbidden.add(rew.item));
            });
        }
        QuestRegistry.getAllQuests().stream()
                .filter(q -> !playerQuests.getCompletedQuests().contains(q.id))
                .forEach(q -> { if (q.objectives != null) q.objectives.forEach(obj -> forbidden.add(obj.item)); });
        return new ArrayList<>(forbidden);
    }

    /**
     * Completes with true whenever any HTTP response arrives, whatever its status code. Any
     * exception, including the 3-second timeout or a refused connection, yields false.
     */
    public static CompletableFuture<Boolean> pingLibrarianServer() {
        return CompletableFuture.supplyAsync(() -> {
            try {
                HttpRequest request = HttpRequest.newBuilder().uri(URI.create("http://127.0.0.1:5173")).timeout(Duration.ofSeconds(3)).GET().build();
                httpClient.send(request, HttpResponse.BodyHandlers.ofString());
                return true;
            } catch (Exception e) { return false; }
        });
    }

    /**
     * Returns at once; all generation runs asynchronously. Each branch is a link in one future
     * chain, so at most one quest is being generated at a time.
     */
    public static void generateQuestBranches(ServerPlayer player, Quest completedQuest) {
        int min = ModServerConfigs.AI_BRANCH_MIN.get();
        int max = ModServerConfigs.AI_BRANCH_MAX.get();
        // With min 1 and max 3, nextInt(1, 4) picks 1, 2 or 3. If min is greater than or equal to
        // max, exactly min is used. A min of zero or less with an equal max makes the loop below
        // run no times.
        final int branchesToGenerate = (min >= max) ? min : ThreadLocalRandom.current().nextInt(min, max + 1);
        QuestMod.LOGGER.info("AI will attempt to generate {} new branches.", branchesToGenerate);

        // Shared by every step of the chain. Because each step starts only after the previous
        // thenAccept has appended to these lists, no two steps touch them at once.
        final List<String> forbiddenTargets = getGlobalForbiddenTargets(player);
        final List<String> forbiddenTypes = new ArrayList<>();

        CompletableFuture<Void> chain = CompletableFuture.completedFuture(null);

        for (int i = 0; i < branchesToGenerate; i++) {
            chain = chain.thenCompose(ignoredVoid ->
                    generateSingleQuest(player, completedQuest, forbiddenTargets, forbiddenTypes).thenAccept(generatedData -> {
                        // A null result means that branch gave up after its retries; the chain
                        // still goes on to the next branch.
                        if (generatedData != null) {
                            generatedData.objectives().forEach(obj -> forbiddenTargets.add(obj.item()));
                            generatedData.rewards().forEach(rew -> forbiddenTargets.add(rew.item()));
                            // Only the first objective's type is forbidden for later branches,
                            // which pushes each branch toward a different kind of task.
                            generatedData.objectives().stream().findFirst().ifPresent(obj -> forbiddenTypes.add(obj.objectiveType()));
                        }
                    })
            );
        }

        // An exception in any step skips all remaining steps, because thenCompose passes the
        // failure along; it is logged here instead of being lost.
        chain.exceptionally(ex -> {
            QuestMod.LOGGER.error("[AI Brancher] An error occurred in the quest generation chain.", ex);
            return null;
        });
    }

    /**
     * Assumes the completed quest has at least one objective, since both the query and the prompt
     * read objectives.get(0). Runs the inspiration lookup, then formats up to the returned
     * examples, builds the prompt and enters the retry loop.
     */
    private static CompletableFuture<GeneratedQuestData> generateSingleQuest(ServerPlayer player, Quest completedQuest, List<String> forbiddenTargets, List<String> forbiddenTypes) {
        String playerHistory = getFullHistory(player);
        String queryForLibrarian = "After completing a quest for '" + completedQuest.objectives.get(0).item + "', what is a different, alternative progression path for the player?";

        return findRelevantQuestsFromLibrarian(queryForLibrarian).thenCompose(inspirations -> {
            StringBuilder inspirationContext = new StringBuilder();
            // A failed lookup returns null, and the prompt is then built with an empty inspiration
            // section rather than failing.
            if (inspirations != null && inspirations.length > 0) {
                inspirationContext.append("Here are some examples of how other quest designers handle progression:\n");

                for (LibrarianResponse resp : inspirations) {
                    inspirationContext.append("\n// --- Inspiration Quest Example ---\n");

                    if (resp.title != null) {
                        // Strips every character outside 7-bit ASCII before the title goes into
                        // the prompt.
                        String cleanTitle = resp.title.replaceAll("[^\\x00-\\x7F]", "").trim();
                        inspirationContext.append("Title: ").append(cleanTitle).append("\n");
                    }
                    if (resp.description != null && !resp.description.isBlank()) {
                        // Newlines are flattened so each example field stays on one prompt line.
                        String cleanDescription = resp.description.replace("\n", " ").replace("\r", " ");
                        inspirationContext.append("Description: ").append(cleanDescription).append("\n");
                    }
                    if (resp.tasks != null && !resp.tasks.isEmpty()) {
                        inspirationContext.append("Objective: ").append(String.join(", ", resp.tasks)).append("\n");
                    }
                    if (resp.rewards != null && !resp.rewards.isEmpty()) {
                        inspirationContext.append("Reward: ").append(String.join(", ", resp.rewards)).append("\n");
                    }
                    if (resp.dependencies != null && !resp.dependencies.isEmpty()) {
                        // Dependencies are only flagged, not named, in the example text.
                        inspirationContext.append("Requires completing another quest first.\n");
                    }
                }
            }
            QuestMod.LOGGER.info("[AI Brancher] Using formatted inspirations:\n{}", inspirationContext);

            String initialPrompt = buildInitialPrompt(completedQuest, forbiddenTargets, forbiddenTypes, playerHistory, inspirationContext.toString());
            // The data is returned while activation is only queued. The caller's forbidden lists
            // may therefore update before the quest actually exists in the registry.
            return generateQuestWithRetries(initialPrompt, MAX_RETRIES).thenApply(finalQuestData -> {
                if (finalQuestData != null) {
                    // The registry, player data and packets belong to the server thread.
                    player.level().getServer().execute(() -> activateGeneratedQuest(player, completedQuest, finalQuestData));
                }
                return finalQuestData;
            });
        });
    }

    /**
     * Sends the prompt and validates the reply; on failure it recurses with a correction appended
     * to the prompt so far, so the prompt grows with each retry. It never completes exceptionally
     * for a bad reply; it completes with null once retriesLeft reaches zero.
     */
    private static CompletableFuture<GeneratedQuestData> generateQuestWithRetries(String userPrompt, int retriesLeft) {
        String systemPrompt = "You are a highly creative Minecraft modpack quest designer. You output data in a simple, clean key-value format. Each key must be on a new line. Do not use JSON or quotes.";

        return QuestGeneratorAgent.ask(systemPrompt, userPrompt).thenCompose(responseText -> {
            QuestMod.LOGGER.info("[AI RAW RESPONSE]\n{}", responseText);

            if (responseText == null || responseText.isBlank()) {
                QuestMod.LOGGER.error("[AI] Received an empty response.");
                if (retriesLeft > 0) {
                    return generateQuestWithRetries(userPrompt + "\n\n--- CORRECTION REQUIRED ---\nYour response was empty. Please generate the quest data again.", retriesLeft - 1);
                }
                return CompletableFuture.completedFuture(null);
            }

            String validationError = null;
            GeneratedQuestData questData = null;

            try {
                GeneratedQuestData rawQuestData = parseKeyValueResponse(responseText);
                if (rawQuestData != null) {
                    String finalIcon = rawQuestData.icon();
                    // A missing icon is filled before correction and validation. The first
                    // objective's target is used, so a valid objective also gives a valid icon.
                    if (finalIcon == null || finalIcon.isBlank()) {
                        if (!rawQuestData.objectives().isEmpty()) {
                            finalIcon = rawQuestData.objectives().get(0).item();
                            QuestMod.LOGGER.info("[AI Auto-Correct] AI failed to provide an icon. Using first objective target as a fallback: '{}'", finalIcon);
                        } else {
                            finalIcon = "minecraft:barrier";
                            QuestMod.LOGGER.warn("[AI Auto-Correct] AI provided no icon and no objectives. Defaulting to barrier.");
                        }
                    }

                    // Auto-correct tags
                    String correctedIcon = findBestMatchingTag(finalIcon);
                    List<ObjectiveData> correctedObjectives = rawQuestData.objectives().stream()
                            .map(obj -> new ObjectiveData(
                                    obj.objectiveType(),
                                    ("ITEM_SUBMIT".equals(obj.objectiveType()) || "BLOCK_BREAK".equals(obj.objectiveType())) ? findBestMatchingTag(obj.item()) : obj.item(),
                                    obj.amount()
                            )).collect(Collectors.toList());

                    questData = new GeneratedQuestData(rawQuestData.displayName(), rawQuestData.description(), correctedIcon, correctedObjectives, rawQuestData.rewards());
                }
                // A null parse result and a failed registry check both become text that is fed
                // back to the model.
                validationError = (questData == null) ? "Failed to parse response or required keys are missing." : validateQuestData(questData);
            } catch (Exception e) {
                QuestMod.LOGGER.error("[AI Parser/Validator] CRITICAL EXCEPTION: {}", e.getMessage());
                validationError = "Response was malformed or caused an exception: " + e.getMessage();
            }

            if (validationError == null) return CompletableFuture.completedFuture(questData);

            QuestMod.LOGGER.warn("[AI Validator] Validation failed: {}", validationError);
            if (retriesLeft <= 0) {
                QuestMod.LOGGER.error("[AI] Max retries reached. Aborting.");
                return CompletableFuture.completedFuture(null);
            }

            // Depends on the message formats built in validateQuestData. "Invalid objective target
            // ID 'minecraft:zombi' for type 'MOB_KILL'" gives "minecraft:zombi" from the quoted
            // form, and "Invalid reward item ID: 'minecraft:diamondd'. ..." gives "minecraft:diamondd".
            // "Invalid icon ID: foo:bar" gives "foo:bar" from the text after the last ": ".
            // Anything else gives "unknown".
            String invalidId = extractInvalidId(validationError);
            // The pool of suggestions is chosen by keywords in the error text, so it also depends
            // on validateQuestData's wording.
            List<String> suggestions = findSimilarValidIds(validationError, invalidId);
            String correctionPrompt = String.format("\n\n--- CORRECTION REQUIRED ---\nYour response was invalid: %s.\nPlease correct it.", validationError);
            // The "unknown" sentinel suppresses the wrong-ID hint, leaving only the general error
            // text.
            if (!"unknown".equals(invalidId)) correctionPrompt += String.format("\nThe ID '%s' is wrong. Similar, valid IDs: %s", invalidId, suggestions);

            return generateQuestWithRetries(userPrompt + correctionPrompt, retriesLeft - 1);
        });
    }

    private static String buildInitialPrompt(Quest completedQuest, List<String> forbiddenTargets, List<String> forbiddenTypes, String playerHistory, String inspirationContext) {
        String availableModsContext = String.join(", ", ModContextScanner.ALL_MOD_IDS);
        // Forbidden lists, mod IDs and history are inlined as comma lists. The example writes a
        // literal backslash-n in the description, which parseKeyValueResponse turns back into a
        // newline.
        return "TASK: Design ONE new, creative, and varied quest that is a logical SUCCESSOR to the COMPLETED QUEST.\n\n" +
                "**STRICT RULES:**\n" +
                "1. You MUST use numbered keys (e.g., `objectiveType1`, `rewardItem1`).\n" +
                "2. **Rewards MUST be a specific item ID (e.g., `minecraft:diamond`). You MUST NOT use a tag (like `#minecraft:logs`) as a reward.**\n" +
                "3. `objectiveType` MUST be one of the following: `ITEM_SUBMIT`, `BLOCK_BREAK`, `MOB_KILL`, `BIOME_VISIT`, `DIMENSION_VISIT`. **Do NOT invent new types like `ITEM_CRAFT`.**\n" +
                "4. The `objectiveTarget` MUST logically match the `objectiveType`. (e.g., `MOB_KILL` requires a mob ID, not an item ID).\n" +
                "5. The 'GLOBAL FORBIDDEN TARGETS' list is critical. DO NOT use any item from this list as an objective OR a reward.\n" +
                "6. For tags, if you are unsure of the name, **make your best guess** (e.g., `#c:ores`). The system will auto-correct it.\n\n" +
                "--- EXAMPLE ---\n" +
                "displayName: Miner's First Step\n" +
                "description: Ores are key to progress.\\nGather any common ore.\n" +
                "icon: #c:ores\n" +
                "objectiveType1: BLOCK_BREAK\n" +
                "objectiveTarget1: #c:ores\n" +
                "objectiveAmount1: 16\n" +
                "rewardItem1: minecraft:furnace\n" +
                "rewardAmount1: 1\n\n" +
                "--- CONTEXT FOR THE NEW QUEST ---\n" +
                "COMPLETED QUEST: " + completedQuest.displayName + " (Objective: " + completedQuest.objectives.get(0).item + ")\n" +
                "GLOBAL FORBIDDEN TARGETS (DO NOT USE): [" + String.join(", ", forbiddenTargets) + "]\n" +
                "FORBIDDEN OBJECTIVE TYPES (DO NOT USE): [" + String.join(", ", forbiddenTypes) + "]\n" +
                "ALLOWED MODS: [" + availableModsContext + "]\n" +
                "PLAYER HISTORY: [" + playerHistory + "]\n" +
                "--- INSPIRATION FROM SIMILAR QUESTS ---\n" +
                inspirationContext +
                "\n\nNow, generate a new, unique quest. Adhere to all STRICT RULES.";
    }

    /**
     * Reads the reply line by line, splitting each line at its first colon, so values such as
     * "minecraft:diamond" keep their own colon. Numbered keys fill per-index maps, which are then
     * assembled for indices 1 to 5. Returns null if a required field, every objective or every
     * reward is missing.
     */
    private static GeneratedQuestData parseKeyValueResponse(String response) {
        if (response == null || response.isBlank()) return null;

        String displayName = null, description = null, icon = null;
        Map<Integer, String> objTypes = new HashMap<>(), objTargets = new HashMap<>(), rewardItems = new HashMap<>(), rewardEnchantIDs = new HashMap<>(), rewardPotionIDs = new HashMap<>();
        Map<Integer, Integer> objAmounts = new HashMap<>(), rewardAmounts = new HashMap<>(), rewardEnchantLvls = new HashMap<>();

        // \w+ is greedy and also matches digits, so only the last digit becomes the index.
        // "objectiveType1" gives "objectiveType" and 1, while "objectiveType12" gives
        // "objectiveType1" and 2, which matches no case and is dropped.
        Pattern p = Pattern.compile("(\\w+)(\\d+)");

        // Replies with CRLF line endings still work, because the trailing carriage return is
        // removed by trim.
        for (String line : response.split("\n")) {
            int colonIndex = line.indexOf(':');
            if (colonIndex == -1) continue;
            String key = line.substring(0, colonIndex).trim(), value = line.substring(colonIndex + 1).trim();

            Matcher m = p.matcher(key);
            if (m.matches()) {
                String baseKey = m.group(1);
                // The group is a single digit, so this parse cannot fail.
                int index = Integer.parseInt(m.group(2));
                try {
                    switch (baseKey) {
                        case "objectiveType" -> objTypes.put(index, value);
                        case "objectiveTarget" -> objTargets.put(index, value);
                        case "objectiveAmount" -> objAmounts.put(index, Integer.parseInt(value));
                        case "rewardItem" -> rewardItems.put(index, value);
                        case "rewardAmount" -> rewardAmounts.put(index, Integer.parseInt(value));
                        case "rewardEnchantmentID" -> rewardEnchantIDs.put(index, value);
                        case "rewardEnchantmentLevel" -> rewardEnchantLvls.put(index, Integer.parseInt(value));
                        case "rewardPotionID" -> rewardPotionIDs.put(index, value);
                    }
                } catch (NumberFormatException e) {
                    QuestMod.LOGGER.warn("[AI Parser] Failed to parse number for key '{}': {}", key, value);
                }
            } else {
                // Unknown keys are ignored, and a repeated key overwrites the earlier value.
                switch (key) {
                    case "displayName" -> displayName = value;
                    case "description" -> description = value.replace("\\n", "\n");
                    case "icon" -> icon = value;
                }
            }
        }

        List<ObjectiveData> objectives = new ArrayList<>();
        // An objective needs both a type and a target at the same index; gaps are allowed.
        // Example: type1, target1 and type3 without target3 give a single objective.
        for(int i=1; i<=5; i++) if(objTypes.containsKey(i) && objTargets.containsKey(i)) objectives.add(new ObjectiveData(objTypes.get(i), objTargets.get(i), objAmounts.getOrDefault(i, 1)));

        List<RewardData> rewards = new ArrayList<>();
        // Only the item is required for a reward; amount and enchantment level default to 1.
        for(int i=1; i<=5; i++) if(rewardItems.containsKey(i)) rewards.add(new RewardData(rewardItems.get(i), rewardAmounts.getOrDefault(i, 1), rewardEnchantIDs.get(i), rewardEnchantLvls.getOrDefault(i, 1), rewardPotionIDs.get(i)));

        if (displayName == null || description == null || icon == null || objectives.isEmpty() || rewards.isEmpty()) return null;

        return new GeneratedQuestData(displayName, description, icon, objectives, rewards);
    }

    /**
     * Returns null when valid, otherwise the first problem found, checking the icon, then rewards,
     * then objectives. extractInvalidId and findSimilarValidIds parse these exact message formats.
     * ResourceLocation.parse throws on malformed IDs, which the catch turns into a generic
     * message.
     */
    private static String validateQuestData(GeneratedQuestData data) {
        try {
            String iconId = data.icon();
            // Tag icons are checked for syntax only, not for whether the tag exists.
            if (iconId.startsWith("#")) {
                ResourceLocation.parse(iconId.substring(1));
            } else if (!BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(iconId))) {
                return String.format("Invalid icon ID: %s", iconId);
            }

            for (RewardData reward : data.rewards()) {
                String rewardId = reward.item();
                if (rewardId.startsWith("#")) {
                    return String.format("Invalid reward item ID: '%s'. Rewards cannot be tags.", rewardId);
                }
                if (!BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(rewardId))) {
                    return String.format("Invalid reward item ID: '%s'. This item does not exist.", rewardId);
                }
            }

            for (ObjectiveData objective : data.objectives()) {
                String targetId = objective.item();
                boolean isTag = targetId.startsWith("#");

                // Tag targets are likewise only syntax-checked, whatever the objective type.
                if (isTag) {
                    ResourceLocation.parse(targetId.substring(1));
                    continue;
                }

                // Unlike icons and rewards, non-tag objective targets must carry an explicit
                // namespace.
                if (!targetId.contains(":")) {
                    return String.format("Invalid objective target ID format: '%s'. Must be 'namespace:path'.", targetId);
                }

                // Upper-casing accepts any casing of the type. Biome and dimension targets are
                // never looked up, and any unlisted type fails.
                boolean targetIsValid = switch (objective.objectiveType().toUpperCase()) {
                    case "ITEM_SUBMIT" -> BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(targetId));
                    case "BLOCK_BREAK" -> BuiltInRegistries.BLOCK.containsKey(ResourceLocation.parse(targetId));
                    case "MOB_KILL" -> BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.parse(targetId));
                    case "BIOME_VISIT", "DIMENSION_VISIT" -> true;
                    default -> false;
                };
                if (!targetIsValid) return String.format("Invalid objective target ID '%s' for type '%s'", targetId, objective.objectiveType());
            }
        } catch (Exception e) {
            return String.format("Exception during validation: %s", e.getMessage());
        }
        return null;
    }

    private static String extractInvalidId(String errorMessage) {
        // Both quoted forms: "ID 'x'" (objective targets) and "ID: 'x'" (rewards).
        Matcher quotedId = Pattern.compile("ID:? '([^']*)'").matcher(errorMessage);
        if (quotedId.find()) return quotedId.group(1);
        // The fallback yields "unknown" for most other messages. "Invalid objective target ID
        // format: 'x'. Must be..." does not match the quoted pattern, because "ID" is followed by
        // " format". Its last ": " segment contains spaces, so it too gives "unknown".
        String[] parts = errorMessage.split(": ");
        if (parts.length > 1 && !parts[parts.length - 1].contains(" ")) return parts[parts.length - 1];
        return "unknown";
    }

    /**
     * Item IDs are suggested for icon, reward, ITEM_SUBMIT and BLOCK_BREAK errors, and mob IDs for
     * MOB_KILL errors. A message matching both adds both groups.
     */
    private static List<String> findSimilarValidIds(String errorMessage, String invalidId) {
        List<String> suggestions = new ArrayList<>();
        if (errorMessage.contains("icon") || errorMessage.contains("reward") || errorMessage.contains("ITEM_SUBMIT") || errorMessage.contains("BLOCK_BREAK")) {
            suggestions.addAll(findSimilar(invalidId, ModContextScanner.ALL_ITEMS, 5));
        }
        if (errorMessage.contains("MOB_KILL")) {
            suggestions.addAll(findSimilar(invalidId, ModContextScanner.ALL_MOBS, 5));
        }

        // A placeholder keeps the prompt from showing an empty list.
        return suggestions.isEmpty() ? List.of("no suggestions available") : suggestions;
    }

    /**
     * Returns up to limit IDs from the pool. Without a usable ID it returns the first "minecraft:"
     * entries in pool order. Otherwise it ranks every entry by edit distance below 8. Example:
     * "minecraft:diamondd" against "minecraft:diamond" scores 1. The sort is stable, so ties keep
     * pool order.
     */
    private static List<String> findSimilar(String invalidId, List<String> idPool, int limit) {
        if ("unknown".equals(invalidId) || invalidId.isBlank()) {
            return idPool.stream().filter(id -> id.startsWith("minecraft:")).limit(limit).collect(Collectors.toList());
        }
        return idPool.stream()
                .map(validId -> new AbstractMap.SimpleEntry<>(validId, Levenshtein.calculate(invalidId, validId)))
                .filter(entry -> entry.getValue() < 8)
                .sorted(Comparator.comparingInt(Map.Entry::getValue))
                .limit(limit)
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }

    /**
     * Searches one column outward from startY, trying below before above. Offset 0 tests startY,
     * and offset 1 tests y+1 then y-1. Example: starting at y 4 with 4 and 5 taken, 3 is returned.
     * After 19 occupied cells (offsets up to 9) the start position is returned, even though it is
     * taken.
     */
    private static int[] findNextAvailablePosition(QuestChapter chapter, int startX, int startY) {
        for (int offset = 0; offset < 10; offset++) {
            int yDown = startY + offset;
            int yUp = startY - offset;

            if (chapter.quests.stream().noneMatch(q -> q.x == startX && q.y == yDown)) {
                return new int[]{startX, yDown};
            }
            if (offset > 0 && chapter.quests.stream().noneMatch(q -> q.x == startX && q.y == yUp)) {
                return new int[]{startX, yUp};
            }
        }
        return new int[]{startX, startY};
    }

    /**
     * Runs on the server thread through the execute call in generateSingleQuest. If the completed
     * quest's chapter cannot be found, nothing is created and nothing is logged.
     */
    private static void activateGeneratedQuest(ServerPlayer player, Quest completedQuest, GeneratedQuestData data) {
        Optional<QuestChapter> targetChapterOpt = QuestRegistry.findChapterForQuest(completedQuest.id);
        targetChapterOpt.ifPresent(chapter -> {
            try {
                Quest newQuest = new Quest();
                // A random UUID gives each generated quest a new ID, even when two branches have
                // identical content.
                newQuest.id = "ai_quest_" + UUID.randomUUID();
                newQuest.displayName = data.displayName();
                newQuest.description = data.description();
                newQuest.icon = data.icon();

                // The new quest is placed one column right of the completed one, which becomes its
                // only dependency.
                int[] newPosition = findNextAvailablePosition(chapter, completedQuest.x + 1, completedQuest.y);
                newQuest.x = newPosition[0];
                newQuest.y = newPosition[1];

                newQuest.dependencies = new ArrayList<>(List.of(completedQuest.id));
                newQuest.objectives = new ArrayList<>();
                newQuest.rewards = new ArrayList<>();

                for (ObjectiveData objData : data.objectives()) {
                    Quest.Objective obj = new Quest.Objective();
                    obj.type = objData.objectiveType();
                    obj.item = objData.item();
                    obj.amount = objData.amount();
                    newQuest.objectives.add(obj);
                }

                for (RewardData rewData : data.rewards()) {
                    Quest.Reward rew = new Quest.Reward();
                    // Every generated reward is an item reward.
                    rew.type = "ITEM";
                    rew.item = rewData.item();
                    rew.amount = rewData.amount();
                    if (rewData.enchantmentId() != null && !rewData.enchantmentId().isBlank()) {
                        // An enchantment takes precedence over a potion when both are given.
                        // Enchanted books store it under stored_enchantments and other items under
                        // enchantments. Example: sharpness level 3 on a diamond sword gives
                        // {"minecraft:enchantments":{"minecraft:sharpness":3}}.
                        String key = "minecraft:enchanted_book".equals(rew.item) ? "minecraft:stored_enchantments" : "minecraft:enchantments";
                        rew.nbt = String.format("{\"%s\":{\"%s\":%d}}", key, rewData.enchantmentId(), rewData.enchantmentLevel());
                    } else if (rewData.potionId() != null && !rewData.potionId().isBlank()) {
                        rew.nbt = String.format("{\"minecraft:potion_contents\":{potion:\"%s\"}}", rewData.potionId());
                    } else {
                        rew.nbt = null;
                    }
                    newQuest.rewards.add(rew);
                }

                // The registry is written before syncing, so the packet sent next already includes
                // the new quest.
                QuestRegistry.createOrUpdateQuest(chapter.id, newQuest);
                QuestMod.LOGGER.info("Successfully activated new AI-generated branch: '{}'", newQuest.displayName);
                // Every online player is resynced, not just this one, because the chapter change
                // is shared.
                syncAllPlayers(player.level().getServer());

            } catch (Exception e) {
                QuestMod.LOGGER.error("Failed to activate the generated quest.", e);
            }
        });
    }

    /**
     * Sends each player the full chapter list together with that player's own claimable and
     * completed sets. A null server sends nothing.
     */
    private static void syncAllPlayers(MinecraftServer server) {
        if (server != null) {
            server.getPlayerList().getPlayers().forEach(p -> {
                PlayerQuests pq = p.getData(QuestMod.PLAYER_QUESTS.get());
                PacketDistributor.sendToPlayer(p, new PacketHandler.ClientboundFullSyncPacket(QuestRegistry.getAllChapters(), pq.getClaimableQuests(), pq.getCompletedQuests()));
            });
        }
    }

    /**
     * Posts the query with k set to 3, using Gson to escape the query as a JSON string. A non-200
     * status, a blank body or any exception completes with null, which generateSingleQuest treats
     * as no inspirations.
     */
    private static CompletableFuture<LibrarianResponse[]> findRelevantQuestsFromLibrarian(String query) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                String jsonPayload = "{\"query\": " + gson.toJson(query) + ", \"k\": 3}";
                HttpRequest request = HttpRequest.newBuilder().uri(URI.create("http://127.0.0.1:5173/find_quests")).header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(jsonPayload)).timeout(Duration.ofSeconds(10)).build();
                HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() != 200 || response.body() == null || response.body().isBlank()) return null;
                return gson.fromJson(response.body(), LibrarianResponse[].class);
            } catch (Exception e) {
                QuestMod.LOGGER.error("[AI Librarian] Failed to get or parse inspirations", e);
                return null;
            }
        });
    }

    /**
     * Lists, comma-separated, the distinct objective targets of the player's completed quests.
     * Completed IDs no longer in the registry are skipped, and an empty string results when there
     * are none.
     */
    private static String getFullHistory(ServerPlayer player) {
        return player.getData(QuestMod.PLAYER_QUESTS.get()).getCompletedQuests().stream()
                .flatMap(id -> QuestRegistry.getQuest(id).stream())
                .filter(q -> q.objectives != null)
                .flatMap(q -> q.objectives.stream())
                .map(o -> o.item)
                .distinct()
                .collect(Collectors.joining(", "));
    }
}
