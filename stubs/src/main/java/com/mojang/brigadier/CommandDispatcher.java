// Stand-in for brigadier's CommandDispatcher (com.mojang.brigadier.CommandDispatcher): the command tree; parses a command line for a source and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    /**
     * Parses {@code input} from the root, following only the nodes the source may use, and runs
     * the command of the node reached. A line that matches no complete command, or an argument
     * that does not parse, throws with the place of the error.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Parse<S> parse = parseNodes(root, reader, source, new LinkedHashMap<>());
        if (parse.node == null) {
            throw parse.error;
        }
        if (parse.node.getCommand() == null) {
            reader.setCursor(input.length());
            throw CommandSyntaxException.at(reader, "Unknown or incomplete command, see below for error");
        }
        return parse.node.getCommand().run(new CommandContext<>(source, parse.arguments));
    }

    private record Parse<S>(CommandNode<S> node, Map<String, Object> arguments, CommandSyntaxException error) {
    }

    private Parse<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        // A literal that matches the next word is the only candidate; otherwise every argument.
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal && literal.matches(reader)) {
                candidates = List.of(child);
                break;
            }
            if (!(child instanceof LiteralCommandNode)) {
                candidates.add(child);
            }
        }
        CommandSyntaxException best = null;
        int start = reader.getCursor();
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(source)) {
                continue;
            }
            Map<String, Object> parsed = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, parsed);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw CommandSyntaxException.at(reader, "Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                best = farthest(best, e);
                reader.setCursor(start);
                continue;
            }
            if (!reader.canRead()) {
                return new Parse<>(child, parsed, null);
            }
            reader.skip();
            Parse<S> deeper = parseNodes(child, reader, source, parsed);
            if (deeper.node != null) {
                return deeper;
            }
            best = farthest(best, deeper.error);
            reader.setCursor(start);
        }
        if (best == null) {
            // The error points just past the word that matched nothing.
            while (reader.canRead() && reader.peek() != ' ') {
                reader.skip();
            }
            best = start == 0
                    ? CommandSyntaxException.at(reader, "Unknown or incomplete command, see below for error")
                    : CommandSyntaxException.at(reader, "Incorrect argument for command");
            reader.setCursor(start);
        }
        return new Parse<>(null, arguments, best);
    }

    private static CommandSyntaxException farthest(CommandSyntaxException a, CommandSyntaxException b) {
        if (a == null) {
            return b;
        }
        return b.getCursor() > a.getCursor() ? b : a;
    }
}
