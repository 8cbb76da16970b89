/*
 * Drives one shared game through commands and checks what reaches the registry, the client and the
 * files on disk. The tests run in a fixed @Order and build on each other's state. Test 4 makes
 * gather_wood claimable and test 5 expects that after a restart. Test 6 stops and restarts the
 * server. Test 8 deletes the shipped chapter for good, so it has to run last. Each driver.run call
 * returns everything printed while its lines ran, and assertions search that text for the
 * "[chat]", "[client]", "[server]" and "[gui]" prefixes.
 */
package net.LannoBex.QuestMod;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.LannoBex.QuestMod.ai.ModContextScanner;
import net.LannoBex.QuestMod.ai.QuestGeneratorAgent;
import net.LannoBex.QuestMod.ai.providers.OpenAiCompatibleServiceProvider;
import net.LannoBex.QuestMod.client.ClientQuestData;
import net.LannoBex.QuestMod.client.QuestScreen;
import net.LannoBex.QuestMod.menu.QuestMenu;
import net.LannoBex.QuestMod.quests.QuestChapter;
import net.LannoBex.QuestMod.quests.QuestRegistry;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Mod loading, world start/stop, login sync, configs, persisted progress, open / edit_mode / movebutton. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameCoreTest {
    /**
     * Start of the chat line printed when the command parser rejects input; test 3 counts lines
     * beginning with it to prove both commands were refused.
     */
    private static final String REFUSED = "[chat] Incorrect argument for command";

    /**
     * Comparing chapter lists by id keeps order significant without depending on object identity.
     */
    private static List<String> ids(List<QuestChapter> chapters) { return chapters.stream().map(c -> c.id).toList(); }

    @Test @Order(1)
    void loadingCopiesAndLoadsTheShippedChapterAndScansRegistries() throws Exception {
        GameDriver driver = GameDriver.get();
        // The shipped resource and the copied file must match byte for byte, so loading has to
        // copy the default chapter unchanged.
        Path copied = driver.dir.resolve("config/questtapestry/chapters/getting_started.json");
        try (InputStream shipped = QuestRegistry.class.getResourceAsStream("/default_configs/chapters/getting_started.json")) {
            assertArrayEquals(shipped.readAllBytes(), Files.readAllBytes(copied));
        }
        assertEquals(List.of("getting_started"), ids(QuestRegistry.getAllChapters()));
        // The shipped getting_started chapter holds five quests, and it is the only chapter
        // loaded.
        assertEquals(5, QuestRegistry.getAllQuests().size());
        assertTrue(ModContextScanner.ALL_ITEMS.contains("minecraft:oak_log"));
        assertTrue(ModContextScanner.ALL_MOBS.contains("minecraft:zombie"));
        assertTrue(ModContextScanner.ALL_ITEM_TAGS.contains("#minecraft:logs"));
        // Only vanilla content is present in this game, so the scanner finds exactly one mod id.
        assertEquals(List.of("minecraft"), ModContextScanner.ALL_MOD_IDS);
    }

    @Test @Order(2)
    void openShowsTheJournalWithTheChaptersAndConsoleIsRefused() throws Exception {
        GameDriver driver = GameDriver.get();
        String out = driver.run("/questtapestry open", "widgets");
        QuestScreen screen = assertInstanceOf(QuestScreen.class, Minecraft.getInstance().screen);
        QuestMenu clientMenu = (QuestMenu) screen.getMenu();
        assertEquals(ids(QuestRegistry.getAllChapters()), ids(clientMenu.chapters));
        // The client menu's chapters must be different objects from the registry's, which proves
        // they were decoded from the bytes sent to the client.
        assertNotSame(QuestRegistry.getAllChapters().get(0), clientMenu.chapters.get(0), "read from the bytes");
        assertEquals(5, clientMenu.chapters.get(0).quests.size());
        // The server-side player's open container is a QuestMenu as well, so the open went through
        // the server.
        assertInstanceOf(QuestMenu.class, driver.game.player().containerMenu);
        assertTrue(out.lines().anyMatch(l -> l.contains("ChapterButton") && l.contains("\"Getting Started\"")), out);
        // Escape closes the Journal so that later tests start with no screen open.
        driver.run("key escape");

        // The "server" prefix runs the command from the server console, which has no player, so it
        // fails with that message.
        out = driver.run("server /questtapestry open");
        assertTrue(out.contains("[server] A player is required to run this command here"), out);
    }

    @Test @Order(3)
    void editModeAndMoveButtonFlipClientFlagsOnlyAtOp2() throws Exception {
        GameDriver driver = GameDriver.get();
        String unknown = driver.run("/questtapestry nope");
        assertTrue(unknown.contains(REFUSED), unknown);
        // At op level 0 both commands are refused: exactly two refusal lines appear and neither
        // client flag changes.
        String out = driver.run("op 0", "/questtapestry edit_mode", "/questtapestry movebutton");
        assertEquals(2, out.lines().filter(l -> l.startsWith(REFUSED)).count(), out);
        assertFalse(ClientQuestData.isEditModeEnabled);
        assertFalse(ClientQuestData.moveButtonMode);

        // At op level 2 both commands are accepted. Edit mode answers in chat, while move mode
        // reports through a "[client]" line.
        out = driver.run("op 2", "/questtapestry edit_mode", "/questtapestry movebutton");
        assertTrue(out.contains("[chat] Edit mode toggled. Re-open the menu to see changes."), out);
        assertTrue(out.contains("[client] Button move mode enabled."), out);
        assertTrue(ClientQuestData.isEditModeEnabled);
        assertTrue(ClientQuestData.moveButtonMode);

        // A second run of each command toggles both flags back off. Ending with "op 0" leaves the
        // permission level where the next test expects it.
        out = driver.run("/questtapestry edit_mode", "/questtapestry movebutton", "op 0");
        assertTrue(out.contains("[client] Button move mode disabled."), out);
        assertFalse(ClientQuestData.isEditModeEnabled);
        assertFalse(ClientQuestData.moveButtonMode);
    }

    @Test @Order(4)
    void loginSendsTheFullSyncToTheClient() throws Exception {
        GameDriver driver = GameDriver.get();
        // Eight oak logs are given, and twenty ticks cover one full objective check, so
        // gather_wood becomes claimable.
        String out = driver.run("give minecraft:oak_log 8", "tick 20");
        assertTrue(out.contains("[chat] Objective for quest 'Gather Wood' has been achieved!"), out);
        // Emptying the client set first means only the login sync from the relog can refill it.
        ClientQuestData.claimableQuests = new HashSet<>();
        driver.run("relog");
        assertEquals(Set.of("gather_wood"), ClientQuestData.claimableQuests);
    }

    @Test @Order(5)
    void progressIsSavedWithTheCodecAndReadBackAfterRestart() throws Exception {
        GameDriver driver = GameDriver.get();
        // This single zombie kill is the counter that must survive the restart as
        // monster_hunter:minecraft:zombie = 1.
        driver.run("kill minecraft:zombie");
        String out = driver.run("restart", "tick 20");
        // No "achieved" message after the restart shows that the notified set was persisted, so
        // the announcement is not repeated.
        assertFalse(out.contains("has been achieved"), out);
        PlayerQuests data = driver.game.player().getData(QuestMod.PLAYER_QUESTS.get());
        assertEquals(Set.of("gather_wood"), data.getClaimableQuests());
        assertEquals(Set.of("gather_wood"), data.getNotifiedQuests());
        assertEquals(Map.of("monster_hunter:minecraft:zombie", 1), data.getProgressCounters());
        // The player's saved data file has to contain the attachment key, which shows the progress
        // went through the codec into the save.
        assertTrue(Files.readString(driver.dir.resolve("saves/world/playerdata/Dev.snbt")).contains("questtapestry:player_quests"));
    }

    @Test @Order(6)
    void worldStartMergesTheWorldAiQuestsAndStopClearsThem() throws Exception {
        GameDriver driver = GameDriver.get();
        // Quest JSON template whose %s is filled with the id, so two distinct quests come from one
        // literal.
        String quest = "{\"id\":\"%s\",\"displayName\":\"AI\",\"description\":\"\",\"icon\":\"minecraft:apple\",\"x\":0,\"y\":4,"
                + "\"dependencies\":[],\"objectives\":[],\"rewards\":[]}";
        Path aiFile = driver.dir.resolve("saves/world/questtapestry/ai_quests.json");
        Files.createDirectories(aiFile.getParent());
        // One chapter matches the shipped getting_started chapter and one matches nothing, which
        // tests both sides of the merge.
        Files.writeString(aiFile, "[{\"id\":\"getting_started\",\"quests\":[" + quest.formatted("ai_quest_merged") + "]},"
                + "{\"id\":\"no_such_chapter\",\"quests\":[" + quest.formatted("ai_quest_orphan") + "]}]");

        // Stopping the server must empty the registry completely before the restart.
        driver.game.stopServer();
        assertTrue(QuestRegistry.getAllChapters().isEmpty());
        assertTrue(QuestRegistry.getQuest("gather_wood").isEmpty());
        driver.game.startServer();

        assertEquals(List.of("getting_started"), ids(QuestRegistry.getAllChapters()));
        // The five shipped quests plus the one merged AI quest make six.
        assertEquals(6, QuestRegistry.getAllChapters().get(0).quests.size());
        assertTrue(QuestRegistry.getQuest("ai_quest_merged").isPresent());
        assertTrue(QuestRegistry.getQuest("ai_quest_orphan").isEmpty(), "a chapter matching no base chapter is dropped");
        // The merge happens only in memory, so the chapter config file never gains the AI quests.
        assertFalse(Files.readString(driver.dir.resolve("config/questtapestry/chapters/getting_started.json")).contains("ai_quest_"));
    }

    @Test @Order(7)
    void configsAreReadAtStartCorrectedAndSaved() throws Exception {
        GameDriver driver = GameDriver.get();
        Path server = driver.dir.resolve("saves/world/serverconfig/questtapestry-server.toml");
        // aiBranchMax = 9 is outside the allowed range, aiBranchMin = 2 is valid, and the provider
        // is switched, all through the TOML file before a restart.
        Files.writeString(server, Files.readString(server).replace("aiBranchMax = 3", "aiBranchMax = 9")
                .replace("aiBranchMin = 1", "aiBranchMin = 2").replace("aiProvider = \"OLLAMA\"", "aiProvider = \"OPENAI_COMPATIBLE\""));
        driver.run("restart");
        assertEquals(3, ModServerConfigs.AI_BRANCH_MAX.get(), "out of range falls back to the default");
        assertEquals(2, ModServerConfigs.AI_BRANCH_MIN.get());
        assertEquals(ModServerConfigs.AiProvider.OPENAI_COMPATIBLE, ModServerConfigs.AI_PROVIDER.get());
        assertTrue(Files.readString(server).contains("aiBranchMax = 3"), "corrected value written back");
        // currentProvider is a private static field, read by reflection to see which provider the
        // agent built from the loaded config.
        Field provider = QuestGeneratorAgent.class.getDeclaredField("currentProvider");
        provider.setAccessible(true);
        assertInstanceOf(OpenAiCompatibleServiceProvider.class, provider.get(null), "agent initialised from the loaded config");
    }

    @Test @Order(8)
    void anEmptyChaptersFolderOpensAJournalWithNoChapter() throws Exception {
        GameDriver driver = GameDriver.get();
        // Deleting the file and reloading empties the registry, and the restart that follows does
        // not bring the chapter back.
        Files.delete(driver.dir.resolve("config/questtapestry/chapters/getting_started.json"));
        QuestRegistry.loadBaseQuests();
        // In edit mode a right-click on the map at 300 150 with no chapter selected must not log a
        // GUI error, and the "+ Add Chapter" button must still be listed.
        String out = driver.run("restart", "op 2", "/questtapestry edit_mode", "/questtapestry open", "click 300 150 right", "widgets");
        assertTrue(QuestRegistry.getAllChapters().isEmpty());
        assertFalse(out.contains("[gui] error"), "a right-click on the map with no chapter: " + out);
        assertTrue(out.contains("\"+ Add Chapter\""), out);
    }
}
