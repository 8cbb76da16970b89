/*
 * Holds the reply message parsed from an Ollama chat response.
 */
package net.LannoBex.QuestMod.ai.data;

public class OllamaChatResponse {
    public Message message;
}
