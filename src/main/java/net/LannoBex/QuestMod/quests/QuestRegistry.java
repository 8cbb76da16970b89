/*
 * Holds the quest chapters in static state. loadBaseQuests reads chapter JSON files from the
 * config directory, creating a default file first when the directory is missing. loadWorldQuests
 * then deep-copies those chapters into the active list, appends the AI quests stored in the world
 * save, and rebuilds the id-to-quest map. The edit methods change the active chapters and write
 * either a chapter file or the world AI file, chosen by the "ai_quest_" id prefix and the global
 * save setting. After a chapter file is written, they reload the base chapters from disk.
 */
package net.LannoBex.QuestMod.quests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.LannoBex.QuestMod.ModServerConfigs;
import net.LannoBex.QuestMod.QuestMod;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.FMLPaths;

public class QuestRegistry {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path QUEST_CHAPTERS_DIR_PATH = FMLPaths.CONFIGDIR.get().resolve("questtapestry/chapters");
    /**
     * Stays null until loadWorldQuests runs and is reset by clearWorldQuests; while it is null,
     * saveWorldAiQuests writes nothing.
     */
    private static Path worldAiQuestFilePath = null;

    /**
     * baseChapters mirrors the disk files, activeChapters is the per-world working copy, and
     * activeQuests indexes the active quests by id, where a later put with the same id replaces
     * the earlier one.
     */
    private static List<QuestChapter> baseChapters = new ArrayList<>();
    private static List<QuestChapter> activeChapters = new ArrayList<>();
    private static Map<String, Quest> activeQuests = new HashMap<>();

    public static void loadBaseQuests() {
        baseChapters.clear();
        // If the default file cannot be created, the method returns with baseChapters left empty.
        if (!Files.exists(QUEST_CHAPTERS_DIR_PATH)) {
            try { createDefaultQuestFiles(); } catch (IOException e) { QuestMod.LOGGER.error("Failed to create default quest chapter directory!", e); return; }
        }
        // Files.walk descends into subdirectories, so any file whose path ends in ".json" at any
        // depth is read as a chapter.
        try (Stream<Path> paths = Files.walk(QUEST_CHAPTERS_DIR_PATH)) {
            paths.filter(path -> path.toString().endsWith(".json")).forEach(path -> {
                try (FileReader reader = new FileReader(path.toFile())) {
                    QuestChapter chapter = GSON.fromJson(reader, QuestChapter.class);
                    // A file that parses to null or lacks an id is skipped, but a bad file does
                    // not stop the others from loading.
                    if (chapter != null && chapter.id != null) baseChapters.add(chapter);
                    else QuestMod.LOGGER.warn("Skipping invalid quest chapter file: {}", path);
                } catch (Exception e) { QuestMod.LOGGER.error("Failed to load quest chapter from file: {}", path, e); }
            });
            // List.sort is stable, so chapters with equal sortIndex keep the order in which the
            // walk found them.
            baseChapters.sort(Comparator.comparingInt(c -> c.sortIndex));
            QuestMod.LOGGER.info("Loaded and sorted {} base chapters from {} files.", baseChapters.size(), QUEST_CHAPTERS_DIR_PATH);
        } catch (IOException e) { QuestMod.LOGGER.error("Could not read quest chapters directory.", e); }
    }

    public static void loadWorldQuests(MinecraftServer server) {
        Path worldDir = server.getWorldPath(LevelResource.ROOT);
        worldAiQuestFilePath = worldDir.resolve("questtapestry/ai_quests.json");
        // The JSON round trip makes deep copies, so merging AI quests into a chapter never changes
        // the matching base chapter.
        activeChapters = baseChapters.stream().map(c -> GSON.fromJson(GSON.toJson(c), QuestChapter.class)).collect(Collectors.toList());
        if (Files.exists(worldAiQuestFilePath)) {
            try (FileReader reader = new FileReader(worldAiQuestFilePath.toFile())) {
                QuestChapter[] aiChapters = GSON.fromJson(reader, QuestChapter[].class);
                if (aiChapters != null) {
                    for (QuestChapter aiChapter : aiChapters) {
                        // AI chapters whose id matches no base chapter are dropped. Matching AI
                        // quests are appended after the base quests, so if an id appears twice the
                        // AI quest wins in rebuildQuestMap.
                        activeChapters.stream().filter(c -> c.id.equals(aiChapter.id)).findFirst().ifPresent(activeChapter -> activeChapter.quests.addAll(aiChapter.quests));
                    }
                    QuestMod.LOGGER.info("Successfully merged AI quests from world save.");
                }
            } catch (Exception e) { QuestMod.LOGGER.error("Failed to load or parse world-specific AI quest file.", e); }
        }
        // Runs even when the AI file is absent or fails to parse, so the map always reflects at
        // least the base chapters.
        rebuildQuestMap();
    }
    
    public static void clearWorldQuests() {
        worldAiQuestFilePath = null;
        activeChapters.clear();
        activeQuests.clear();
        QuestMod.LOGGER.info("Cleared world-specific quest data.");
    }

    private static void rebuildQuestMap() {
        activeQuests.clear();
        for (QuestChapter chapter : activeChapters) {
            // Chapters are walked in list order, so a quest id found in two chapters maps to the
            // one in the later chapter.
            if (chapter.quests != null) for (Quest quest : chapter.quests) activeQuests.put(quest.id, quest);
        }
        QuestMod.LOGGER.info("Rebuilt active quest map with {} total quests.", activeQuests.size());
    }

    public static void createOrUpdateQuest(String chapterId, Quest questData) {
        activeChapters.stream().filter(c -> c.id.equals(chapterId)).findFirst().ifPresent(chapter -> {
            // Computed before the id can be replaced. A "new_quest_" id turned into a UUID never
            // counts as an AI quest.
            boolean isAiQuest = (questData.id != null && questData.id.startsWith("ai_quest_"));
            if (questData.id.startsWith("new_quest_")) questData.id = UUID.randomUUID().toString();
            // Any stored quest with the same id is removed first, so an update moves that quest to
            // the end of the chapter's list.
            chapter.quests.removeIf(q -> q.id.equals(questData.id));
            chapter.quests.add(questData);
            activeQuests.put(questData.id, questData);

            // AI quests go to the world file unless the global setting is on. Every other quest is
            // written to the shared chapter file. Reloading refreshes baseChapters only; the
            // active copy already holds the change.
            if (isAiQuest) {
                if (ModServerConfigs.AI_SAVE_QUESTS_GLOBALLY.get()) {
                    saveChapterToFile(chapter);
                    loadBaseQuests();
                } else {
                    saveWorldAiQuests();
                }
            } else {
                saveChapterToFile(chapter);
                loadBaseQuests();
            }
        });
    }

    /**
     * Returns null when the id would leave the chapters directory. For example, "intro" gives
     * chapters/intro.json, while "../../x" normalizes to a path outside the base and is rejected.
     */
    private static Path resolveChapterFile(String chapterId) {
        Path base = QUEST_CHAPTERS_DIR_PATH.toAbsolutePath().normalize();
        Path file = base.resolve(chapterId + ".json").normalize();
        return file.startsWith(base) && !file.equals(base) ? file : null;
    }

    private static void saveChapterToFile(QuestChapter chapter) {
        Path chapterFile = resolveChapterFile(chapter.id);
        if (chapterFile == null) {
            QuestMod.LOGGER.error("Refusing to save chapter with invalid id: {}", chapter.id);
            return;
        }
        // Works on a copy so that removing AI quests for the file leaves the in-memory chapter
        // untouched.
        QuestChapter chapterToSave = GSON.fromJson(GSON.toJson(chapter), QuestChapter.class);
        if (!ModServerConfigs.AI_SAVE_QUESTS_GLOBALLY.get()) {
            // When AI quests are kept per world, they are left out of the shared chapter file
            // because saveWorldAiQuests stores them.
            chapterToSave.quests.removeIf(q -> q.id.startsWith("ai_quest_"));
        }
        try (Writer writer = new FileWriter(chapterFile.toFile())) {
            GSON.toJson(chapterToSave, writer);
        } catch (IOException e) {
            QuestMod.LOGGER.error("Failed to save chapter file: {}", chapterFile, e);
        }
    }

    private static void saveWorldAiQuests() {
        if (worldAiQuestFilePath == null) return;
        List<QuestChapter> aiChaptersToSave = new ArrayList<>();
        for (QuestChapter activeChapter : activeChapters) {
            // The world file is rewritten whole from every active chapter. Only chapters with at
            // least one AI quest are included, and each entry carries just its id and those
            // quests.
            List<Quest> aiQuestsInChapter = activeChapter.quests.stream().filter(q -> q.id.startsWith("ai_quest_")).collect(Collectors.toList());
            if (!aiQuestsInChapter.isEmpty()) {
                QuestChapter newAiChapter = new QuestChapter();
                newAiChapter.id = activeChapter.id;
                newAiChapter.quests = aiQuestsInChapter;
                aiChaptersToSave.add(newAiChapter);
            }
        }
        try {
            // Creates the questtapestry folder inside the world directory on first save.
            Files.createDirectories(worldAiQuestFilePath.getParent());
            try (Writer writer = new FileWriter(worldAiQuestFilePath.toFile())) {
                GSON.toJson(aiChaptersToSave, writer);
            }
        } catch (IOException e) { QuestMod.LOGGER.error("Failed to save world-specific AI quests!", e); }
    }

    public static void createChapter(String id, String displayName, String icon) {
        QuestChapter newChapter = new QuestChapter();
        newChapter.id = id; newChapter.displayName = displayName; newChapter.icon = icon; newChapter.quests = new ArrayList<>();
        // The new chapter sorts after all others. For sortIndex values 0, 3 and 5 it gets 6, and
        // with no chapters it gets 0.
        int maxIndex = activeChapters.stream().mapToInt(c -> c.sortIndex).max().orElse(-1);
        newChapter.sortIndex = maxIndex + 1;
        activeChapters.add(newChapter);
        saveChapterToFile(newChapter);
        loadBaseQuests();
    }

    public static void deleteChapter(String chapterId) {
        // Refuses to act while one or no chapters remain, even if the id is unknown.
        if (activeChapters.size() <= 1) return;
        activeChapters.removeIf(c -> c.id.equals(chapterId));
        Path chapterFile = resolveChapterFile(chapterId);
        if (chapterFile == null) {
            QuestMod.LOGGER.error("Refusing to delete chapter with invalid id: {}", chapterId);
        } else {
            try { Files.deleteIfExists(chapterFile); } catch (IOException e) { QuestMod.LOGGER.error("Failed to delete chapter file: {}", chapterFile, e); }
        }
        // The quest map is rebuilt so quests from the removed chapter no longer resolve through
        // getQuest.
        loadBaseQuests();
        rebuildQuestMap();
    }

    public static void deleteQuest(String chapterId, String questId) {
        activeChapters.stream().filter(c -> c.id.equals(chapterId)).findFirst().ifPresent(chapter -> {
            // If no quest has that id, nothing is saved and the map is left alone.
            boolean removed = chapter.quests.removeIf(q -> q.id.equals(questId));
            if (removed) {
                // Routing follows the id prefix and the global setting, as in createOrUpdateQuest.
                if (questId.startsWith("ai_quest_") && !ModServerConfigs.AI_SAVE_QUESTS_GLOBALLY.get()) {
                    saveWorldAiQuests();
                } else {
                    saveChapterToFile(chapter);
                    loadBaseQuests();
                }
                rebuildQuestMap();
            }
        });
    }

    /**
     * Copies the bundled default chapter. A missing resource raises IOException, which
     * loadBaseQuests logs before returning.
     */
    private static void createDefaultQuestFiles() throws IOException {
        Files.createDirectories(QUEST_CHAPTERS_DIR_PATH);
        Path defaultChapterFile = QUEST_CHAPTERS_DIR_PATH.resolve("getting_started.json");
        try (InputStream is = QuestRegistry.class.getResourceAsStream("/default_configs/chapters/getting_started.json")) {
            if (is == null) throw new IOException("Default chapter file not found in resources!");
            Files.copy(is, defaultChapterFile, StandardCopyOption.REPLACE_EXISTING);
        }
    }
    
    public static Optional<Quest> getQuest(String questId) { return Optional.ofNullable(activeQuests.get(questId)); }
    /**
     * Returns the live list, so changes made by callers alter the registry state.
     */
    public static List<QuestChapter> getAllChapters() { return activeChapters; }
    /**
     * Returns a snapshot copy of the map values.
     */
    public static List<Quest> getAllQuests() { return new ArrayList<>(activeQuests.values()); }
    public static Optional<QuestChapter> getChapter(String chapterId) { return activeChapters.stream().filter(c -> c.id.equals(chapterId)).findFirst(); }
    /**
     * Gives the first chapter in list order whose quests include the id.
     */
    public static Optional<QuestChapter> findChapterForQuest(String questId) { return activeChapters.stream().filter(c -> c.quests.stream().anyMatch(q -> q.id.equals(questId))).findFirst(); }

    /**
     * Reports a cycle if any dependency of the quest already leads back to the quest's own id
     * within that chapter; an unknown chapter yields false. For example, if B depends on A and A
     * is saved with dependency B, then canReach(B, A) finds A among B's dependencies and returns
     * true.
     */
    public static boolean wouldCreateCircularDependency(String chapterId, Quest newOrUpdatedQuest) {
        QuestChapter chapter = activeChapters.stream()
                .filter(c -> c.id.equals(chapterId))
                .findFirst()
                .orElse(null);
        if (chapter == null) return false;

        // Each dependency starts with a fresh visited set.
        for (String depId : newOrUpdatedQuest.dependencies) {
            if (canReach(chapter, depId, newOrUpdatedQuest.id, new HashSet<>())) {
                return true;
            }
        }
        return false;
    }

    private static boolean canReach(QuestChapter chapter, String startQuestId, String targetQuestId, Set<String> visited) {
        // The target check comes before the visited check, so reaching the target counts even
        // through an already visited path. The visited set stops endless recursion on cycles that
        // already exist.
        if (startQuestId.equals(targetQuestId)) return true;
        if (visited.contains(startQuestId)) return false;
        visited.add(startQuestId);

        Quest startQuest = chapter.quests.stream()
                .filter(q -> q.id.equals(startQuestId))
                .findFirst()
                .orElse(null);
        // Dependencies on quests outside this chapter are treated as dead ends.
        if (startQuest == null) return false;

        for (String dependencyId : startQuest.dependencies) {
            if (canReach(chapter, dependencyId, targetQuestId, visited)) {
                return true;
            }
        }
        return false;
    }

    public static void editChapter(String chapterId, String newDisplayName, String newIcon) {
        // An unknown id is ignored. The id itself is not changed, so the chapter keeps the same
        // file.
        activeChapters.stream().filter(c -> c.id.equals(chapterId)).findFirst().ifPresent(chapter -> {
            chapter.displayName = newDisplayName;
            chapter.icon = newIcon;
            saveChapterToFile(chapter);
            loadBaseQuests();
        });
    }

/**
 * Swaps sortIndex with the neighbour in list order. Moving the first chapter up or the last
 * chapter down does nothing. For example, with a(0), b(1), c(4), moving c up gives c 1 and b 4, so
 * the order becomes a, c, b.
 */
public static void moveChapter(String chapterId, boolean moveUp) {
    int index = -1;
    for (int i = 0; i < activeChapters.size(); i++) {
        if (activeChapters.get(i).id.equals(chapterId)) {
            index = i;
            break;
        }
    }

    if (index == -1) return;

    int swapIndex = moveUp ? index - 1 : index + 1;

    if (swapIndex >= 0 && swapIndex < activeChapters.size()) {
        QuestChapter chapterToMove = activeChapters.get(index);
        QuestChapter otherChapter = activeChapters.get(swapIndex);
        
        // Swap their sortIndex values
        int tempIndex = chapterToMove.sortIndex;
        chapterToMove.sortIndex = otherChapter.sortIndex;
        otherChapter.sortIndex = tempIndex;
        
        // Re-sort the list based on the new sortIndex
        activeChapters.sort(Comparator.comparingInt(c -> c.sortIndex));
        
        // Save the changes for both modified chapters
        saveChapterToFile(chapterToMove);
        saveChapterToFile(otherChapter);

        // Only the two chapter files are rewritten, and activeChapters is already re-sorted in
        // memory.
        loadBaseQuests();
    }
}
}
