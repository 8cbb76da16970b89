/*
 * Builds a chapter "pr" of seven quests through QuestRegistry in @BeforeAll, opens the Journal,
 * and then plays each scenario in a fixed order on the shared game. Later tests rely on the
 * inventory, counters and claimed quests left by earlier ones. Quests are placed at x equal to
 * their index in LAYOUT, so at() can turn an id into the screen point that clicks or hovers it.
 * Server-side progress is read straight from the player's attachment, and client state from
 * ClientQuestData.
 */
package net.LannoBex.QuestMod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.LannoBex.QuestMod.client.ClientQuestData;
import net.LannoBex.QuestMod.network.PacketHandler;
import net.LannoBex.QuestMod.quests.Quest;
import net.LannoBex.QuestMod.quests.QuestRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Progress tracking and claiming rewards. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProgressAndRewardsTest {
    private static GameDriver driver;
    /** Quests of chapter "pr" sit at x = 0..6, y = 0, so the Journal centres them: quest i at (210 + 40 i, 155). */
    private static final List<String> LAYOUT = List.of("gems", "parent", "field", "planks", "pair", "zero", "ghost");

    /** Objectives as "TYPE ITEM AMOUNT [keep]", rewards as "ITEM AMOUNT [NBT]". */
    private static void quest(String id, String dep, List<String> objectives, String... rewards) {
        Quest q = new Quest();
        q.id = id;
        q.displayName = "Q " + id;
        q.icon = "minecraft:book";
        // Using the LAYOUT index as x is what makes the coordinates computed by at() line up with
        // the drawn quest.
        q.x = LAYOUT.indexOf(id);
        q.dependencies = dep == null ? new ArrayList<>() : new ArrayList<>(List.of(dep));
        q.objectives = new ArrayList<>();
        for (String o : objectives) {
            String[] p = o.split(" ");
            Quest.Objective objective = new Quest.Objective();
            objective.type = p[0];
            objective.item = p[1];
            objective.amount = Integer.parseInt(p[2]);
            // Any fourth token, not only "keep", turns consume off; a three-token objective
            // consumes its items.
            objective.consume = p.length < 4;
            q.objectives.add(objective);
        }
        q.rewards = new ArrayList<>();
        for (String r : rewards) {
            // The limit of 3 keeps the whole rest of the line, spaces included, as the NBT string.
            String[] p = r.split(" ", 3);
            Quest.Reward reward = new Quest.Reward();
            reward.type = "ITEM";
            reward.item = p[0];
            reward.amount = Integer.parseInt(p[1]);
            reward.nbt = p.length > 2 ? p[2] : null;
            q.rewards.add(reward);
        }
        // Each quest is added to chapter "pr", which is created just before these calls.
        QuestRegistry.createOrUpdateQuest("pr", q);
    }

    /**
     * The screen point for a quest. For "planks", at index 3, this gives 210 + 40 × 3 = 330, so
     * the result is "330 155".
     */
    private static String at(String id) { return (210 + 40 * LAYOUT.indexOf(id)) + " 155"; }

    private static Set<String> claimable() { return driver.game.player().getData(QuestMod.PLAYER_QUESTS.get()).getClaimableQuests(); }

    private static Set<String> completed() { return driver.game.player().getData(QuestMod.PLAYER_QUESTS.get()).getCompletedQuests(); }

    @BeforeAll
    static void chapter() throws Exception {
        driver = GameDriver.get();
        QuestRegistry.createChapter("pr", "Progress", "minecraft:book");
        // The #c:gems tag lets two diamonds and one emerald together reach the amount of 3. Both
        // rewards carry component NBT.
        quest("gems", null, List.of("ITEM_SUBMIT #c:gems 3"),
                "minecraft:diamond_sword 1 {\"minecraft:enchantments\":{\"minecraft:sharpness\":3}}",
                "minecraft:potion 1 {\"minecraft:potion_contents\":{potion:\"minecraft:night_vision\"}}");
        quest("parent", null, List.of("ITEM_SUBMIT minecraft:feather 1 keep"));
        quest("field", "parent", List.of("MOB_KILL minecraft:skeleton 2", "BLOCK_BREAK minecraft:gravel 1", "BLOCK_BREAK #minecraft:planks 2",
                "BIOME_VISIT minecraft:desert 1", "DIMENSION_VISIT minecraft:the_nether 1"));
        // Of the four rewards, only the bow and the arrows are expected in test 4. The unknown id
        // and the capitalised namespace are skipped, and the bow's broken NBT is dropped.
        quest("planks", null, List.of("ITEM_SUBMIT #minecraft:planks 10", "ITEM_SUBMIT minecraft:compass 1 keep"),
                "minecraft:no_such_item 1", "Minecraft:Bad 1", "minecraft:bow 1 {broken", "minecraft:arrow 5");
        quest("pair", null, List.of("ITEM_SUBMIT minecraft:stick 2", "ITEM_SUBMIT minecraft:bone 1"), "minecraft:apple 3");
        quest("zero", null, List.of("ITEM_SUBMIT minecraft:string 0"));
        quest("ghost", null, List.of("ITEM_SUBMIT minecraft:no_such_item 1"));
        // Later tests click quest positions of chapter pr in this open Journal, so it must be
        // showing that chapter after this click.
        driver.run("op 2", "/questtapestry open", "click 70 72");
    }

    @Test
    @Order(1)
    void objectiveMetBecomesClaimableOnTheTwentiethTickAndIsAnnouncedOnce() throws Exception {
        // These ticks bring the count to one below a multiple of 20. For example, at 45 ticks, 45
        // % 20 = 5, so 14 more ticks reach 59. The next "tick 1" then lands exactly on the check.
        int toNineteen = 19 - driver.game.server().getTickCount() % 20;
        String before = driver.run("give minecraft:diamond 2", "give minecraft:emerald 1", "tick " + toNineteen);
        assertFalse(before.contains("achieved"), before);
        String out = driver.run("tick 1", "tick 20", "mouse " + at("gems"), "render");
        // Splitting with limit -1 keeps a trailing empty piece, so the number of pieces minus one
        // is the number of announcements. The extra 20 ticks must not repeat it.
        assertEquals(1, out.split("Objective for quest 'Q gems' has been achieved!", -1).length - 1, out);
        // Hovering the quest after the check shows the claim hint in its tooltip.
        assertTrue(out.contains("\"Click to claim rewards!\""), out);
        assertTrue(claimable().contains("gems"));
    }

    @Test
    @Order(2)
    void clickingAClaimableQuestClaimsConsumesAndRewards() throws Exception {
        String out = driver.run("click " + at("gems"), "inv", "render");
        assertTrue(out.contains("[chat] Rewards for quest 'Q gems' claimed!"), out);
        // The trailing newline keeps "minecraft:diamond" from matching inside
        // "minecraft:diamond_sword".
        assertFalse(out.contains("minecraft:diamond\n") || out.contains("minecraft:emerald"), out);
        assertTrue(out.contains("1 minecraft:diamond_sword {\"minecraft:enchantments\":{\"minecraft:sharpness\":3}}"), out);
        assertTrue(out.contains("1 minecraft:potion {\"minecraft:potion_contents\":{potion:\"minecraft:night_vision\"}}"), out);
        assertTrue(out.contains("\"Completed!\""), out);
        assertTrue(completed().contains("gems") && !claimable().contains("gems"));
        // Claiming also updates the client's sets, not only the server attachment.
        assertTrue(ClientQuestData.completedQuests.contains("gems") && !ClientQuestData.claimableQuests.contains("gems"));
    }

    @Test
    @Order(3)
    void countersDependenciesAndPlaces() throws Exception {
        var counters = driver.game.player().getData(QuestMod.PLAYER_QUESTS.get()).getProgressCounters();
        // Blocks broken in creative must leave the counters untouched, so their keys are still
        // absent.
        driver.run("gamemode creative", "break minecraft:gravel", "break minecraft:oak_planks", "gamemode survival");
        assertNull(counters.get("field:minecraft:gravel"), "creative breaks add nothing");
        assertNull(counters.get("field:#minecraft:planks"));

        // The zombie kill and the stone break do not match any objective of field. Oak and birch
        // planks both count toward #minecraft:planks, which gives 2.
        driver.run("goto minecraft:desert minecraft:the_nether", "kill minecraft:skeleton", "kill minecraft:zombie", "kill minecraft:skeleton",
                "break minecraft:gravel", "break minecraft:oak_planks", "break minecraft:stone", "break minecraft:birch_planks", "tick 20");
        assertEquals(2, counters.get("field:minecraft:skeleton"));
        assertEquals(1, counters.get("field:minecraft:gravel"));
        assertEquals(2, counters.get("field:#minecraft:planks"), "block tag counts every block in it");
        // All of field's objectives are met, yet it stays unclaimable because its dependency,
        // parent, has not been completed.
        assertFalse(claimable().contains("field"), "held back: parent not done");

        driver.run("give minecraft:feather", "tick 20");
        assertTrue(claimable().contains("parent"));
        assertFalse(claimable().contains("field"), "a claimable parent is not a completed one");

        // Claiming parent completes it. The check is then made in a forest in the nether and in
        // the desert in the overworld, and neither place satisfies both the biome and the
        // dimension at the same time.
        driver.run("click " + at("parent"), "goto minecraft:forest minecraft:the_nether", "tick 20",
                "goto minecraft:desert minecraft:overworld", "tick 20");
        assertTrue(completed().contains("parent"));
        assertFalse(claimable().contains("field"), "biome and dimension are both needed");
        driver.run("goto minecraft:desert minecraft:the_nether", "tick 20");
        assertTrue(claimable().contains("field"));
    }

    @Test
    @Order(4)
    void claimRulesAndRefusals() throws Exception {
        var inventory = driver.game.player().getInventory();
        // Emptying every slot makes the slot numbers in the "inv" output predictable.
        for (int i = 0; i < inventory.getContainerSize(); i++) inventory.setItem(i, ItemStack.EMPTY);
        // The items fill slots 0 to 3: 6 oak planks, the compass, 8 birch planks and 3 string.
        // Claiming planks takes 6 + 4 toward 10, which leaves 4 birch planks in slot 2.
        driver.run("give minecraft:oak_planks 6", "give minecraft:compass", "give minecraft:birch_planks 8", "give minecraft:string 3", "tick 20");
        // A zero amount never lets zero become claimable, even though string is in the inventory.
        // The unknown item of ghost counts nothing.
        assertFalse(claimable().contains("zero"), "a non-positive amount blocks the quest");
        assertFalse(claimable().contains("ghost"), "an unknown item counts nothing");

        String out = driver.run("click " + at("planks"), "inv");
        assertTrue(out.contains("[inv] slot 1: 1 minecraft:compass"), "consume: false is left alone: " + out);
        assertTrue(out.contains("[inv] slot 2: 4 minecraft:birch_planks"), "tag drained stack by stack: " + out);
        assertFalse(out.contains("oak_planks"), out);
        assertTrue(out.contains(": 1 minecraft:bow\n"), "bad reward NBT still gives the plain item: " + out);
        assertTrue(out.contains(": 5 minecraft:arrow"), "unknown and malformed reward ids are skipped: " + out);

        // The claim packet is sent straight from the client before pair has had a check. The
        // refusal appears in the output of the next run, while the packet is processed.
        Minecraft.getInstance().getConnection().send(new PacketHandler.ServerboundClaimRewardPacket("pair"));
        out = driver.run("give minecraft:stick 2", "give minecraft:bone", "inv");
        assertTrue(out.contains("[chat] You cannot claim rewards for this quest yet."), out);
        assertFalse(completed().contains("pair"));

        driver.run("tick 20");
        // After the check makes pair claimable, the bone in slot 6 is removed. The claim is then
        // refused and nothing is taken, so the 2 sticks stay in slot 5.
        inventory.setItem(6, ItemStack.EMPTY);
        out = driver.run("click " + at("pair"), "inv");
        assertTrue(out.contains("[chat] You no longer have the required items to claim this reward!"), out);
        assertTrue(out.contains("[inv] slot 5: 2 minecraft:stick"), "nothing taken: " + out);
        assertTrue(claimable().contains("pair") && !completed().contains("pair"));

        inventory.setItem(5, ItemStack.EMPTY);
        driver.run("give minecraft:stick 3", "give minecraft:bone 2");
        // Every empty slot is filled with a stack of stone, so the three apples cannot fit and
        // must be dropped at the player.
        for (int i = 0; i < inventory.getContainerSize(); i++) if (inventory.getItem(i).isEmpty()) driver.run("give minecraft:stone 64");
        out = driver.run("click " + at("pair"), "inv");
        assertTrue(out.contains("[game] Dev dropped 3 minecraft:apple"), "a full inventory: the reward is dropped, not lost: " + out);
        assertTrue(completed().contains("pair"));
    }
}
