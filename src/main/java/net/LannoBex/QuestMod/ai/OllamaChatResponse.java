/*
 * Holds a chat reply, of which only the returned message is kept.
 */
package net.LannoBex.QuestMod.ai;

import net.LannoBex.QuestMod.ai.data.Message;

public class OllamaChatResponse {
    public Message message;
}
