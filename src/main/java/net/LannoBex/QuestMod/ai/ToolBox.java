/*
 * Defines three function-calling tools and runs a requested tool by name against the registry
 * lists that ModContextScanner fills. The JSON schemas are parsed once, when the class is loaded.
 * execute passes the call to one of three private searches. Each search filters a list by
 * lowercase substring match and caps how many results it returns.
 * ModContextScanner.scanGameRegistries must run before any search, because the lists it fills
 * start out null.
 */
package net.LannoBex.QuestMod.ai;

import com.google.gson.JsonParser;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A collection of tools and functions that the AI can call to gather information
 * about the game world, such as available items or mobs.
 */
public class ToolBox {

    // --- Tool Definitions (The "Instruction Manual" for the AI) ---

    private static final String GET_ITEMS_SCHEMA = """
            {"type":"object","properties":{"category":{"type":"string","description":"The category of items to search for, e.g., 'ore', 'sword', 'log', 'food'."}},"required":["category"]}""";

    private static final String GET_MOBS_SCHEMA = """
            {"type":"object","properties":{"category":{"type":"string","description":"The category of mobs to search for, e.g., 'hostile', 'passive', 'animal', 'monster'."}},"required":["category"]}""";


    private static final String FIND_TAGS_SCHEMA = """
            {"type":"object","properties":{"keyword":{"type":"string","description":"The keyword to search for in item tags, e.g., 'ores', 'logs', 'ingots'."}},"required":["keyword"]}""";

    /**
     * The schema is parsed into a JsonObject once here; findItemTags requires a keyword and the
     * other two tools require a category.
     */
    public static final Tool FIND_ITEM_TAGS_TOOL = new Tool(
            new FunctionDefinition(
                    "findItemTags",
                    "Searches for available item tags. Use this when an objective can be completed with a group of related items (e.g., any type of ore or wood).",
                    JsonParser.parseString(FIND_TAGS_SCHEMA).getAsJsonObject()
            )
    );

    public static final Tool GET_ITEMS_BY_CATEGORY_TOOL = new Tool(
            new FunctionDefinition(
                    "getItemsByCategory",
                    "Searches for available ITEMS in the game. Use this for crafting or gathering objectives.",
                    JsonParser.parseString(GET_ITEMS_SCHEMA).getAsJsonObject()
            )
    );

    public static final Tool GET_MOBS_BY_CATEGORY_TOOL = new Tool(
            new FunctionDefinition(
                    "getMobsByCategory",
                    "Searches for available MOBS/ENTITIES in the game. Use this for MOB_KILL objectives.",
                    JsonParser.parseString(GET_MOBS_SCHEMA).getAsJsonObject()
            )
    );

    // --- Tool Execution Logic ---

    /**
     * Executes a tool requested by the AI.
     *
     * @param toolName  The name of the function to call.
     * @param arguments A simple string representing the primary argument (e.g., the category).
     * @return A list of relevant IDs found by the tool.
     */
    public static List<String> execute(String toolName, String arguments) {
        // toolName must not be null, because a switch on a null String throws
        // NullPointerException. An unrecognised name returns a one-element list that describes the
        // error, so the caller gets a result instead of an exception.
        return switch (toolName) {
            case "getItemsByCategory" -> getItemsByCategory(arguments);
            case "getMobsByCategory" -> getMobsByCategory(arguments);
            case "findItemTags" -> findItemTags(arguments);
            default -> List.of("Unknown tool: " + toolName);
        };
    }

    private static List<String> getItemsByCategory(String category) {
        // Lowercases the category and drops one trailing s, so plural categories match singular
        // ids. For example, "Ores" becomes "ore", which matches minecraft:iron_ore. An empty
        // category stays empty and matches every vanilla item.
        String singularCategory = category.toLowerCase().endsWith("s") ? category.toLowerCase().substring(0, category.toLowerCase().length() - 1) : category.toLowerCase();
        // Searches only minecraft-namespace ids, in ALL_ITEMS order, and keeps at most the first
        // 15 matches.
        return ModContextScanner.ALL_ITEMS.stream()
                .filter(item -> item.startsWith("minecraft:") && item.contains(singularCategory))
                .limit(15)
                .collect(Collectors.toList());
    }

    private static List<String> getMobsByCategory(String category) {
        // Starts from minecraft-namespace entity ids only, before any category filter.
        Stream<String> mobStream = ModContextScanner.ALL_MOBS.stream().filter(mob -> mob.startsWith("minecraft:"));

        // Category names compare case-insensitively. Because matching is by substring,
        // minecraft:cave_spider also passes the hostile filter. Any other category adds no filter
        // and returns the first 10 vanilla entities.
        if ("hostile".equalsIgnoreCase(category) || "monster".equalsIgnoreCase(category)) {
            mobStream = mobStream.filter(mob -> mob.contains("zombie") || mob.contains("skeleton") || mob.contains("creeper") || mob.contains("spider"));
        } else if ("passive".equalsIgnoreCase(category) || "animal".equalsIgnoreCase(category)) {
            mobStream = mobStream.filter(mob -> mob.contains("pig") || mob.contains("cow") || mob.contains("sheep") || mob.contains("chicken"));
        }

        return mobStream.limit(10).collect(Collectors.toList());
    }

    private static List<String> findItemTags(String keyword) {
        // Null or blank keywords return an empty list before any lowercasing happens.
        if (keyword == null || keyword.isBlank()) {
            return List.of();
        }
        // Uses the same single-trailing-s rule as items: "logs" becomes "log", which still matches
        // "#minecraft:logs" because the search is by substring.
        String singularKeyword = keyword.toLowerCase().endsWith("s") ? keyword.toLowerCase().substring(0, keyword.toLowerCase().length() - 1) : keyword.toLowerCase();

        // Tag strings keep their leading # and namespace, so the keyword can match the namespace
        // as well as the path.
        return ModContextScanner.ALL_ITEM_TAGS.stream()
                .filter(tag -> tag.contains(singularKeyword))
                .sorted((tag1, tag2) -> {
                    // Prioritize tags that start with "#c:" or "#minecraft:"
                    boolean t1Priority = tag1.startsWith("#c:") || tag1.startsWith("#minecraft:");
                    boolean t2Priority = tag2.startsWith("#c:") || tag2.startsWith("#minecraft:");
                    // Equal priority returns 0, and sorted is stable on this ordered stream, so
                    // each group keeps its scan order. For example, [#mod:ores, #c:ores] sorts to
                    // [#c:ores, #mod:ores] before the 10-item cap.
                    if (t1Priority == t2Priority) return 0;
                    return t1Priority ? -1 : 1;
                })
                .limit(10)
                .collect(Collectors.toList());
    }



}
