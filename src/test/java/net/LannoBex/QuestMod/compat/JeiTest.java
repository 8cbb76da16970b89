/*
 * Checks the JEI hooks on the quest screen. Once, before the tests, a chapter jt of four quests is
 * built straight through QuestRegistry and selected in the journal. The tests then right-click
 * quests and press recipe keys at positions computed from LAYOUT, and read the [jei] lines and
 * widget lists the driver prints. A quest with several item or block objectives opens a context
 * menu, one button per objective, while a single item or tag objective opens recipes at once. The
 * tests share the open screen and run in order.
 */
package net.LannoBex.QuestMod.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.LannoBex.QuestMod.GameDriver;
import net.LannoBex.QuestMod.quests.Quest;
import net.LannoBex.QuestMod.quests.QuestRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** JEI: recipes from the map and the ingredient under the mouse. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JeiTest {
    private static GameDriver driver;
    /** Quests of chapter "jt" sit at x = 0..3, y = 0, so the Journal centres them: quest i at (270 + 40 i, 155). */
    private static final List<String> LAYOUT = List.of("logs", "multi", "book", "mobs");

    /** Objectives as "TYPE ITEM [NBT]". */
    private static void quest(String id, String... objectives) {
        // The id doubles as the display name, the amount is always 1, and x comes from LAYOUT
        // while y stays 0.
        Quest q = new Quest();
        q.id = id;
        q.displayName = id;
        q.icon = "minecraft:book";
        q.x = LAYOUT.indexOf(id);
        q.objectives = new ArrayList<>();
        for (String o : objectives) {
            // Splits into at most three parts, so NBT that contains spaces stays whole in p[2].
            String[] p = o.split(" ", 3);
            Quest.Objective objective = new Quest.Objective();
            objective.type = p[0];
            objective.item = p[1];
            objective.amount = 1;
            objective.nbt = p.length > 2 ? p[2] : null;
            q.objectives.add(objective);
        }
        // Creates the quest in jt, or replaces it if it already exists.
        QuestRegistry.createOrUpdateQuest("jt", q);
    }

    /**
     * For example multi is index 1, giving "310 155".
     */
    private static String at(String id) { return (270 + 40 * LAYOUT.indexOf(id)) + " 155"; }

    @BeforeAll
    static void chapter() throws Exception {
        driver = GameDriver.get();
        // click 70 72 is expected to select the JEI chapter, so the tests start with jt shown.
        QuestRegistry.createChapter("jt", "JEI", "minecraft:book");
        quest("logs", "ITEM_SUBMIT #minecraft:logs");
        quest("multi", "ITEM_SUBMIT #minecraft:planks", "BLOCK_BREAK minecraft:redstone_wire", "MOB_KILL minecraft:zombie", "ITEM_SUBMIT minecraft:apple");
        quest("book", "ITEM_SUBMIT minecraft:enchanted_book {\"minecraft:stored_enchantments\":{\"minecraft:fortune\":1}}");
        quest("mobs", "MOB_KILL minecraft:zombie");
        driver.run("/questtapestry open", "click 70 72");
    }

    @Test
    @Order(1)
    void rightClickShowsRecipesOrAMenuOfObjectives() throws Exception {
        // The tag objective of logs opens recipes for each log in the tag. multi's four objectives
        // give a menu of three buttons, since its kill objective gets none.
        String out = driver.run("click " + at("logs") + " right", "click " + at("multi") + " right", "widgets");
        for (String log : List.of("oak_log", "birch_log", "spruce_log")) {
            assertTrue(out.contains("[jei] recipes for OUTPUT minecraft:" + log + "\n"), "a tag shows every item in it: " + out);
        }
        assertEquals(3, out.split("ContextMenuButton", -1).length - 1, out);
        assertTrue(out.contains("\"Show: minecraft:apple\""), out);

        // the menu sits left of the cursor (148,143), one button per item or block objective, 22 pixels apart
        out = driver.run("click 158 170", "widgets");
        // The click lands on the second button, the redstone_wire block objective, whose recipes
        // are looked up through its item, redstone.
        assertTrue(out.contains("[jei] recipes for OUTPUT minecraft:redstone\n"), "a block falls back to its item: " + out);
        assertFalse(out.contains("ContextMenuButton"), "choosing closes the menu: " + out);
    }

    @Test
    @Order(2)
    void recipeKeysAskForTheFirstItemObjectiveUnderTheMouse() throws Exception {
        // r asks for recipes (OUTPUT) and u for uses (INPUT). Apple is chosen because the planks
        // tag and the redstone_wire block come before it and are passed over. Over the empty spot
        // at 450,30 nothing is found.
        String out = driver.run("mouse " + at("multi"), "key r", "key u", "mouse 450 30", "key r");
        assertTrue(out.contains("[jei] recipes for OUTPUT minecraft:apple\n"), "the tag objective is skipped: " + out);
        assertTrue(out.contains("[jei] recipes for INPUT minecraft:apple\n"), out);
        assertTrue(out.contains("[jei] nothing under the mouse"), out);
    }

    @Test
    @Order(3)
    void componentsBookRoleAndClosingTheMenu() throws Exception {
        String out = driver.run("click " + at("book") + " right", "click " + at("mobs") + " right",
                "click " + at("multi") + " right", "click 450 250", "widgets");
        // The book's NBT is passed along with the item. mobs and the click at 450,250 add no [jei]
        // line, so exactly one appears, and that click also closes multi's menu.
        assertTrue(out.contains("[jei] recipes for INPUT minecraft:enchanted_book {\"minecraft:stored_enchantments\":{\"minecraft:fortune\":1}}"), out);
        assertEquals(1, out.split("\\[jei]", -1).length - 1, "no recipes for a kill objective or a click elsewhere: " + out);
        assertFalse(out.contains("ContextMenuButton"), "a click elsewhere closes the menu: " + out);
    }
}
