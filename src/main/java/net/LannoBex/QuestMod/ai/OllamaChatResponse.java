package net.LannoBex.QuestMod.ai;

public class OllamaChatResponse {
    /**
     * Gson fills this from the reply's message key, leaving null when absent.
     */
    public Message message;
}
