/*
 * Drives a running game through GameDriver command lines to check the AI quest features end to
 * end: the op-level gate on the /questtapestry ai commands and the server config they write,
 * branch quests that appear after a claim, how the two chat providers send requests and read
 * replies, and ToolBox lookups. The tests run in @Order sequence and share state. Config values
 * set in one test carry into the next, and test 2 points the Ollama URL at the chatPort of the ai
 * object created in test 1. ScriptedModel is a local HTTP server whose queued replies and recorded
 * requests let test 3 check both sides of each call. runUntil polls the output for results that
 * arrive later.
 */
package net.LannoBex.QuestMod.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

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

import standin.AiServers;

/** /questtapestry ai enable, disable and provider; branches after a claim; the providers; ToolBox. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AiQuestGenerationTest {
    /**
     * Fetched once in start() and used by every test; runUntil calls GameDriver.get() itself.
     */
    private static GameDriver driver;
    /**
     * Null until test 1 assigns it, so stop() checks for null and teardown does not throw when an
     * earlier failure skipped that point.
     */
    private static AiServers ai;

    @BeforeAll
    static void start() throws Exception {
        driver = GameDriver.get();
    }

    @AfterAll
    static void stop() {
        if (ai != null) ai.stop();
    }

    @Test
    @Order(1)
    void aiCommandsNeedOpFourAndSaveTheServerConfig() throws Exception {
        // The server config file is read back from disk after the commands, which proves each
        // setting was written out and not only held in memory.
        Path config = driver.dir.resolve("saves/world/serverconfig/questtapestry-server.toml");
        // At op level 3 both the command and the provider tab-completion must be refused: the
        // parser marks the error at the ai node and no suggestions are offered.
        String refused = driver.run("op 3", "/questtapestry ai enable", "complete /questtapestry ai provider o");
        assertTrue(refused.contains("ai<--[HERE] {red}"), refused);
        assertTrue(refused.contains("[game] suggestions: []"), refused);
        // The refused enable left the in-memory flag untouched.
        assertFalse(ModServerConfigs.AI_FEATURES_ENABLED.get());

        // With op 4 but nothing listening yet, enable still sets and saves the flag but warns;
        // runUntil waits for the second warning, the one that mentions start.bat.
        String noLibrarian = runUntil(o -> o.contains("start.bat"), "op 4", "/questtapestry ai enable");
        assertTrue(noLibrarian.contains("[chat] AI features enabled, BUT could not connect to the AI Librarian server. {yellow}"), noLibrarian);
        assertTrue(noLibrarian.contains("[chat] Ensure the 'start.bat' server is running. Quest generation will not work until it's connected. {red}"), noLibrarian);
        assertTrue(Files.readString(config).contains("aiFeaturesEnabled = true"));

        ai = AiServers.start(0);
        // The same enable command now reports a successful connection, since AiServers.start has
        // run.
        String connected = runUntil(o -> o.contains("dynamically"), "/questtapestry ai enable");
        assertTrue(connected.contains("[chat] AI features enabled. Successfully connected to the AI Librarian server! {green}"), connected);
        assertTrue(connected.contains("[chat] The AI will now generate new quests dynamically. {aqua}"), connected);

        // The lower-case prefix o completes to both upper-case provider names. The mixed-case
        // openai_Compatible is accepted and stored upper-case, gemini is rejected with the list of
        // choices, and disable is saved next to the provider.
        String out = driver.run("complete /questtapestry ai provider o", "/questtapestry ai provider openai_Compatible",
                "/questtapestry ai provider gemini", "/questtapestry ai disable");
        assertTrue(out.contains("[game] suggestions: [OLLAMA, OPENAI_COMPATIBLE]"), out);
        assertTrue(out.contains("[chat] AI provider set to: OPENAI_COMPATIBLE"), out);
        assertTrue(out.contains("[chat] Invalid provider. Available: OLLAMA, OPENAI_COMPATIBLE {red}"), out);
        assertTrue(out.contains("[chat] AI features disabled."), out);
        String saved = Files.readString(config);
        assertTrue(saved.contains("aiProvider = \"OPENAI_COMPATIBLE\"") && saved.contains("aiFeaturesEnabled = false"), saved);
        // The rejected gemini did not overwrite the provider set just before it.
        assertEquals(ModServerConfigs.AiProvider.OPENAI_COMPATIBLE, ModServerConfigs.AI_PROVIDER.get());
    }

    @Test
    @Order(2)
    void claimingAQuestNothingDependsOnGrowsSavedSyncedBranches() throws Exception {
        // Uses the chat port of the ai object started in test 1, so this test only works after
        // that one.
        ModServerConfigs.OLLAMA_API_URL.set("http://127.0.0.1:" + ai.chatPort() + "/api/chat");
        // Equal min and max pin the branch count, so exactly two branches are expected.
        ModServerConfigs.AI_BRANCH_MIN.set(2);
        ModServerConfigs.AI_BRANCH_MAX.set(2);
        // Gather Wood has successors, so claiming it generates nothing; Monster Hunter has none.
        String out = driver.run("op 4", "/questtapestry ai provider ollama", "/questtapestry ai enable",
                "give minecraft:oak_log 8", "tick 20", "/questtapestry open", "click 210 115", "key escape",
                "kill minecraft:zombie", "kill minecraft:zombie", "kill minecraft:zombie", "tick 20", "/questtapestry open", "click 290 200");
        assertTrue(out.contains("[chat] Rewards for quest 'Monster Hunter' claimed!"), out);
        // After two seconds with no driver commands nothing has been added yet; the branches only
        // show up once the wait lines below let the game run.
        Thread.sleep(2000);
        assertTrue(aiQuests().isEmpty(), "replies reach the chapter only on the server thread");
        // Up to fifty 0.2 s waits, until both branches are in the chapter.
        runUntil(o -> aiQuests().size() == 2, "wait 0.2");
        List<Quest> branches = aiQuests();
        assertEquals(2, branches.size());
        assertEquals("Next: Night Watch", branches.get(0).displayName, "the first branch builds on the Librarian's best match");
        String journal = driver.run("render");
        // Each branch depends only on its parent and sits in column 3, in rows 2 and 3. The
        // journal draws a quest's item at (202 + 40x, 107 + 40y), so x=3, y=2 gives 322,187 and
        // x=3, y=3 gives 322,227.
        for (int i = 0; i < 2; i++) {
            Quest q = branches.get(i);
            assertEquals(List.of("monster_hunter"), q.dependencies);
            assertEquals(List.of(3, 2 + i), List.of(q.x, q.y), "next free cell right of the parent");
            assertTrue(journal.contains("item " + (202 + 40 * q.x) + "," + (107 + 40 * q.y) + " "), journal);
        }
        // The branches are written to the world's ai_quests.json and not to the chapter config
        // file.
        String saved = Files.readString(driver.dir.resolve("saves/world/questtapestry/ai_quests.json"));
        assertTrue(saved.contains(branches.get(0).id) && saved.contains(branches.get(1).id), saved);
        assertFalse(Files.readString(driver.dir.resolve("config/questtapestry/chapters/getting_started.json")).contains("ai_quest_"));

        // After a restart the second branch has to be reloaded from the world save and drawn again
        // at 322,227, which is x=3, y=3 in the formula above.
        String afterRestart = driver.run("restart", "op 4", "/questtapestry open", "render");
        assertTrue(QuestRegistry.getQuest(branches.get(1).id).isPresent());
        assertTrue(afterRestart.contains("item 322,227 "), afterRestart);
    }

    @Test
    @Order(3)
    void providersAskThroughTheirConfiguredServers() throws Exception {
        // The model gets its own port, so every request made in this test is captured in
        // model.requests.
        ScriptedModel model = new ScriptedModel();
        ModServerConfigs.OLLAMA_API_URL.set(model.url("/api/chat"));
        ModServerConfigs.OLLAMA_MODEL.set("tiny-llama");
        ModServerConfigs.OPENAI_API_URL.set(model.url("/v1/chat/completions"));
        ModServerConfigs.OPENAI_MODEL.set("tiny-gpt");
        ModServerConfigs.OPENAI_API_KEY.set("sk-test");
        // finally stops the scripted server even if an assertion fails; the two asks after it then
        // check the unreachable-server path.
        try {
            // Only one reply is queued. The disabled ask must not use it up, so it is still there
            // for the enabled ask that follows.
            model.replies.add("`\"displayName: A\"`");
            driver.run("op 4", "/questtapestry ai provider ollama", "/questtapestry ai disable");
            assertNull(ask(), "disabled: no request is made");
            driver.run("/questtapestry ai enable");
            assertEquals("displayName: A", ask(), "quotes and backticks are stripped");
            // The queue is now empty, so the server answers {} and the Ollama path must give null
            // instead of throwing.
            assertNull(ask(), "a reply without message content");

            driver.run("/questtapestry ai provider OpenAI_compatible");
            // Surrounding spaces are trimmed from the reply.
            model.replies.add(" B ");
            assertEquals("B", ask());
            // Again {}, this time with no choices array for the OpenAI path.
            assertNull(ask(), "a reply without choices");
            // A key of UNUSED and a blank key must each leave out the Authorization header; these
            // become requests 4 and 5.
            for (String key : List.of("UNUSED", " ")) {
                ModServerConfigs.OPENAI_API_KEY.set(key);
                model.replies.add("C");
                assertEquals("C", ask());
            }
            List<ScriptedModel.Request> got = model.requests;
            // Six requests in all. The disabled ask sends none, then requests 0 and 1 go to Ollama
            // and requests 2 to 5 go to the OpenAI path.
            assertEquals(6, got.size());
            JsonObject ollama = got.get(0).body();
            assertEquals(List.of("/api/chat", "tiny-llama"), List.of(got.get(0).path(), ollama.get("model").getAsString()));
            assertFalse(ollama.has("format"), "the planner reads key-value lines: no JSON format is forced");
            JsonArray messages = ollama.getAsJsonArray("messages");
            assertEquals("system", messages.get(0).getAsJsonObject().get("role").getAsString());
            // prompt() reads messages[1], so the user prompt must be the second message, after the
            // system one.
            assertEquals("Design a quest.", got.get(0).prompt());
            assertNull(got.get(0).auth());
            for (int i = 2; i < 6; i++) {
                assertEquals("/v1/chat/completions", got.get(i).path());
                assertEquals("tiny-gpt", got.get(i).body().get("model").getAsString());
            }
            // While sk-test is set, both OpenAI requests carry it as a Bearer header.
            assertEquals(List.of("Bearer sk-test", "Bearer sk-test"), List.of(got.get(2).auth(), got.get(3).auth()));
            assertNull(got.get(4).auth(), "key 'unused' in any case");
            assertNull(got.get(5).auth(), "blank key");
        } finally {
            model.http.stop(0);
        }
        // After stop(0) the configured URLs point at a closed port, and both providers must still
        // complete with null.
        assertNull(ask(), "an unreachable server");
        driver.run("/questtapestry ai provider ollama");
        assertNull(ask(), "an unreachable server");
    }

    @Test
    @Order(4)
    void toolBoxAnswersFromTheScannedRegistries() {
        // The categories are given as Ores, Hostile and animal. An unrecognised category such as
        // flying still yields ten mobs, a blank tag search yields an empty list, and an unknown
        // tool name comes back as a one-element message list instead of an exception.
        assertEquals(List.of("minecraft:coal_ore", "minecraft:iron_ore", "minecraft:gold_ore", "minecraft:diamond_ore", "minecraft:copper_ore",
                "minecraft:deepslate_iron_ore"), ToolBox.execute("getItemsByCategory", "Ores"));
        assertEquals(List.of("minecraft:zombie", "minecraft:skeleton", "minecraft:creeper", "minecraft:spider"), ToolBox.execute("getMobsByCategory", "Hostile"));
        assertEquals(List.of("minecraft:cow", "minecraft:pig", "minecraft:sheep", "minecraft:chicken"), ToolBox.execute("getMobsByCategory", "animal"));
        assertEquals(10, ToolBox.execute("getMobsByCategory", "flying").size(), "another category: the first ten vanilla mobs");
        assertEquals(List.of("#minecraft:logs"), ToolBox.execute("findItemTags", "Logs"));
        assertEquals(List.of(), ToolBox.execute("findItemTags", " "));
        assertEquals(List.of("Unknown tool: getBiomes"), ToolBox.execute("getBiomes", "hot"));
    }

    private static String ask() throws Exception {
        // Sends fixed system and user prompts through whichever provider is configured and waits
        // at most 70 s; a timeout throws and fails the test.
        return QuestGeneratorAgent.ask("You design quests.", "Design a quest.").get(70, TimeUnit.SECONDS);
    }

    static List<Quest> aiQuests() {
        // AI-generated quests are told apart by their ai_quest_ id prefix and keep the chapter's
        // list order.
        return QuestRegistry.getChapter("getting_started").orElseThrow().quests.stream().filter(q -> q.id.startsWith("ai_quest_")).toList();
    }

    /** Runs the lines, then `wait 0.2` until done holds on the output so far (at most ~10 s); answers the output. */
    static String runUntil(Predicate<String> done, String... lines) throws Exception {
        GameDriver game = GameDriver.get();
        // The predicate sees all output gathered so far, so a message printed by the first run
        // counts. If it never holds, the output is still returned and the caller's assertions
        // report the failure.
        StringBuilder out = new StringBuilder(game.run(lines));
        for (int i = 0; i < 50 && !done.test(out.toString()); i++) out.append(game.run("wait 0.2"));
        return out.toString();
    }

    /**
     * A chat model on a free loopback port: records each request, then answers the next scripted reply in Ollama's shape
     * on /api/chat and OpenAI's elsewhere, or {} when none is left.
     */
    static final class ScriptedModel {
        /**
         * One captured call: the request path, the Authorization header (null when absent) and the
         * parsed JSON body.
         */
        record Request(String path, String auth, JsonObject body) {
            /**
             * Assumes messages[0] is the system prompt and messages[1] is the user prompt.
             */
            String prompt() { return body.getAsJsonArray("messages").get(1).getAsJsonObject().get("content").getAsString(); }
        }

        /**
         * Concurrent collections, because the HTTP handler runs on the server's threads while the
         * test adds replies and reads requests from its own thread.
         */
        final Deque<String> replies = new ConcurrentLinkedDeque<>();
        final List<Request> requests = new CopyOnWriteArrayList<>();
        final HttpServer http;

        ScriptedModel() throws IOException {
            // Port 0 binds any free loopback port; url() reads the actual port back.
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            http.createContext("/", ex -> {
                String path = ex.getRequestURI().getPath();
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // The request is recorded before a reply is chosen, so calls that get an empty
                // answer still count.
                requests.add(new Request(path, ex.getRequestHeaders().getFirst("Authorization"), JsonParser.parseString(body).getAsJsonObject()));
                // poll() returns null on an empty queue, which leaves the response as {}.
                String reply = replies.poll();
                JsonObject out = new JsonObject();
                if (reply != null) {
                    JsonObject message = new JsonObject();
                    message.addProperty("role", "assistant");
                    message.addProperty("content", reply);
                    // Ollama's shape puts the message at the top level; any other path gets
                    // OpenAI's choices array holding one choice.
                    if (path.equals("/api/chat")) {
                        out.add("message", message);
                    } else {
                        JsonObject choice = new JsonObject();
                        choice.add("message", message);
                        JsonArray choices = new JsonArray();
                        choices.add(choice);
                        out.add("choices", choices);
                    }
                }
                byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
                // Status is 200 even for {}, so the providers must notice the missing content
                // themselves and cannot rely on an HTTP error.
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
                ex.close();
            });
            http.start();
        }

        String url(String path) { return "http://127.0.0.1:" + http.getAddress().getPort() + path; }
    }
}
