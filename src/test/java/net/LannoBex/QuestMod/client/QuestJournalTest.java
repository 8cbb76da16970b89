/*
 * Drives the client's Quest Journal through GameDriver command lines and checks it by reading
 * widget lists, render output, a screenshot and the saved files. The helpers turn text into screen
 * points. find parses each widget line's box with WIDGET and scrolls the panel until the match is
 * on screen. icon locates a quest by the item it draws. click, set and tap then send clicks and
 * keys to those points. Tests run in @Order sequence and build on each other's saved state, such
 * as quest and chapter changes and the chapters added in test 8. Before each test, closeScreens
 * closes open screens and resets cameras.
 */
package net.LannoBex.QuestMod.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.LannoBex.QuestMod.GameDriver;
import net.LannoBex.QuestMod.ModServerConfigs;
import net.LannoBex.QuestMod.network.PacketHandler;
import net.LannoBex.QuestMod.quests.Quest;
import net.LannoBex.QuestMod.quests.QuestRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The Quest Journal screen: the inventory button, browsing, tooltips, chapter and quest editing, and the screen's rules (names, dependency loops, objective types, rows dropped on save). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QuestJournalTest {
    /**
     * Groups 1 to 4 are a widget's x, y, width and height; x and y may be negative for widgets
     * scrolled off screen.
     */
    private static final Pattern WIDGET = Pattern.compile("#\\d+ \\S+ (-?\\d+),(-?\\d+) (\\d+)x(\\d+)");
    /**
     * Chapter files are read relative to the config directory through file().
     */
    private static final String CH = "questtapestry/chapters/";
    private static GameDriver d;

    @BeforeAll
    static void start() throws Exception { d = GameDriver.get(); }

    /** No screen open, default cameras. */
    @BeforeEach
    void closeScreens() throws Exception {
        // Escape at most three times, enough to back out of nested screens without looping forever
        // if one stays open. Clearing the camera states gives each test the default view.
        for (int i = 0; i < 3 && Minecraft.getInstance().screen != null; i++) run("key escape");
        ClientQuestData.chapterCameraStates.clear();
    }

    private static String run(String... lines) throws Exception { return d.run(lines); }

    private static String widgets() throws Exception { return run("widgets"); }

    private static void has(String text) throws Exception { assertTrue(widgets().contains(text), text); }

    /** Centre of the n-th active widget listed with this text, scrolling the panel to it if needed. */
    private static int[] find(String text, int n) throws Exception {
        // Two passes: the first may scroll the panel, and the second re-reads the positions after
        // the scroll.
        for (int tries = 0; tries < 2; tries++) {
            int seen = 0;
            for (String l : widgets().split("\n")) {
                Matcher m = WIDGET.matcher(l);
                // seen counts only matching active widget lines, so n picks the n-th such match.
                if (!m.find() || !l.contains(text) || l.contains(" inactive") || seen++ != n) continue;
                // Centre of the box; for example a 20-high widget at y=40 gives y=50.
                int x = n(m, 1) + n(m, 3) / 2, y = n(m, 2) + n(m, 4) / 2;
                // Only points with 0 <= y < 270 are treated as visible.
                if (y >= 0 && y < 270) return new int[] {x, y};
                // Scrolls the panel at (5,135): up by 1 + (60 - y)/10 notches when the point is
                // above, down by 1 + (y - 200)/10 when below. For example y=-40 scrolls up 11 and
                // y=300 scrolls down 11.
                run("scroll 5 135 " + (y < 0 ? 1 + (60 - y) / 10 : -1 - (y - 200) / 10));
            }
        }
        // Fails the test after two passes without a visible match.
        throw new AssertionError("no widget " + text);
    }

    private static int n(Matcher m, int g) { return Integer.parseInt(m.group(g)); }

    private static String click(String text, int... n) throws Exception {
        // Without an index the first match is clicked.
        return run("click" + xy(find(text, n.length > 0 ? n[0] : 0)));
    }

    /** Clicks into the box, clears it, types the value. */
    private static void set(String box, int n, String value) throws Exception {
        click(box, n);
        // Twenty-four backspaces empty any box whose text is no longer than that.
        for (int i = 0; i < 24; i++) run("key backspace");
        run("type " + value);
    }

    /** Centre of the quest icon holding this item. */
    private static int[] icon(String item) throws Exception {
        // The trailing \s stops an id from also matching a longer id that starts with it. render
        // gives the icon's top-left corner, and +8 reaches the centre of the 16-pixel item.
        Matcher m = Pattern.compile("item (-?\\d+),(-?\\d+) minecraft:" + item + "\\s").matcher(run("render"));
        assertTrue(m.find(), item + " not drawn");
        return new int[] {n(m, 1) + 8, n(m, 2) + 8};
    }

    /**
     * The optional dx, dy shift the point; quests are 40 pixels apart at the default zoom, so
     * (-80, 0) is two cells left.
     */
    private static String xy(int[] p, int... dxy) { return " " + (p[0] + (dxy.length > 0 ? dxy[0] : 0)) + " " + (p[1] + (dxy.length > 0 ? dxy[1] : 0)); }

    private static void tap(int[] p) throws Exception { run("click" + xy(p)); }

    /**
     * The toggle needs op 2 and only runs when the client flag differs, because the command flips
     * the current state.
     */
    private static void editMode(boolean on) throws Exception {
        run("op 2");
        if (ClientQuestData.isEditModeEnabled != on) run("/questtapestry edit_mode");
    }

    private static Quest quest(String name) {
        // Searches only the first chapter in the list and returns null when no quest has that
        // name.
        return QuestRegistry.getAllChapters().get(0).quests.stream().filter(q -> q.displayName.equals(name)).findFirst().orElse(null);
    }

    /** Objective and reward rows: "item amount [consume] [nbt]; ". */
    private static String rows(Quest q) {
        StringBuilder sb = new StringBuilder();
        // NBT is appended only when present, so rows without NBT have no extra field.
        for (Quest.Objective o : q.objectives) sb.append(o.item + " " + o.amount + (o.consume ? " consume" : "") + (o.nbt == null ? "" : " " + o.nbt) + "; ");
        for (Quest.Reward r : q.rewards) sb.append(r.item + " " + r.amount + (r.nbt == null ? "" : " " + r.nbt) + "; ");
        return sb.toString();
    }

    /** Sends a changed copy of the server's quest, as an editor with an older list would; answers what the server said. */
    private static String send(String id, Consumer<Quest> change) throws Exception {
        // A Gson round trip makes a separate copy, so the change leaves the registry's object
        // alone and reaches the server as a different quest.
        Quest q = new Gson().fromJson(new Gson().toJson(QuestRegistry.getQuest(id).orElseThrow()), Quest.class);
        change.accept(q);
        // Sent straight on the connection, skipping the editor screen's checks, so the test
        // reaches the server-side rules.
        Minecraft.getInstance().getConnection().send(new PacketHandler.ServerboundCreateQuestPacket("getting_started", q));
        // One tick lets the server handle the packet and reply in chat.
        return run("tick");
    }

    private static String file(String name) throws Exception {
        Path p = d.dir.resolve("config/" + name);
        // A missing file reads as empty, which the tests use to check deletion.
        return Files.exists(p) ? Files.readString(p) : "";
    }

    @Test @Order(1)
    void journalButtonOpensJournalAndEscapeReturnsToInventory() throws Exception {
        run("inventory");
        // The journal is opened from the inventory button, found by its tooltip.
        assertTrue(click("tooltip=\"Quest Journal\"").contains("screen: QuestScreen \"Quest Journal\""));
        int[] table = icon("crafting_table");
        // The first drag after opening must not pan the camera; test 8 shows the same drag panning
        // once it is no longer the first.
        run("press 300 240", "drag 330 250", "release 330 250");
        assertArrayEquals(table, icon("crafting_table"), "first drag ignored");
        assertTrue(run("key escape").contains("screen: InventoryScreen"));
        assertTrue(run("key escape").contains("screen: none"));
        // When opened by command, escape closes to no screen instead of the inventory.
        assertFalse(run("/questtapestry open", "key escape").contains("InventoryScreen"), "opened by command: closes to no screen");
    }

    @Test @Order(2)
    void movedButtonIsSavedWhenTheInventoryCloses() throws Exception {
        assertTrue(run("op 2", "/questtapestry movebutton", "inventory").contains("Button move mode enabled"));
        // The button is dragged from its centre and released at 100,50. This is saved as offsets
        // -62 and -11 and reloads with its top-left at 90,41.
        String out = run("press" + xy(find("Quest Journal", 0)), "drag 100 50", "release 100 50", "key escape");
        assertTrue(!out.contains("QuestScreen") && out.contains("[client] Quest button position saved!"), out);
        String toml = file("questtapestry-client.toml");
        assertTrue(toml.contains("buttonXOffset = -62") && toml.contains("buttonYOffset = -11"), toml);
        // Running movebutton again turns move mode off before the inventory is reopened.
        run("/questtapestry movebutton", "inventory");
        has("DraggableQuestButton 90,41 ");
    }

    @Test @Order(3)
    void hoveringQuestsDrawsTheirTooltips() throws Exception {
        editMode(false);
        // Eight logs complete Gather Wood, so its tooltip offers the claim prompt.
        run("give minecraft:oak_log 8", "tick 20", "/questtapestry open");
        int[] table = icon("crafting_table");
        // Gather Wood sits two cells, 80 pixels, left of the crafting table.
        String wood = run("mouse" + xy(table, -80, 0), "render");
        for (String s : List.of("\"Gather Wood\" [bold]", "\"Collect any kind of log.\" [gray]", "\"- Collect: 8x Any Logs\"",
                "(Items will be consumed)\" [dark_gray,italic]", "\"- 4x Apple\"", "apple (8x8)", "\"Click to claim rewards!\"")) {
            assertTrue(wood.contains(s), s);
        }
        // Clicking claims the rewards and the tooltip switches to Completed.
        assertTrue(run("click" + xy(table, -80, 0), "render").contains("\"Completed!\" [green,bold]"));
        assertTrue(run("mouse" + xy(table), "render").contains("(Items will not be consumed)"));
        // The quest 80 pixels below lists the kill objective, a Speed (3:00) line and a spawn egg
        // icon.
        assertTrue(run("mouse" + xy(table, 0, 80), "render").matches("(?s).*Kill: 3x Zombie.*Speed \\(3:00\\).*zombie_spawn_egg \\(8x8\\).*"));
        assertTrue(run("mouse" + xy(table, 80, 0), "render").contains("\"  Efficiency II\""));
        assertTrue(run("mouse" + xy(table, 160, 0), "render").contains("\"  Fortune I\""));
    }

    @Test @Order(4)
    void chaptersAreAddedEditedMovedAndDeleted() throws Exception {
        editMode(true);
        run("/questtapestry open");
        // Delete Chapter is inactive with Getting Started selected, both before Mining exists and
        // after it is deleted.
        has("\"Delete Chapter\" inactive");
        int[] table = icon("crafting_table");
        click("+ Add Chapter");
        has("\"Save\" inactive tooltip=\"Name cannot be empty.\"");
        click("Chapter Name");
        run("type getting STARTED");
        // The screen counts getting STARTED as the existing chapter's name.
        has("\"Save\" inactive tooltip=\"This chapter name already exists!\"");
        set("Chapter Name", 0, "getting_started");
        // The id-shaped name gets past the screen's check, but the server refuses it as an
        // existing name or ID.
        assertTrue(click("\"Save\"").contains("[chat] Cannot create chapter: name or ID already exists."));
        click("\"Cancel\"");
        click("+ Add Chapter");
        click("Chapter Name");
        run("type Mining");
        click("\"Save\"");
        click("\"Mining\"");
        click("Edit Chapter");
        click("Chapter Name");
        // Appends " Deep", giving "Mining Deep" as the saved name.
        run("type  Deep");
        set("e.g. minecraft:book", 0, "minecraft:stone");
        click("\"Save\"");
        String mining = file(CH + "mining.json");
        assertTrue(mining.contains("\"Mining Deep\"") && mining.contains("\"minecraft:stone\""), mining);
        // ▲ moves Mining to the front and rewrites its sortIndex; ▼ then moves it back.
        click("\"▲\"");
        assertEquals("mining", QuestRegistry.getAllChapters().get(0).id);
        assertTrue(file(CH + "mining.json").contains("\"sortIndex\": 0"));
        click("\"▼\"");
        assertEquals("getting_started", QuestRegistry.getAllChapters().get(0).id);
        click("Delete Chapter");
        assertEquals("", file(CH + "mining.json"));
        has("\"Delete Chapter\" inactive");
        // After the delete the camera shows Getting Started exactly as before.
        assertArrayEquals(table, icon("crafting_table"), "camera after the delete");
    }

    @Test @Order(5)
    void questsAreCreatedEditedAndDeleted() throws Exception {
        editMode(true);
        // Slot 0 is emptied before the sword is given; the Import buttons below pick it up with
        // its enchantment NBT, as the saved rows show.
        d.game.player().getInventory().setItem(0, ItemStack.EMPTY);
        String sword = "{\"minecraft:enchantments\":{\"minecraft:sharpness\":3}}";
        run("give minecraft:iron_sword 1 " + sword, "/questtapestry open");
        int[] table = icon("crafting_table");
        int count = QuestRegistry.getAllChapters().get(0).quests.size();
        // A right-click on the empty cell one left and one down of the crafting table creates a
        // quest there with a book icon; it is saved at x=1, y=1.
        run("click" + xy(table, -40, 40) + " right");
        assertArrayEquals(new int[] {table[0] - 40, table[1] + 40}, icon("book"));
        set("value=\"New Quest\"", 0, "Smithy");
        click("MultiLineEditBox");
        // Enter inserts a line break, saved as "Hot iron\nCold steel".
        run("type Hot iron", "key enter", "type Cold steel");
        set("diamond_sword", 0, "minecraft:furnace");
        set("Item/Tag ID", 0, "minecraft:coal");
        set("value=\"1\"", 0, "4");
        click("+ Add Objective");
        click("\"Import\"", 1);
        click("\"Consume\"", 1);
        click("+ Add Objective");
        // The third objective row is removed again with its minus button, so only two objective
        // rows are saved.
        click("\"-\"", 2);
        set("Item ID", 0, "minecraft:emerald");
        set("Qty", 0, "3");
        set("NBT (auto", 0, "{mending:1}");
        // Pressing e while an NBT box has focus types into it instead of closing the screen.
        assertFalse(run("key e").contains("screen: none"), "the inventory key is typing in an NBT box");
        click("+ Add Reward");
        click("\"Import\"", 3);
        click("+ Add Reward");
        click("\"-\"", 4);
        click("Select Dependency");
        // After Select Dependency, tapping the crafting table makes it the dependency.
        tap(table);
        click("\"Save\"");
        Quest q = quest("Smithy");
        assertEquals(List.of("Hot iron\nCold steel", "minecraft:furnace", 1, 1, List.of("crafting_table")), List.of(q.description, q.icon, q.x, q.y, q.dependencies));
        // Expected order: the two objectives, then the emerald reward and the sword imported into
        // the second reward row; the rows that were added and removed are gone.
        assertEquals("minecraft:coal 4 consume; minecraft:iron_sword 1 " + sword + "; minecraft:emerald 3 {mending:1}; minecraft:iron_sword 1 " + sword + "; ", rows(q));
        assertTrue(file(CH + "getting_started.json").contains("\"displayName\": \"Smithy\""));

        int[] furnace = icon("furnace");
        // The objective's NBT appears as Sharpness III in the tooltip before the rewards section.
        assertTrue(run("mouse" + xy(furnace), "render").matches("(?s).*Sharpness III.*Rewards:.*"), "objective NBT in the tooltip");
        tap(furnace);
        click("Delete Quest");
        assertNull(quest("Smithy"));
        assertFalse(file(CH + "getting_started.json").contains("Smithy"));

        run("click" + xy(table, -40, 40) + " right");
        // Cancelling a new quest adds nothing, as the count below checks.
        click("\"Cancel\"");
        has("+ Add Chapter");
        assertEquals(count, QuestRegistry.getAllChapters().get(0).quests.size());

        // An AI quest saved globally lives in the chapter file; deleted quests stay gone after a restart.
        ModServerConfigs.AI_SAVE_QUESTS_GLOBALLY.set(true);
        // With global saving on, createOrUpdateQuest writes the AI quest into the chapter file.
        // The delete packet must remove it there too, so it does not come back after the restart.
        QuestRegistry.createOrUpdateQuest("getting_started", new Gson().fromJson("{\"id\":\"ai_quest_g\",\"displayName\":\"AI\",\"icon\":\"minecraft:apple\","
                + "\"x\":0,\"y\":4,\"dependencies\":[],\"objectives\":[],\"rewards\":[]}", Quest.class));
        assertTrue(file(CH + "getting_started.json").contains("ai_quest_g"));
        Minecraft.getInstance().getConnection().send(new PacketHandler.ServerboundDeleteQuestPacket("getting_started", "ai_quest_g"));
        run("tick", "restart");
        assertFalse(file(CH + "getting_started.json").contains("ai_quest_g"));
        assertTrue(QuestRegistry.getQuest("ai_quest_g").isEmpty());
        assertNull(quest("Smithy"));
    }

    @Test @Order(6)
    void nameAndDependencyRulesOnClientAndServer() throws Exception {
        editMode(true);
        run("/questtapestry open");
        // Gather Wood and Stone Age sit 80 pixels left and right of the crafting table, Monster
        // Hunter 80 below, and the quest drawn 160 to the right is held in miner.
        int[] table = icon("crafting_table"), wood = {table[0] - 80, table[1]}, stone = {table[0] + 80, table[1]},
                hunter = {table[0], table[1] + 80}, miner = {table[0] + 160, table[1]};
        tap(table);
        // The quest's own name does not count as taken.
        assertFalse(widgets().contains("\"Save\" inactive"), "a quest may keep its own name");
        set("value=\"A Place to Craft\"", 0, " stone AGE");
        has("inactive tooltip=\"A quest with this name already exists in this chapter!\"");
        set("value=\" stone AGE\"", 0, "");
        has("\"Save\" inactive tooltip=\"Name cannot be empty.\"");
        run("type A Place to Craft");
        click("Select Dependency");
        Path shot = d.dir.resolve("deps.png");
        run("screenshot " + shot);
        var img = ImageIO.read(shot.toFile());
        // Reads the pixel 15 left of each icon centre in the screenshot: green marks the current
        // dependency, red the two that would make a loop, and white one that is allowed.
        assertEquals(List.of(0xFF00FF00, 0xFFFF0000, 0xFFFF0000, 0xFFFFFFFF), Stream.of(wood, stone, miner, hunter).map(p -> img.getRGB(p[0] - 15, p[1])).toList(),
                "borders: a dependency, two loops, allowed");
        tap(miner);
        // Tapping a red quest is refused and ends picking, so Select Dependency must be clicked
        // again.
        click("Select Dependency"); // the refused pick ended picking
        tap(hunter);
        click("\"Save\"");
        assertEquals(List.of("gather_wood", "monster_hunter"), QuestRegistry.getQuest("crafting_table").orElseThrow().dependencies);

        // The server refuses a taken name and a loop from a client whose list is out of date.
        assertTrue(send("stone_age", q -> q.displayName = "Gather Wood").contains("[chat] Cannot create quest: name is already taken in this chapter."));
        assertTrue(send("crafting_table", q -> q.dependencies.add("stone_age")).contains("[chat] Error: Saving these dependencies would create a loop!"));
        // The refused loop leaves the two saved dependencies in place.
        assertEquals(2, QuestRegistry.getQuest("crafting_table").orElseThrow().dependencies.size());
        // Stone Age keeps its name in the saved file after the refused rename.
        assertTrue(file(CH + "getting_started.json").contains("\"Stone Age\""));
    }

    @Test @Order(7)
    void objectiveTypesCycleAndEmptyRowsAreDroppedOnSave() throws Exception {
        editMode(true);
        run("/questtapestry open");
        run("click" + xy(icon("crafting_table"), -40, 40) + " right");
        set("value=\"New Quest\"", 0, "Rows");
        set("Item/Tag ID", 0, "minecraft:plains");
        String type = "Collect";
        // The cycle runs Collect, Break, Kill, Visit, Enter and back to Collect; each step clicks
        // the button that shows the current type.
        for (String next : new String[] {"Break", "Kill", "Visit", "Enter", "Collect"}) {
            click("\"" + type + "\"");
            String w = widgets();
            assertTrue(w.contains("\"" + next + "\"") && w.contains("value=\"minecraft:plains\""), next);
            assertEquals(next.equals("Collect"), w.contains("Consume"), "consume only for Collect");
            assertEquals(next.equals("Visit") || next.equals("Enter"), w.contains("value=\"1\" hidden"), "no amount for visits");
            type = next;
        }
        // The non-digit x is not accepted, so only 2 is appended to the 1 and the box reads 12.
        run("click" + xy(find("value=\"1\"", 0)), "type x2");
        has("value=\"12\"");
        click("+ Add Objective");
        set("value=\"12\"", 0, "");
        click("+ Add Reward");
        set("Item ID", 1, "");
        set("Qty", 0, "");
        click("\"Save\"");
        assertEquals("minecraft:stone 1 consume; minecraft:diamond 1; ", rows(quest("Rows")), "amount 0 and no item drop a row; an empty reward amount is 1");
    }

    @Test @Order(8)
    void browsingChaptersPanningZoomingAndResizingThePanel() throws Exception {
        editMode(true);
        run("/questtapestry open");
        // Adds chapters until there are nine, enough for the chapter list to scroll.
        for (int i = QuestRegistry.getAllChapters().size(); i < 9; i++) {
            click("+ Add Chapter");
            click("Chapter Name");
            run("type Page " + i);
            click("\"Save\"");
        }
        run("key escape");
        editMode(false);
        run("/questtapestry open");
        // One scroll notch moves the chapter list 10 pixels, from y=40 to y=30.
        has("ChapterButton 10,40 ");
        run("scroll 5 135 -1");
        has("ChapterButton 10,30 ");
        int[] table = icon("crafting_table");
        // This drag pans by its full 30,10 distance, unlike the first drag in test 1.
        run("press 300 240", "drag 330 250", "release 330 250");
        assertArrayEquals(new int[] {table[0] + 30, table[1] + 10}, icon("crafting_table"));
        // After one zoom notch at the cursor, the iron_sword quest's icon is drawn 88 pixels below
        // the crafting table's.
        run("scroll 300 240 1");
        int[] zoomed = icon("crafting_table");
        assertEquals(88, icon("iron_sword")[1] - zoomed[1]);
        click("\"Page 3\"");
        // The selected chapter's button is inactive, and Getting Started still comes before Page 3
        // in the list.
        assertTrue(widgets().matches("(?s).*\"Getting Started\"\\R.*ChapterButton [^\"]*\"Page 3\" inactive.*"));
        // Panning inside Page 3 draws no crafting table. Returning to Getting Started restores its
        // zoomed view exactly, so each chapter keeps its own camera.
        assertFalse(run("press 300 240", "drag 250 200", "release 250 200", "render").contains("crafting_table"));
        click("\"Getting Started\"");
        assertArrayEquals(zoomed, icon("crafting_table"));
        // Dragging the panel edge from x=139 to x=200 widens the chapter buttons to 180. The width
        // is saved as panelWidth 200, and reopening keeps it while the list starts back at y=40.
        run("press 139 100", "drag 200 100", "release 200 100");
        has("ChapterButton 10,30 180x20");
        run("key escape");
        assertTrue(file("questtapestry-client.toml").contains("panelWidth = 200"));
        assertTrue(run("/questtapestry open", "widgets").contains("ChapterButton 10,40 180x20"));
    }
}
