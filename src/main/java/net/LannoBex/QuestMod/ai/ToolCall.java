/*
 * Pairs a tool call id with a function call field that the constructor leaves null.
 */
package net.LannoBex.QuestMod.ai;

public class ToolCall {
    public String id;
    public FunctionCall function;

    public ToolCall(String id) {
        this.id = id;
    }
}
