/*
 * Holds the name and JSON object arguments of one requested function call.
 */
package net.LannoBex.QuestMod.ai;

import com.google.gson.JsonObject;

public class FunctionCall {
    public String name;
    public JsonObject arguments;
}
