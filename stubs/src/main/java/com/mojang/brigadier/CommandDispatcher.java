// Stand-in for brigadier's CommandDispatcher (not the real library): a command tree that parses and runs input lines.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    private static final String UNKNOWN_ARGUMENT = "Incorrect argument for command";

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    // Parses the space-separated words of the input down the tree and runs the command of the node reached.
    public int execute(String input, S source) throws CommandSyntaxException {
        // Brigadier reads input with a StringReader, and its argument types may take quoted or
        // greedy text spanning spaces. In this stub, every node takes exactly one space-separated
        // word.
        String[] words = input.split(" ", -1);
        Parse<S> parse = parseNodes(root, words, 0, source, new LinkedHashMap<>());
        if (parse.consumed < words.length) {
            if (parse.errors.size() == 1) {
                throw parse.errors.values().iterator().next();
            }
            throw new CommandSyntaxException(parse.errors.isEmpty() ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT);
        }
        Command<S> command = parse.node.getCommand();
        if (parse.node == root || command == null) {
            throw new CommandSyntaxException(UNKNOWN_COMMAND);
        }
        return command.run(new CommandContext<>(source, parse.arguments));
    }

    // Completions for the last (partly typed) word of the input.
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Brigadier's getCompletionSuggestions takes ParseResults from parse rather than a string
        // and source. This stub parses the text before the last space itself.
        int lastSpace = input.lastIndexOf(' ');
        int start = lastSpace + 1;
        CommandNode<S> node = root;
        Map<String, Object> arguments = new LinkedHashMap<>();
        if (lastSpace >= 0) {
            String[] words = input.substring(0, lastSpace).split(" ", -1);
            Parse<S> parse = parseNodes(root, words, 0, source, arguments);
            if (parse.consumed < words.length) {
                return Suggestions.empty();
            }
            node = parse.node;
            arguments = parse.arguments;
        }
        CommandContext<S> context = new CommandContext<>(source, arguments);
        Set<String> all = new LinkedHashSet<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            try {
                all.addAll(child.listSuggestions(context, new SuggestionsBuilder(input, start)).join().getList());
            } catch (Exception ignored) {
                // a failing provider gives no suggestions
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(new ArrayList<>(all)));
    }

    private Parse<S> parseNodes(CommandNode<S> node, String[] words, int index, S source, Map<String, Object> arguments) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<Parse<S>> potentials = new ArrayList<>();
        if (index < words.length && !words[index].isEmpty()) {
            String word = words[index];
            for (CommandNode<S> child : node.getRelevantNodes(word)) {
                if (!child.canUse(source)) {
                    continue;
                }
                Object value;
                try {
                    value = child.parse(word);
                } catch (CommandSyntaxException e) {
                    errors.put(child, e);
                    continue;
                }
                Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
                if (child instanceof ArgumentCommandNode) {
                    childArguments.put(child.getName(), value);
                }
                if (index + 1 < words.length) {
                    potentials.add(parseNodes(child, words, index + 1, source, childArguments));
                } else {
                    potentials.add(new Parse<>(child, childArguments, index + 1, Map.of()));
                }
            }
        }
        if (!potentials.isEmpty()) {
            potentials.sort((a, b) -> {
                boolean aAll = a.consumed == words.length;
                boolean bAll = b.consumed == words.length;
                if (aAll != bAll) {
                    return aAll ? -1 : 1;
                }
                if (a.errors.isEmpty() != b.errors.isEmpty()) {
                    return a.errors.isEmpty() ? -1 : 1;
                }
                return 0;
            });
            return potentials.get(0);
        }
        return new Parse<>(node, arguments, index, errors);
    }

    private record Parse<S>(CommandNode<S> node, Map<String, Object> arguments, int consumed,
                            Map<CommandNode<S>, CommandSyntaxException> errors) {
    }
}
