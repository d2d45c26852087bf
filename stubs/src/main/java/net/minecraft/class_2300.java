// Stand-in for Minecraft's EntitySelector (net.minecraft.command.EntitySelector), intermediary class_2300: here only a player named in a command.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2300 {
    private final String playerName;

    public class_2300(String playerName) {
        this.playerName = playerName;
    }

    /** getPlayer(ServerCommandSource): the online player of that name (case-insensitive). */
    public class_3222 method_9811(class_2168 source) throws CommandSyntaxException {
        for (class_3222 player : source.method_9211().method_3760().method_14571()) {
            if (player.method_7334().getName().equalsIgnoreCase(playerName)) {
                return player;
            }
        }
        throw class_2186.playerNotFound();
    }
}
