/*
 * Holds the body of a chat request: model name, message history, streaming flag, reply format and
 * the tools the model may call.
 */
package net.LannoBex.QuestMod.ai;

import java.util.List;

import net.LannoBex.QuestMod.ai.data.Message;

public class OllamaChatRequest {
    String model;
    List<Message> messages;
    boolean stream = false;
    /**
     * The constructor never sets format, so every request asks for "json".
     */
    String format = "json";

    // List of tools that are available.
    List<Tool> tools;

    public OllamaChatRequest(String model, List<Message> messages, boolean stream, List<Tool> tools) {
        this.model = model;
        this.messages = messages;
        this.stream = stream;
        this.tools = tools;
    }
}
