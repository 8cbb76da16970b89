/*
 * Wraps one function definition as a tool whose type defaults to "function".
 */
package net.LannoBex.QuestMod.ai;

public class Tool {
    public String type = "function";
    public FunctionDefinition function;

    public Tool(FunctionDefinition function) {
        this.function = function;
    }
}
