// Stand-in for the two local AI servers the mod talks to (the "Librarian" quest-search service and an Ollama/OpenAI-compatible chat model), which cannot be had here.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Librarian on 127.0.0.1:5173 ({@code GET /}, {@code POST /find_quests}) and a chat model on 127.0.0.1 at a given port
 * ({@code POST /api/chat}, {@code POST /v1/chat/completions}) that writes one quest in the mod's key-value format,
 * derived from the prompt it is sent.
 */
public final class AiServers {
    public static final int LIBRARIAN_PORT = 5173;
    private static final Gson GSON = new Gson();
    /** A namespaced id such as minecraft:oak_log; not a tag (#c:ores) and not ending in punctuation. */
    private static final Pattern ID = Pattern.compile("(?<![\\w#:./-])[a-z0-9_.-]+:[a-z0-9_./-]*[a-z0-9_]");
    private static final Pattern NUMBER = Pattern.compile("\\d+");
    private static final Pattern CORRECTION = Pattern.compile("The ID '([^']*)' is wrong\\. Similar, valid IDs: \\[([^\\]\\r\\n]*)]");
    private static final String FORBIDDEN_MARK = "GLOBAL FORBIDDEN TARGETS (DO NOT USE): [";
    private static final Set<String> STOP_WORDS = Set.of("minecraft", "the", "a", "an", "and", "or", "of", "to", "for", "in", "on",
            "with", "what", "is", "are", "it", "its", "this", "that", "you", "your", "after", "from", "by", "be", "at", "as", "some",
            "any", "quest", "quests", "player");

    private final HttpServer librarian, chat;
    private final ExecutorService pool;
    private final List<JsonObject> corpus;
    private final AtomicLong completionIds = new AtomicLong();

    private AiServers(int librarianPort, int chatPort) throws IOException {
        corpus = loadCorpus();
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin-ai"); t.setDaemon(true); return t; });
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        librarian = HttpServer.create(new InetSocketAddress(loopback, librarianPort), 0);
        try {
            chat = HttpServer.create(new InetSocketAddress(loopback, chatPort), 0);
        } catch (IOException e) {
            librarian.stop(0);
            throw e;
        }
        librarian.createContext("/", ex -> serve(ex, this::librarian));
        chat.createContext("/", ex -> serve(ex, this::chat));
        librarian.setExecutor(pool);
        chat.setExecutor(pool);
        librarian.start();
        chat.start();
    }

    /** Starts the Librarian on 127.0.0.1:5173 and the chat model on 127.0.0.1:chatPort (0 picks a free port). */
    public static AiServers start(int chatPort) throws IOException { return new AiServers(LIBRARIAN_PORT, chatPort); }

    /** Same, with the Librarian's port chosen too (0 picks a free port); the mod itself only looks at 5173. */
    public static AiServers start(int librarianPort, int chatPort) throws IOException { return new AiServers(librarianPort, chatPort); }

    public int librarianPort() { return librarian.getAddress().getPort(); }

    public int chatPort() { return chat.getAddress().getPort(); }

    public void stop() {
        librarian.stop(0);
        chat.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        AiServers servers = start(args.length > 0 ? Integer.parseInt(args[0].trim()) : 11434);
        System.out.println("[ai] Librarian listening on http://127.0.0.1:" + servers.librarianPort() + " (GET /, POST /find_quests)");
        System.out.println("[ai] Chat model listening on http://127.0.0.1:" + servers.chatPort() + " (POST /api/chat, POST /v1/chat/completions)");
        // The servers' dispatcher threads are not daemons, so the process runs until it is killed.
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private record Reply(int status, String contentType, String body) {
        static Reply json(JsonElement e) { return new Reply(200, "application/json", GSON.toJson(e)); }
        static Reply text(int status, String body) { return new Reply(status, "text/plain; charset=utf-8", body); }
    }

    private interface Route { Reply handle(HttpExchange ex, String path) throws IOException; }

    private static void serve(HttpExchange ex, Route route) throws IOException {
        Reply reply;
        try {
            reply = route.handle(ex, ex.getRequestURI().getPath());
        } catch (RuntimeException e) {
            // Failures come back as plain text with status 400, whereas Ollama and the OpenAI API
            // answer errors with a JSON object holding an error field.
            reply = Reply.text(400, "bad request: " + e.getMessage());
        }
        byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType());
        ex.sendResponseHeaders(reply.status(), bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static JsonObject readJson(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement e = JsonParser.parseString(body);
        if (!e.isJsonObject()) throw new IllegalArgumentException("expected a JSON object");
        return e.getAsJsonObject();
    }

    private static Reply notAllowed(String method) { return Reply.text(405, "use " + method); }

    // ---------------------------------------------------------------- Librarian

    private Reply librarian(HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod();
        if (path.equals("/")) {
            return method.equals("GET") || method.equals("HEAD") ? Reply.text(200, "Librarian stand-in: POST /find_quests {\"query\":..., \"k\":...}\n") : notAllowed("GET");
        }
        if (!path.equals("/find_quests")) return Reply.text(404, "not found: " + path);
        if (!method.equals("POST")) return notAllowed("POST");
        JsonObject req = readJson(ex);
        if (!req.has("query") || !req.get("query").isJsonPrimitive()) throw new IllegalArgumentException("missing \"query\"");
        int k = req.has("k") ? req.get("k").getAsInt() : 3;
        JsonArray out = new JsonArray();
        findQuests(req.get("query").getAsString(), k).forEach(out::add);
        return Reply.json(out);
    }

    /** The k corpus quests sharing the most distinct words with the query; ties keep corpus order. */
    public List<JsonObject> findQuests(String query, int k) {
        Set<String> wanted = words(query);
        List<Integer> order = new ArrayList<>();
        int[] score = new int[corpus.size()];
        for (int i = 0; i < corpus.size(); i++) {
            Set<String> have = words(corpus.get(i).toString());
            for (String w : wanted) if (have.contains(w)) score[i]++;
            order.add(i);
        }
        order.sort(Comparator.comparingInt(i -> -score[i])); // List.sort is stable
        List<JsonObject> out = new ArrayList<>();
        for (int i = 0; i < Math.min(Math.max(k, 0), order.size()); i++) out.add(corpus.get(order.get(i)).deepCopy());
        return out;
    }

    /** Lower-cased words split on anything not alphanumeric (so ids split at ':' and '_'), minus stop words. */
    private static Set<String> words(String text) {
        Set<String> out = new HashSet<>();
        for (String w : text.toLowerCase().split("[^a-z0-9]+")) if (!w.isEmpty() && !STOP_WORDS.contains(w)) out.add(w);
        return out;
    }

    private static List<JsonObject> loadCorpus() throws IOException {
        try (InputStream in = AiServers.class.getResourceAsStream("/standin/librarian_corpus.json")) {
            if (in == null) throw new IOException("standin/librarian_corpus.json is not on the classpath");
            // Gson parses leniently, which allows the comment line at the top of the file.
            JsonArray array = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
            List<JsonObject> out = new ArrayList<>();
            array.forEach(e -> out.add(e.getAsJsonObject()));
            return out;
        }
    }

    // ---------------------------------------------------------------- Chat model

    private Reply chat(HttpExchange ex, String path) throws IOException {
        boolean ollama = path.equals("/api/chat");
        if (!ollama && !path.equals("/v1/chat/completions")) return Reply.text(404, "not found: " + path);
        if (!ex.getRequestMethod().equals("POST")) return notAllowed("POST");
        JsonObject req = readJson(ex);
        // The model name is only echoed back, so any name, even none, is accepted; Ollama answers
        // with an error for a model it does not have.
        String model = req.has("model") && !req.get("model").isJsonNull() ? req.get("model").getAsString() : "";
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String authText = auth == null ? "none" : auth.startsWith("Bearer ") && !auth.substring(7).isBlank() ? "Bearer present" : "present (not a Bearer token)";
        System.out.println("[ai] " + path + " model=" + model + " authorization=" + authText);

        if (!req.has("messages") || !req.get("messages").isJsonArray()) throw new IllegalArgumentException("missing \"messages\"");
        // Only the last user message is read, and every content must be a plain string, so a
        // request whose content is an array of parts, which the OpenAI API accepts, fails here
        // with 400.
        String prompt = null, last = "";
        for (JsonElement m : req.getAsJsonArray("messages")) {
            JsonObject msg = m.getAsJsonObject();
            String content = msg.has("content") && !msg.get("content").isJsonNull() ? msg.get("content").getAsString() : "";
            last = content;
            if (msg.has("role") && "user".equals(msg.get("role").getAsString())) prompt = content;
        }
        // No model runs and any stream flag is ignored: the reply is one JSON object derived from
        // the prompt, whereas Ollama's /api/chat streams newline-delimited chunks unless stream is
        // false.
        String text = writeQuest(prompt != null ? prompt : last);

        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.addProperty("content", text);
        JsonObject out = new JsonObject();
        // Token counts and timings are left out: Ollama's final reply carries eval counts and
        // durations, and the OpenAI API adds a usage object.
        if (ollama) {
            out.addProperty("model", model);
            out.addProperty("created_at", java.time.Instant.now().toString());
            out.add("message", message);
            out.addProperty("done", true);
            out.addProperty("done_reason", "stop");
        } else {
            JsonObject choice = new JsonObject();
            choice.addProperty("index", 0);
            choice.add("message", message);
            choice.addProperty("finish_reason", "stop");
            JsonArray choices = new JsonArray();
            choices.add(choice);
            out.addProperty("id", "chatcmpl-standin-" + completionIds.incrementAndGet());
            out.addProperty("object", "chat.completion");
            out.addProperty("created", System.currentTimeMillis() / 1000);
            out.addProperty("model", model);
            out.add("choices", choices);
        }
        return Reply.json(out);
    }

    /** One id found in the prompt, with what the text around it says about it. */
    private record Pick(String id, String type, int amount, String title, String description) {}

    /**
     * Writes one quest in the key-value format of the mod's prompt: the objective is the first id in the inspiration
     * {@code Objective:} lines that is not forbidden (type from the verb before it, amount from the number in that task),
     * the reward the first such id in {@code Reward:} lines; every {@code The ID 'x' is wrong. Similar, valid IDs: [a, ...]}
     * turns x into a (for the same x, the last one wins).
     */
    public static String writeQuest(String prompt) {
        Set<String> forbidden = new HashSet<>();
        List<Pick> objectives = new ArrayList<>(), rewards = new ArrayList<>();
        String title = null, description = null, completedName = null, completedId = null;
        for (String raw : prompt.split("\\R")) {
            String line = raw.trim();
            int f = line.indexOf(FORBIDDEN_MARK);
            if (f >= 0) {
                String list = line.substring(f + FORBIDDEN_MARK.length());
                int end = list.lastIndexOf(']');
                for (String s : (end < 0 ? list : list.substring(0, end)).split(",")) if (!s.isBlank()) forbidden.add(s.trim());
            } else if (line.startsWith("// --- Inspiration")) {
                title = description = null;
            } else if (line.startsWith("Title:")) {
                title = line.substring(6).trim();
            } else if (line.startsWith("Description:")) {
                description = line.substring(12).trim();
            } else if (line.startsWith("Objective:") || line.startsWith("Reward:")) {
                boolean objective = line.startsWith("Objective:");
                for (String part : line.substring(line.indexOf(':') + 1).split(",")) {
                    Matcher m = ID.matcher(part);
                    while (m.find()) {
                        String type = objective ? typeFromVerb(part.substring(0, m.start())) : "ITEM_SUBMIT";
                        (objective ? objectives : rewards).add(new Pick(m.group(), type, amountIn(part), title, description));
                    }
                }
            } else if (line.startsWith("COMPLETED QUEST:")) {
                int o = line.lastIndexOf("(Objective:");
                completedName = (o < 0 ? line.substring(16) : line.substring(16, o)).trim();
                Matcher m = ID.matcher(o < 0 ? "" : line.substring(o));
                if (m.find()) completedId = m.group();
            }
        }

        Pick obj = first(objectives, p -> !forbidden.contains(p.id()));
        if (obj == null) obj = first(rewards, p -> !forbidden.contains(p.id()));
        if (obj == null && completedId != null) { // nothing fresh to go on: build on the completed quest itself
            String id = completedId;
            Pick seen = first(objectives, p -> p.id().equals(id));
            obj = new Pick(id, seen != null ? seen.type() : "ITEM_SUBMIT", 1, completedName, null);
        }
        if (obj == null) return "I could not find any namespaced id (like namespace:path) in the prompt to build a quest from.";
        String objId = obj.id();
        Pick reward = first(rewards, p -> !forbidden.contains(p.id()) && !p.id().equals(objId));
        if (reward == null) reward = first(objectives, p -> !"MOB_KILL".equals(p.type()) && !forbidden.contains(p.id()) && !p.id().equals(objId));
        if (reward == null) { // last resort: any other usable id the prompt mentions (such as its format example)
            Set<String> mobs = new HashSet<>();
            objectives.stream().filter(p -> "MOB_KILL".equals(p.type())).forEach(p -> mobs.add(p.id()));
            Matcher any = ID.matcher(prompt);
            while (reward == null && any.find()) {
                String id = any.group();
                if (!forbidden.contains(id) && !id.equals(objId) && !mobs.contains(id)) reward = new Pick(id, "ITEM_SUBMIT", 1, null, null);
            }
        }

        String action = switch (obj.type()) {
            case "MOB_KILL" -> "Defeat";
            case "BLOCK_BREAK" -> "Break";
            default -> "Bring";
        } + " " + obj.amount() + " " + pretty(obj.id()) + ".";
        StringBuilder out = new StringBuilder();
        out.append("displayName: Next: ").append(obj.title() != null && !obj.title().isBlank() ? obj.title() : pretty(obj.id())).append('\n');
        out.append("description: ").append(obj.description() != null && !obj.description().isBlank() ? obj.description() + " " + action : action).append('\n');
        out.append("icon: ").append("MOB_KILL".equals(obj.type()) && reward != null ? reward.id() : obj.id()).append('\n');
        out.append("objectiveType1: ").append(obj.type()).append('\n');
        out.append("objectiveTarget1: ").append(obj.id()).append('\n');
        out.append("objectiveAmount1: ").append(obj.amount());
        if (reward != null) {
            out.append("\nrewardItem1: ").append(reward.id()).append('\n');
            out.append("rewardAmount1: ").append(reward.amount());
        }
        return applyCorrections(out.toString(), prompt);
    }

    private static String applyCorrections(String reply, String prompt) {
        Map<String, String> fixes = new LinkedHashMap<>();
        Matcher m = CORRECTION.matcher(prompt);
        while (m.find()) {
            String wrong = m.group(1).trim(), right = m.group(2).split(",")[0].trim();
            // "[no suggestions available]" offers nothing usable.
            if (!wrong.isEmpty() && !right.isEmpty() && !right.contains(" ")) { fixes.remove(wrong); fixes.put(wrong, right); }
        }
        for (Map.Entry<String, String> fix : fixes.entrySet()) {
            reply = Pattern.compile("(?<![\\w#:./-])" + Pattern.quote(fix.getKey()) + "(?![\\w:./-])").matcher(reply)
                    .replaceAll(Matcher.quoteReplacement(fix.getValue()));
        }
        return reply;
    }

    private static String typeFromVerb(String textBeforeId) {
        for (String w : textBeforeId.toLowerCase().split("[^a-z]+")) {
            if (w.startsWith("kill")) return "MOB_KILL";
            if (w.equals("mine") || w.equals("mining") || w.startsWith("break")) return "BLOCK_BREAK";
        }
        return "ITEM_SUBMIT";
    }

    private static int amountIn(String part) {
        Matcher m = NUMBER.matcher(ID.matcher(part).replaceAll(" "));
        try {
            return m.find() ? Math.max(1, Integer.parseInt(m.group())) : 1;
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static Pick first(List<Pick> picks, Predicate<Pick> ok) {
        for (Pick p : picks) if (ok.test(p)) return p;
        return null;
    }

    /** minecraft:iron_ore -> Iron Ore */
    private static String pretty(String id) {
        StringBuilder sb = new StringBuilder();
        for (String w : id.substring(id.indexOf(':') + 1).split("[_/.]+")) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }
}
