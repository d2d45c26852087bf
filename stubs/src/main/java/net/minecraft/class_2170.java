// Stand-in for Minecraft's CommandManager (net.minecraft.server.command.CommandManager), intermediary class_2170: the server's command dispatcher; runs a command line for a source.
// Of the game's own commands it registers those the mod runs (permission level 2, as in the game):
// `give <player> <item>[components] [count]`, where the player is a name, @s or @p and the
// bracketed components are read as raw text and otherwise ignored (the stacks get none); the
// stacks go into the inventory until it is full (nothing is dropped); and `execute`, with only its
// `as <target>`, `at <target>` and `run <command>` parts.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_2170 {
    private static final Logger LOGGER = LoggerFactory.getLogger("CommandManager");

    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /** Builds the dispatcher; mods add their commands through CommandRegistrationCallback. */
    public class_2170(class_5364 environment, class_7157 registryAccess) {
        registerGameCommands(dispatcher);
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, registryAccess, environment);
    }

    /** literal(String) */
    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    /** argument(String, ArgumentType) */
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** executeWithPrefix(ServerCommandSource, String): a leading '/' is optional. */
    public void method_44252(class_2168 source, String command) {
        execute(source, command.startsWith("/") ? command.substring(1) : command);
    }

    /**
     * Runs the line and returns the command's result; a parse or command error is sent to the
     * source (the message, then the input up to the error) and gives 0.
     */
    private int execute(class_2168 source, String command) {
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(e.getRawMessage() instanceof class_2561 text ? text : class_2561.method_43470(e.getRawMessage().getString()));
            String context = e.getContext();
            if (context != null) {
                source.method_9213(class_2561.method_43470(context));
            }
            return 0;
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", command, e);
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }

    private static void registerGameCommands(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(method_9247("give").requires(source -> source.method_9259(2))
                .then(method_9244("targets", class_2186.method_9305())
                        .then(method_9244("item", new ItemArgument())
                                .executes(context -> give(context, 1))
                                .then(method_9244("count", IntegerArgumentType.integer(1))
                                        .executes(context -> give(context, IntegerArgumentType.getInteger(context, "count")))))));
        dispatcher.register(method_9247("execute").requires(source -> source.method_9259(2))
                .then(method_9244("subcommands", new ExecuteArgument())
                        .executes(context -> execute(dispatcher, context))));
    }

    /** give: stacks of at most the item's max count into the inventory, then "Gave N [Item] to Player". */
    private static int give(CommandContext<class_2168> context, int count) throws CommandSyntaxException {
        class_3222 player = class_2186.method_9315(context, "targets");
        class_1792 item = context.getArgument("item", ItemInput.class).item();
        int remaining = count;
        while (remaining > 0) {
            class_1799 stack = new class_1799(item);
            int take = Math.min(Math.max(1, stack.method_7914()), remaining);
            stack.method_7939(take);
            remaining -= take;
            player.method_31548().method_7394(stack);
            if (!stack.method_7960()) {
                break;
            }
        }
        class_2561 itemText = class_2561.method_43470("[").method_10852(new class_1799(item).method_7964())
                .method_10852(class_2561.method_43470("]"));
        context.getSource().method_9226(() -> class_2561.method_43469("commands.give.success.single",
                count, itemText, player.method_5476()), true);
        return 1;
    }

    /** execute: applies the as/at parts in order to the source, then runs the command after `run`. */
    private static int execute(CommandDispatcher<class_2168> dispatcher, CommandContext<class_2168> context)
            throws CommandSyntaxException {
        ExecuteChain chain = context.getArgument("subcommands", ExecuteChain.class);
        class_2168 source = context.getSource();
        for (int i = 0; i < chain.kinds().size(); i++) {
            class_1297 entity = chain.targets().get(i).entity(source);
            source = chain.kinds().get(i).equals("as") ? source.withEntity(entity) : source.atEntity(entity);
        }
        return dispatcher.execute(chain.command(), source);
    }

    /** An item argument: the item id; components written after it in [...] are read past, not applied. */
    private record ItemInput(class_1792 item) {
    }

    private static final class ItemArgument implements ArgumentType<ItemInput> {
        @Override
        public ItemInput parse(StringReader reader) throws CommandSyntaxException {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ' && reader.peek() != '[') {
                reader.skip();
            }
            String idText = reader.getString().substring(start, reader.getCursor());
            class_2960 id = class_2960.method_12829(idText);
            if (id == null || !class_7923.field_41178.method_10250(id)) {
                reader.setCursor(start);
                throw CommandSyntaxException.at(reader, "Unknown item '" + idText + "'");
            }
            if (reader.canRead() && reader.peek() == '[') {
                // up to the matching ']', skipping brackets inside quoted strings
                int depth = 0;
                char quote = 0;
                do {
                    char c = reader.peek();
                    reader.skip();
                    if (quote != 0) {
                        if (c == '\\' && reader.canRead()) {
                            reader.skip();
                        } else if (c == quote) {
                            quote = 0;
                        }
                    } else if (c == '"' || c == '\'') {
                        quote = c;
                    } else if (c == '[') {
                        depth++;
                    } else if (c == ']') {
                        depth--;
                    }
                } while (depth > 0 && reader.canRead());
                if (depth > 0) {
                    throw CommandSyntaxException.at(reader, "Expected ']'");
                }
            }
            return new ItemInput(class_7923.field_41178.method_10223(id));
        }
    }

    /** The parts of an execute line: each `as`/`at` with its target, then the command after `run`. */
    private record ExecuteChain(List<String> kinds, List<class_2300> targets, String command) {
    }

    private static final class ExecuteArgument implements ArgumentType<ExecuteChain> {
        @Override
        public ExecuteChain parse(StringReader reader) throws CommandSyntaxException {
            List<String> kinds = new ArrayList<>();
            List<class_2300> targets = new ArrayList<>();
            while (true) {
                String word = reader.readUnquotedString();
                if (!word.equals("as") && !word.equals("at") && !word.equals("run")) {
                    throw CommandSyntaxException.at(reader, word.isEmpty() && !reader.canRead()
                            ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command");
                }
                if (!reader.canRead() || reader.peek() != ' ') {
                    throw CommandSyntaxException.at(reader, "Unknown or incomplete command, see below for error");
                }
                reader.skip();
                if (word.equals("run")) {
                    String command = reader.getRemaining();
                    reader.setCursor(reader.getString().length());
                    return new ExecuteChain(kinds, targets, command);
                }
                kinds.add(word);
                targets.add(class_2186.method_9305().parse(reader));
                if (reader.canRead() && reader.peek() == ' ') {
                    reader.skip();
                }
            }
        }
    }

    /** RegistrationEnvironment: which kind of server the commands are registered for. */
    public enum class_5364 {
        ALL,
        DEDICATED,
        INTEGRATED
    }
}
