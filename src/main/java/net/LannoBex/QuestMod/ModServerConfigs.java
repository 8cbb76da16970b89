/*
 * Declares the server config for AI quest generation: a master switch, the provider choice, where
 * generated quests are stored, connection settings for each provider, and how many quest branches
 * to ask for. Values sit in nested sections under one "AI Quest Generation" section. Every push is
 * matched by a pop before build() produces SPEC. ModCommands changes the switch and the provider
 * at runtime and saves them back to the file.
 */
package net.LannoBex.QuestMod;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ModServerConfigs {
    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    // Enum to select the AI provider
    public enum AiProvider {
        OLLAMA,
        OPENAI_COMPATIBLE
    }

    public static final ModConfigSpec.BooleanValue AI_FEATURES_ENABLED;
    public static final ModConfigSpec.EnumValue<AiProvider> AI_PROVIDER;
    public static final ModConfigSpec.BooleanValue AI_SAVE_QUESTS_GLOBALLY;
    public static final ModConfigSpec.ConfigValue<String> OLLAMA_API_URL;
    public static final ModConfigSpec.ConfigValue<String> OLLAMA_MODEL;
    public static final ModConfigSpec.ConfigValue<String> OPENAI_API_URL;
    public static final ModConfigSpec.ConfigValue<String> OPENAI_API_KEY;
    public static final ModConfigSpec.ConfigValue<String> OPENAI_MODEL;
    public static final ModConfigSpec.IntValue AI_BRANCH_MIN;
    public static final ModConfigSpec.IntValue AI_BRANCH_MAX;

    static {
        BUILDER.push("AI Quest Generation");

        // This is off by default; the ai enable command sets it to true and saves it.
        AI_FEATURES_ENABLED = BUILDER
                .comment("Enable or disable the experimental AI quest generation feature entirely.")
                .define("aiFeaturesEnabled", false);

        AI_SAVE_QUESTS_GLOBALLY = BUILDER
                .comment("If true, AI-generated quests are saved to the global 'quests.json' file, affecting all worlds.",
                         "If false (default), they are saved to a world-specific 'ai_quests.json' file inside the save folder.")
                .define("aiSaveQuestsGlobally", false);

        // The default is the first constant; the provider command replaces it at runtime.
        AI_PROVIDER = BUILDER
                .comment("Select the AI provider to use for quest generation.")
                .defineEnum("aiProvider", AiProvider.OLLAMA);

        // Each provider subsection is closed with pop() before the next push, so the two sit side
        // by side inside the AI section instead of nesting in each other.
        BUILDER.push("Ollama Settings");
        OLLAMA_API_URL = BUILDER
                .comment("The full API URL for your local Ollama instance's chat endpoint.")
                .define("ollamaApiUrl", "http://127.0.0.1:11434/api/chat");
        OLLAMA_MODEL = BUILDER
                .comment("The model name to use with Ollama (e.g., 'llama3.1').")
                .define("ollamaModel", "llama3.1");
        BUILDER.pop();

        BUILDER.push("OpenAI-Compatible Settings");
        OPENAI_API_URL = BUILDER
                .comment("The base URL for the OpenAI-compatible API (e.g., 'https://api.llm7.io/v1/chat/completions').")
                .define("openAIApiUrl", "https://api.llm7.io/v1/chat/completions");
        // The key is kept as a plain string in the config file together with the other settings.
        OPENAI_API_KEY = BUILDER
                .comment("Your API key. For some services, this can be 'unused'.")
                .define("openAIApiKey", "unused");
        OPENAI_MODEL = BUILDER
                .comment("The model name to use with the OpenAI-compatible API (e.g., 'mistral-small-3.1-24b-instruct-2503').")
                .define("openAIModel", "gpt-5-chat");
        BUILDER.pop();

        BUILDER.push("Branching Logic");
        // Each branch count is limited to 1 to 5 on its own, and the defaults give a range of 1 to
        // 3.
        AI_BRANCH_MIN = BUILDER
                .comment("The minimum number of new quest branches the AI will try to generate.")
                .defineInRange("aiBranchMin", 1, 1, 5);
        AI_BRANCH_MAX = BUILDER
                .comment("The maximum number of new quest branches the AI will try to generate.")
                .defineInRange("aiBranchMax", 3, 1, 5);
        BUILDER.pop();

        // This pop closes the outer section opened first. build() has to come after every pop so
        // that each value's section path is complete.
        BUILDER.pop(); // Pop AI Quest Generation
        SPEC = BUILDER.build();
    }
}
