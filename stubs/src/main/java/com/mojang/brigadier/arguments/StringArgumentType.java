// Stand-in for Brigadier's StringArgumentType (com.mojang:brigadier), which no registry here serves.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.regex.Pattern;

/** Only the single-word kind: letters, digits and _ - . + */
public class StringArgumentType implements ArgumentType<String> {
    private static final Pattern WORD = Pattern.compile("[0-9A-Za-z_\\-.+]+");

    private StringArgumentType() {}

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    /**
     * Checks one whole token instead of reading from a StringReader as Brigadier's word() does.
     */
    @Override
    public String parse(String token) throws CommandSyntaxException {
        if (WORD.matcher(token).matches()) return token;
        throw new CommandSyntaxException(token.isEmpty() ? "Expected string" : "Expected whitespace to end one argument, but found trailing data");
    }
}
