/*
 * Sends a system and user message to the configured OpenAI-compatible chat endpoint and returns
 * the text of the first choice. The work runs asynchronously through supplyAsync on the common
 * pool, and the URL, key and model are read from server config at that moment. Errors inside the
 * try are logged and turn into a null result. This covers a null key and a first choice without a
 * message or content, which throw and are caught.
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
import net.LannoBex.QuestMod.ai.data.OpenAiChatRequest;
import net.LannoBex.QuestMod.ai.data.OpenAiChatResponse;

/**
 * AI Service Provider for any OpenAI-compatible API (like LM Studio, LocalAI, etc.).
 */
public class OpenAiCompatibleServiceProvider implements IAiServiceProvider {

    /**
     * All requests share one client and one Gson. The connect timeout is 10 s, and the request
     * timeout below is 180 s.
     */
    private static final HttpClient client = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();
    private static final Gson gson = new Gson();

    @Override
    public CompletableFuture<String> ask(String systemPrompt, String userQuestion) {
        return CompletableFuture.supplyAsync(() -> {
            String apiUrl = ModServerConfigs.OPENAI_API_URL.get();
            String apiKey = ModServerConfigs.OPENAI_API_KEY.get();
            String model = ModServerConfigs.OPENAI_MODEL.get();
            List<Message> messages = List.of(
                    new Message("system", systemPrompt),
                    new Message("user", userQuestion)
            );
            // The request uses the default max_tokens of 1024 and stream false and sends no tools.
            OpenAiChatRequest requestBody = new OpenAiChatRequest(model, messages);

            try {
                String jsonBody = gson.toJson(requestBody);
                HttpRequest.Builder requestBuilder = HttpRequest.newBuilder()
                        .uri(URI.create(apiUrl))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(jsonBody))
                        .timeout(Duration.ofSeconds(180));

                // The Authorization header is added only when the key is non-blank and not
                // "unused" in any letter case. For example, "UNUSED" or "   " sends no header.
                if (!apiKey.equalsIgnoreCase("unused") && !apiKey.isBlank()) {
                    requestBuilder.header("Authorization", "Bearer " + apiKey);
                }
                HttpRequest request = requestBuilder.build();

                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                OpenAiChatResponse aiResponse = gson.fromJson(response.body(), OpenAiChatResponse.class);

                // A missing or empty choices list returns null. This includes an error body, which
                // Gson parses into an object whose choices is null.
                if (aiResponse == null || aiResponse.choices == null || aiResponse.choices.isEmpty()) {
                    return null;
                }
                // Only the first choice is used. After trimming, every double quote and backtick
                // is removed from the text.
                return aiResponse.choices.get(0).message.content.trim().replace("\"", "").replace("`", "");

            } catch (Exception e) {
                // The log includes the configured URL and the exception message but not the key.
                QuestMod.LOGGER.error("[AI Agent/OpenAI] Error communicating with AI at {}: {}", apiUrl, e.getMessage());
                return null;
            }
        });
    }
}
