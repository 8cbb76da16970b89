/*
 * Holds the candidate choices of a chat completion, each carrying one message.
 */
package net.LannoBex.QuestMod.ai.data;

import java.util.List;

public class OpenAiChatResponse {
    public List<Choice> choices;
    public static class Choice {
        public Message message;
    }
}
