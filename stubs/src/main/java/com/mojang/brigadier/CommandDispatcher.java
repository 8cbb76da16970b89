// Stand-in for Brigadier's CommandDispatcher (com.mojang:brigadier), which no registry here serves.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

/**
 * Parses typed lines (without the leading slash) by splitting them on single spaces and walking the
 * tree; a node whose requirement fails for the source is treated as absent.
 */
public class CommandDispatcher<S> {
    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command";
    public static final String INCORRECT_ARGUMENT = "Incorrect argument for command";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    /** Adds the literal to the root (merged into an existing literal of the same name) and returns the root's node for it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    /** Runs the command and returns its result; unknown, incomplete or malformed input throws. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        String[] tokens = input.split(" ", -1);
        CommandNode<S> node = walk(input, tokens, tokens.length, source, arguments);
        if (node.getCommand() == null) throw CommandSyntaxException.at(UNKNOWN_COMMAND, input, input.length());
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /** Suggestions for the text after the last space, from the children visible to the source; sorted, without duplicates. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        String[] tokens = input.split(" ", -1);
        CommandNode<S> node;
        try {
            node = walk(input, tokens, tokens.length - 1, source, arguments);
        } catch (CommandSyntaxException e) {
            return Suggestions.empty();
        }
        int start = input.lastIndexOf(' ') + 1;
        CommandContext<S> context = new CommandContext<>(source, input, arguments);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            try {
                futures.add(child.listSuggestions(context, new SuggestionsBuilder(input, start)));
            } catch (CommandSyntaxException ignored) {
                // a provider that cannot suggest here adds nothing
            }
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).thenApply(v -> {
            Map<String, Suggestion> merged = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (CompletableFuture<Suggestions> f : futures)
                for (Suggestion s : f.join().getList()) merged.putIfAbsent(s.getText(), s);
            return new Suggestions(new ArrayList<>(merged.values()));
        });
    }

    /** Consumes the first count tokens from the root, filling arguments; returns the node reached. */
    private CommandNode<S> walk(String input, String[] tokens, int count, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        CommandNode<S> node = root;
        int cursor = 0;
        for (int i = 0; i < count; i++) {
            String token = tokens[i];
            CommandNode<S> next = null;
            CommandSyntaxException argumentError = null;
            CommandNode<S> literal = node.getChild(token);
            if (literal instanceof LiteralCommandNode && literal.canUse(source)) next = literal;
            for (CommandNode<S> child : node.getChildren()) {
                if (next != null) break;
                if (!child.canUse(source)) continue;
                if (child instanceof LiteralCommandNode) continue;
                try {
                    if (child.parse(token, arguments)) next = child;
                } catch (CommandSyntaxException e) {
                    if (argumentError == null) argumentError = e;
                }
            }
            if (next == null) {
                // the error's context then ends with the offending token, as Minecraft shows it
                int end = cursor + token.length();
                if (argumentError != null) throw CommandSyntaxException.at(argumentError.getRawMessage(), input, end);
                // as Minecraft's Commands.getParseException: nothing parsed yet is an unknown command, else an incorrect argument
                throw CommandSyntaxException.at(node != root ? INCORRECT_ARGUMENT : UNKNOWN_COMMAND, input, end);
            }
            node = next;
            cursor += token.length() + 1;
        }
        return node;
    }
}
