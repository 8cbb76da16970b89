package net.LannoBex.QuestMod.ai;

import java.util.concurrent.CompletableFuture;

import net.LannoBex.QuestMod.ModServerConfigs;
import net.LannoBex.QuestMod.QuestMod;
import net.LannoBex.QuestMod.ai.providers.IAiServiceProvider;
import net.LannoBex.QuestMod.ai.providers.OllamaServiceProvider;
import net.LannoBex.QuestMod.ai.providers.OpenAiCompatibleServiceProvider;

/**
 * The main agent for interacting with AI services for quest generation.
 * This class acts as a factory and facade for different AI providers.
 */
public class QuestGeneratorAgent {

    /**
     * Set only by initialize(); null until then, and also null when no provider matches.
     */
    private static IAiServiceProvider currentProvider;

    /**
     * Initializes the agent, reading the configured provider and creating the correct service.
     */
    public static void initialize() {
        // The provider type is read only here, so a changed config takes effect after initialize()
        // runs again.
        ModServerConfigs.AiProvider providerType = ModServerConfigs.AI_PROVIDER.get();
        QuestMod.LOGGER.info("[AI Agent] Initializing AI provider: {}", providerType);

        switch (providerType) {
            case OLLAMA:
                currentProvider = new OllamaServiceProvider();
                break;
            case OPENAI_COMPATIBLE:
                currentProvider = new OpenAiCompatibleServiceProvider();
                break;
            // Leaving the provider null makes ask() return a completed null future instead of
            // failing.
            default:
                currentProvider = null;
                QuestMod.LOGGER.warn("[AI Agent] No valid AI provider configured!");
                break;
        }
    }

    /**
     * Asks the configured AI provider a question with a given system prompt.
     *
     * @param systemPrompt The system prompt including context.
     * @param userQuestion The question to ask.
     * @return A CompletableFuture that will contain the AI's response, or null if disabled/error.
     */
    public static CompletableFuture<String> ask(String systemPrompt, String userQuestion) {
        // The enabled flag is checked on every call, so turning features off works without
        // re-initialising. Callers always get a future and must handle a null result.
        if (!ModServerConfigs.AI_FEATURES_ENABLED.get() || currentProvider == null) {
            QuestMod.LOGGER.debug("[AI Agent] AI features are disabled or no provider is configured. Skipping request.");
            return CompletableFuture.completedFuture(null);
        }
        return currentProvider.ask(systemPrompt, userQuestion);
    }
}
