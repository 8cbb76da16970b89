package net.LannoBex.QuestMod.ai.providers;

import java.util.concurrent.CompletableFuture;

/**
 * Interface for all AI service providers.
 * This defines the standard methods that any provider must implement.
 */
public interface IAiServiceProvider {

    /**
     * Sends a request to the AI service and gets a response.
     *
     * @param systemPrompt The system prompt containing instructions and context.
     * @param userQuestion The specific question or request for the AI.
     * @return A CompletableFuture that will contain the AI's response string, or null if an error occurs.
     */
    CompletableFuture<String> ask(String systemPrompt, String userQuestion);
}
