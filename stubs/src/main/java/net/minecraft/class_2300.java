// Stand-in for Minecraft's EntitySelector (net.minecraft.command.EntitySelector), intermediary class_2300: here a player named in a command, or the selectors @s (the source's own entity) and @p (the player nearest the source's position, in its world).
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2300 {
    private final String playerName;
    /** 's' or 'p' for a selector, 0 for a player name. */
    private final char selector;

    public class_2300(String playerName) {
        this(playerName, (char) 0);
    }

    class_2300(String playerName, char selector) {
        this.playerName = playerName;
        this.selector = selector;
    }

    /** getPlayer(ServerCommandSource): the one player selected (a name is matched case-insensitively). */
    public class_3222 method_9811(class_2168 source) throws CommandSyntaxException {
        if (selector == 's') {
            if (source.method_44023() != null) {
                return source.method_44023();
            }
            throw class_2186.playerNotFound();
        }
        class_3222 found = null;
        double best = Double.MAX_VALUE;
        for (class_3222 player : source.method_9211().method_3760().method_14571()) {
            if (selector == 'p') {
                double distance = player.method_19538().method_1025(source.method_9222());
                if (player.method_37908() == source.method_9225() && distance < best) {
                    best = distance;
                    found = player;
                }
            } else if (player.method_7334().getName().equalsIgnoreCase(playerName)) {
                return player;
            }
        }
        if (found == null) {
            throw class_2186.playerNotFound();
        }
        return found;
    }

    /** The one entity selected: @s may be any entity; otherwise a player as above. */
    public class_1297 entity(class_2168 source) throws CommandSyntaxException {
        if (selector == 's') {
            if (source.entity() != null) {
                return source.entity();
            }
            throw new CommandSyntaxException(new LiteralMessage("No entity was found"));
        }
        return method_9811(source);
    }
}
