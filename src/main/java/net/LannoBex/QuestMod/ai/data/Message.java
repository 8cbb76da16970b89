/*
 * One chat message with its role, its text content and any tool calls, which map to the JSON key
 * tool_calls.
 */
package net.LannoBex.QuestMod.ai.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.LannoBex.QuestMod.ai.ToolCall;

public class Message {
    public String role;
    public String content;

    @SerializedName("tool_calls")
    public List<ToolCall> toolCalls;

    public Message(String role, String content) {
        this.role = role;
        this.content = content;
    }

    /**
     * Builds a "tool" message whose toolCalls list, made by List.of and so unmodifiable, holds one
     * entry with the given call id.
     */
    public static Message newToolResponseMessage(String toolCallId, String content) {
        Message msg = new Message("tool", content);
        msg.toolCalls = List.of(new ToolCall(toolCallId));
        return msg;
    }
}
