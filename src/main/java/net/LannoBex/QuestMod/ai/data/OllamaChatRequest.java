package net.LannoBex.QuestMod.ai.data;

import java.util.List;

import net.LannoBex.QuestMod.ai.Tool;

// Request format for Ollama's chat API
public class OllamaChatRequest {
    String model;
    List<Message> messages;
    /**
     * With streaming off, one response body holds the whole reply, which the provider parses in
     * one go.
     */
    boolean stream = false;
    /**
     * Cleared by the provider after construction, since the planner reads key-value lines.
     */
    public String format = "json";
    /**
     * Gson leaves null fields out by default, so passing null sends no tools key.
     */
    List<Tool> tools; // Tools offered for function calling

    public OllamaChatRequest(String model, List<Message> messages, boolean stream, List<Tool> tools) {
        this.model = model;
        this.messages = messages;
        this.stream = stream;
        this.tools = tools;
    }
}
