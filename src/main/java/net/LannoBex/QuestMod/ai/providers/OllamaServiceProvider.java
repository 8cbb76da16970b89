/*
 * Sends one non-streaming chat request, a system message followed by a user message, to the
 * configured Ollama endpoint and returns the reply text. ask returns at once, and the work runs
 * through supplyAsync on the common pool. That task reads the URL and model from server config
 * when it runs, so config changes apply to the next request. Errors while sending or parsing are
 * logged and complete the future with null instead of exceptionally.
 */
package net.LannoBex.QuestMod.ai.providers;

import com.google.gson.Gson;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.LannoBex.QuestMod.ModServerConfigs;
import net.LannoBex.QuestMod.QuestMod;
import net.LannoBex.QuestMod.ai.data.Message;
import net.LannoBex.QuestMod.ai.data.OllamaChatRequest;
import net.LannoBex.QuestMod.ai.data.OllamaChatResponse;

/**
 * AI Service Provider for Ollama's native API.
 */
public class OllamaServiceProvider implements IAiServiceProvider {

    /**
     * All requests share one client and one Gson. The 10 s connect timeout is separate from the 60
     * s request timeout set below.
     */
    private static final HttpClient client = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();
    private static final Gson gson = new Gson();

    @Override
    public CompletableFuture<String> ask(String systemPrompt, String userQuestion) {
        return CompletableFuture.supplyAsync(() -> {
            String apiUrl = ModServerConfigs.OLLAMA_API_URL.get();
            String model = ModServerConfigs.OLLAMA_MODEL.get();

            List<Message> messages = List.of(
                    new Message("system", systemPrompt),
                    new Message("user", userQuestion)
            );
            // Passing null tools and then nulling format works because Gson leaves out null fields
            // by default, so the body carries neither key.
            OllamaChatRequest requestBody = new OllamaChatRequest(model, messages, false, null);
            // The planner asks for key-value lines, not JSON, so no format is forced.
            requestBody.format = null;

            try {
                String jsonBody = gson.toJson(requestBody);
                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(apiUrl))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(jsonBody))
                        .timeout(Duration.ofSeconds(60))
                        .build();

                // A non-2xx status gets no special handling. Its body is parsed the same way, and
                // an error body without a message field reaches the null return below.
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                OllamaChatResponse aiResponse = gson.fromJson(response.body(), OllamaChatResponse.class);

                if (aiResponse == null || aiResponse.message == null || aiResponse.message.content == null) {
                    return null;
                }
                // Trims first, then deletes every double quote and backtick anywhere in the text.
                // A reply wrapped in backticks with surrounding spaces comes back bare, and quotes
                // inside the reply are removed too.
                return aiResponse.message.content.trim().replace("\"", "").replace("`", "");

            } catch (Exception e) {
                QuestMod.LOGGER.error("[AI Agent/Ollama] Error communicating with AI at {}: {}", apiUrl, e.getMessage());
                return null;
            }
        });
    }
}
