/*
 * Runs AI branch generation for one parent quest against the scripted model of
 * AiQuestGenerationTest, which is set up as the Ollama endpoint. The model answers each request
 * with the next queued reply and records the prompt it was sent. The assertions read those prompts
 * to check the correction feedback. The parent sits at (10,0) with (11,0) and (11,1) already
 * taken, which fixes where new children can go. Test 2 counts on the two children that test 1 left
 * behind.
 */
package net.LannoBex.QuestMod.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.LannoBex.QuestMod.GameDriver;
import net.LannoBex.QuestMod.ModServerConfigs;
import net.LannoBex.QuestMod.quests.Quest;
import net.LannoBex.QuestMod.quests.QuestRegistry;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The planner rules that AI branch generation rests on, against a scripted model: numbered keys, tag auto-correct, validation messages, retries
 * with suggestions, placement around taken cells, and saving into the chapter file with aiSaveQuestsGlobally.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AiPlannerRulesTest {
    private static GameDriver driver;
    private static AiQuestGenerationTest.ScriptedModel model;
    private static Quest parent;

    @BeforeAll
    static void start() throws Exception {
        driver = GameDriver.get();
        model = new AiQuestGenerationTest.ScriptedModel();
        // Requests meant for Ollama go to the scripted model's local HTTP server.
        ModServerConfigs.OLLAMA_API_URL.set(model.url("/api/chat"));
        // Op level 4 is given before the ai subcommands that select the provider and enable
        // generation.
        driver.run("op 4", "/questtapestry ai provider ollama", "/questtapestry ai enable");
        parent = quest("rules_parent", 10, 0);
        QuestRegistry.createOrUpdateQuest("getting_started", parent);
        QuestRegistry.createOrUpdateQuest("getting_started", quest("rules_taken_a", 11, 0));
        QuestRegistry.createOrUpdateQuest("getting_started", quest("rules_taken_b", 11, 1));
    }

    @AfterAll
    static void stop() {
        // Shuts the scripted HTTP server down with no delay once both tests are done.
        model.http.stop(0);
    }

    @Test
    @Order(1)
    void invalidRepliesAreSentBackWithSuggestionsAndTheRetryIsUsed() throws Exception {
        // Setting min and max both to 3 forces exactly three branches.
        ModServerConfigs.AI_BRANCH_MIN.set(3);
        ModServerConfigs.AI_BRANCH_MAX.set(3);
        // The Java literal holds a backslash and an n, and the planner turns it into a real line
        // break in the description.
        String head = "displayName: Ore Rush\ndescription: Line one\\nLine two\n";
        // Rules exercised by this reply: the icon #ingot gets corrected, #zzzzzzzz is kept,
        // objective 3 is missing, "many" is not a number, and minecraft:zombi is an invalid mob
        // that forces a retry.
        String good = "icon: #ingot\nobjectiveType1: BLOCK_BREAK\nobjectiveTarget1: #c:ore\nobjectiveAmount1: 16\n"
                + "objectiveType2: ITEM_SUBMIT\nobjectiveTarget2: #zzzzzzzz\n"
                + "objectiveType4: MOB_KILL\nobjectiveTarget4: minecraft:zombi\nobjectiveAmount4: many\n"
                + "rewardItem1: minecraft:enchanted_book\nrewardEnchantmentID1: minecraft:sharpness\nrewardEnchantmentLevel1: 3";
        String simple = head + "icon: minecraft:bread\nobjectiveType1: ITEM_SUBMIT\nobjectiveTarget1: minecraft:bread\nrewardItem1: ";
        // The replies are used in request order: 3 for branch 1, 3 for branch 2 and 2 for branch
        // 3, which makes the 8 prompts. Branch 1 uses all three attempts and yields nothing.
        model.replies.addAll(List.of(
                // branch 1: three invalid replies, then it is given up
                simple + "#minecraft:logs",
                head + "icon: minecraft:stick\nobjectiveType1: ITEM_SUBMIT\nobjectiveTarget1: diamond\nrewardItem1: minecraft:apple",
                "Sorry, I cannot help with that.",
                // branch 2: an empty reply, a wrong mob id, then the corrected reply
                "",
                head + good,
                head + good.replace("minecraft:zombi\n", "minecraft:zombie\n"),
                // branch 3: a reward that does not exist, then the corrected reply
                simple + "minecraft:diamondd",
                simple + "minecraft:diamond"));
        AiQuestPlanner.generateQuestBranches(driver.game.player(), parent);
        // Generation finishes asynchronously, so the test waits until both surviving branches have
        // added their child.
        AiQuestGenerationTest.runUntil(o -> children().size() == 2);

        List<String> prompts = model.requests.stream().map(AiQuestGenerationTest.ScriptedModel.Request::prompt).toList();
        assertEquals(8, prompts.size());
        // Prompt 1 answers reply 0 with the validation error and names the wrong id.
        assertTrue(prompts.get(1).contains("Your response was invalid: Invalid reward item ID: '#minecraft:logs'. Rewards cannot be tags..\nPlease correct it.\nThe ID '#minecraft:logs' is wrong."), prompts.get(1));
        assertTrue(prompts.get(2).contains("Invalid objective target ID format: 'diamond'. Must be 'namespace:path'.."), prompts.get(2));
        // Prompt 3 opens branch 2, so no correction from branch 1 is carried over.
        assertFalse(prompts.get(3).contains("CORRECTION REQUIRED"), "the next branch starts from a fresh prompt");
        assertTrue(prompts.get(4).endsWith("Your response was empty. Please generate the quest data again."), prompts.get(4));
        assertTrue(prompts.get(5).contains("Invalid objective target ID 'minecraft:zombi' for type 'MOB_KILL'"), prompts.get(5));
        assertTrue(prompts.get(5).contains("The ID 'minecraft:zombi' is wrong. Similar, valid IDs: [minecraft:zombie"), prompts.get(5));

        List<Quest> children = children();
        assertEquals(List.of("Ore Rush", "Ore Rush"), children.stream().map(q -> q.displayName).toList(), "the branch that ran out of retries adds nothing");
        Quest q = children.get(0);
        // Column 11 already holds y = 0 and y = 1, so the children take y = -1 and then y = 2.
        assertEquals(List.of(11, -1, 11, 2), List.of(q.x, q.y, children.get(1).x, children.get(1).y),
                "(11,0) and (11,1) are taken: below, then above, then further out");
        assertEquals("Line one\nLine two", q.description);
        // An enchanted book reward stores its enchantment under stored_enchantments.
        assertEquals("{\"minecraft:stored_enchantments\":{\"minecraft:sharpness\":3}}", q.rewards.get(0).nbt);
        assertEquals("minecraft:diamond", children.get(1).rewards.get(0).item);
        // Global saving is off, so the new children go into the world's ai_quests.json.
        String saved = Files.readString(driver.dir.resolve("saves/world/questtapestry/ai_quests.json"));
        assertTrue(saved.contains(q.id) && saved.contains(children.get(1).id), saved);
        assertEquals("#c:ingots", q.icon, "a colon-free tag within 5 edits is corrected");

        List<String> objectives = new ArrayList<>();
        q.objectives.forEach(o -> objectives.add(o.type + " " + o.item + " " + o.amount));
        // An amount that is missing or not a number becomes 1, and the missing objective 3 is
        // skipped.
        assertEquals(List.of("BLOCK_BREAK #c:ore 16", "ITEM_SUBMIT #zzzzzzzz 1", "MOB_KILL minecraft:zombie 1"), objectives,
                "a namespaced tag is trusted, one too far from any tag is kept; gaps in the numbering are skipped");
        assertTrue(prompts.get(7).contains("The ID 'minecraft:diamondd' is wrong. Similar, valid IDs: [minecraft:diamond"), prompts.get(7));
    }

    @Test
    @Order(2)
    void savedGloballyTheBranchGoesIntoTheChapterFile() throws Exception {
        ModServerConfigs.AI_BRANCH_MIN.set(1);
        ModServerConfigs.AI_BRANCH_MAX.set(1);
        // With global saving on, the child goes into the chapter config file and stays out of the
        // world file.
        ModServerConfigs.AI_SAVE_QUESTS_GLOBALLY.set(true);
        model.replies.add("displayName: Bread\ndescription: Bake.\nicon: minecraft:bread\nobjectiveType1: ITEM_SUBMIT\n"
                + "objectiveTarget1: minecraft:bread\nobjectiveAmount1: 3\nrewardItem1: minecraft:apple");
        AiQuestPlanner.generateQuestBranches(driver.game.player(), parent);
        AiQuestGenerationTest.runUntil(o -> children().size() == 3);

        Quest q = children().get(2);
        // (11,-1) and (11,2) are now taken as well, so the next free cell is (11,-2).
        assertEquals(List.of(11, -2), List.of(q.x, q.y));
        assertTrue(Files.readString(driver.dir.resolve("config/questtapestry/chapters/getting_started.json")).contains(q.id));
        assertFalse(Files.readString(driver.dir.resolve("saves/world/questtapestry/ai_quests.json")).contains(q.id));
    }

    private static List<Quest> children() {
        // Children are found by their dependency on rules_parent, in the order the AI quest list
        // returns them.
        return AiQuestGenerationTest.aiQuests().stream().filter(q -> q.dependencies.contains("rules_parent")).toList();
    }

    /**
     * Builds a quest at the given cell with a single ITEM_SUBMIT objective for one stick, no
     * dependencies and no rewards.
     */
    private static Quest quest(String id, int x, int y) {
        Quest q = new Quest();
        q.id = id;
        q.displayName = id;
        q.icon = "minecraft:stick";
        q.x = x;
        q.y = y;
        q.dependencies = new ArrayList<>();
        Quest.Objective o = new Quest.Objective();
        o.type = "ITEM_SUBMIT";
        o.item = "minecraft:stick";
        o.amount = 1;
        q.objectives = new ArrayList<>(List.of(o));
        q.rewards = new ArrayList<>();
        return q;
    }
}
