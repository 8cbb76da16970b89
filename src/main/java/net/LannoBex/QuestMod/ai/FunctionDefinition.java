/*
 * Describes one callable function by name, description and a JSON schema object for its
 * parameters; the constructor only stores all three.
 */
package net.LannoBex.QuestMod.ai;

import com.google.gson.JsonObject;

public class FunctionDefinition {
    public String name;
    public String description;
    public JsonObject parameters; // JSON schema of the function's parameters

    public FunctionDefinition(String name, String description, JsonObject parameters) {
        this.name = name;
        this.description = description;
        this.parameters = parameters;
    }
}
