// Stand-in for Brigadier (stubs/): holds the command tree, parses input against it and runs the matched command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /** Runs the matched command; text left unparsed, or a path that ends without a command, is an error. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        ImmutableStringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            if (!parse.getContext().getRange().isEmpty()) {
                throw CommandSyntaxException.at(reader, "Bad or unknown argument");
            }
        }
        CommandContext<S> context = parse.getContext().build(reader.getString());
        if (reader.canRead() || context.getCommand() == null) {
            throw CommandSyntaxException.at(reader, "No such command, or it is incomplete");
        }
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContextBuilder<>(this, source, root, 0));
    }

    /** Tries the usable children that fit the next word and keeps the best result; with none, the errors met. */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader reader, CommandContextBuilder<S> context) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            CommandContextBuilder<S> next = context.copy();
            StringReader rest = new StringReader(reader);
            try {
                child.parse(rest, next);
                if (rest.canRead() && rest.peek() != ' ') {
                    throw CommandSyntaxException.at(rest, "Extra characters after the argument");
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            next.withCommand(child.getCommand());
            ParseResults<S> result = new ParseResults<>(next, rest, Map.of());
            if (rest.canRead(2)) {
                rest.skip();
                result = parseNodes(child, rest, next);
            }
            if (best == null || rank(result) < rank(best)) {
                best = result;
            }
        }
        return best != null ? best : new ParseResults<>(context, reader, errors);
    }

    /** Lower is better: having read all the input counts first, then having no errors. */
    private static int rank(ParseResults<?> result) {
        return (result.getReader().canRead() ? 2 : 0) + (result.getExceptions().isEmpty() ? 0 : 1);
    }

    /** Completions for the last word of the input, from the children of the node parsed before it. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        CommandContextBuilder<S> context = parse.getContext();
        String input = parse.getReader().getString();
        List<ParsedCommandNode<S>> nodes = context.getNodes();
        // A last node that reaches the end of the input is the word being typed, not one before it.
        int before = nodes.size() - (!nodes.isEmpty() && nodes.getLast().getRange().getEnd() == input.length() ? 1 : 0);
        CommandNode<S> parent = before == 0 ? context.getRootNode() : nodes.get(before - 1).getNode();
        int start = before == 0 ? 0 : nodes.get(before - 1).getRange().getEnd() + 1;
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (child.canUse(context.getSource())) {
                try {
                    all.add(child.listSuggestions(context.build(input), new SuggestionsBuilder(input, start)).join());
                } catch (CommandSyntaxException ignored) {
                }
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(input, all));
    }
}
