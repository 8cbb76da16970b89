/*
 * Chat request body for OpenAI-compatible endpoints; stream defaults to false and max_tokens to
 * 1024.
 */
package net.LannoBex.QuestMod.ai.data;

import java.util.List;

public class OpenAiChatRequest {
    String model;
    List<Message> messages;
    boolean stream = false;
    int max_tokens = 1024;

    public OpenAiChatRequest(String model, List<Message> messages) {
        this.model = model;
        this.messages = messages;
    }
}
