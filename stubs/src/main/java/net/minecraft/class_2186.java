// Stand-in for Minecraft's EntityArgumentType (net.minecraft.command.argument.EntityArgumentType), intermediary class_2186: an argument naming one online player (by name, or @s / @p).
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Parses one player reference, which is resolved later against the command source.
 */
public class class_2186 implements ArgumentType<class_2300> {
    private class_2186() {
    }

    /** player() */
    public static class_2186 method_9305() {
        return new class_2186();
    }

    /** getPlayer(CommandContext, String): the online player the argument names. */
    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, class_2300.class).method_9811(context.getSource());
    }

    @Override
    public class_2300 parse(StringReader reader) throws CommandSyntaxException {
        // Only @s, @p and plain names are read here, while Minecraft also parses @a, @e, @r,
        // bracketed selector options and UUIDs.
        if (reader.canRead() && reader.peek() == '@') {
            int start = reader.getCursor();
            reader.skip();
            String kind = reader.readUnquotedString();
            if (!kind.equals("s") && !kind.equals("p")) {
                reader.setCursor(start);
                throw CommandSyntaxException.at(reader, "Unknown selector type '@" + kind + "'");
            }
            return new class_2300(null, kind.charAt(0));
        }
        String playerName = reader.readUnquotedString();
        if (playerName.isEmpty()) {
            throw CommandSyntaxException.at(reader, "Invalid name or UUID");
        }
        return new class_2300(playerName);
    }

    static CommandSyntaxException playerNotFound() {
        return new CommandSyntaxException(new LiteralMessage("No player was found"));
    }
}
