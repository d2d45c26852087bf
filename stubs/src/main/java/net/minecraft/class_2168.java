// Stand-in for Minecraft's ServerCommandSource (net.minecraft.server.command.ServerCommandSource), intermediary class_2168: who runs a command (a player or the console), where, and with which permission level.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_2168 implements class_8839<class_2168>, class_2172 {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");

    private final MinecraftServer server;
    private final class_3218 world;
    private final class_243 position;
    private final int level;
    private final String name;
    private final class_1297 entity;
    private final boolean silent;
    /** Where this source's own messages go (the player's chat, or the server log). */
    private final Consumer<class_2561> output;

    public class_2168(MinecraftServer server, class_3218 world, class_243 position, int level, String name,
                      class_1297 entity, boolean silent, Consumer<class_2561> output) {
        this.server = server;
        this.world = world;
        this.position = position;
        this.level = level;
        this.name = name;
        this.entity = entity;
        this.silent = silent;
        this.output = output;
    }

    /** The server console: level 4, at the overworld's origin, writing to the log. */
    public static class_2168 console(MinecraftServer server) {
        return new class_2168(server, server.method_30002(), class_243.field_1353, 4, "Server", null, false,
                text -> LOGGER.info("{}", text.getString()));
    }

    /** A player: at the player's place, with the player's permission level, writing to its chat. */
    public static class_2168 player(class_3222 player) {
        int level = 0;
        for (int l = 4; l > 0; l--) {
            if (player.method_5687(l)) {
                level = l;
                break;
            }
        }
        return new class_2168(player.field_13995, player.method_51469(), player.method_19538(), level,
                player.method_7334().getName(), player, false, text -> player.method_7353(text, false));
    }

    /** getPlayer(): the player running the command, or null for the console. */
    public class_3222 method_44023() {
        return entity instanceof class_3222 player ? player : null;
    }

    /** getPlayerOrThrow(): the player running the command; for the console the command fails. */
    public class_3222 method_9207() throws CommandSyntaxException {
        class_3222 player = method_44023();
        if (player != null) {
            return player;
        }
        throw new CommandSyntaxException(new LiteralMessage("A player is required to run this command here"));
    }

    /** The entity running the command, or null for the console. */
    public class_1297 entity() {
        return entity;
    }

    /** As `execute as` makes it: run by the entity (under its name); output and level unchanged. */
    public class_2168 withEntity(class_1297 entity) {
        return new class_2168(server, world, position, level, entity.method_5477().getString(), entity, silent, output);
    }

    /** As `execute at` makes it: at the entity's position, in its world. */
    public class_2168 atEntity(class_1297 entity) {
        class_3218 at = entity.method_37908() instanceof class_3218 serverWorld ? serverWorld : world;
        return new class_2168(server, at, entity.method_19538(), level, name, this.entity, silent, output);
    }

    /** withLevel(int) */
    public class_2168 method_9206(int level) {
        return level == this.level ? this
                : new class_2168(server, world, position, level, name, entity, silent, output);
    }

    /** withSilent() */
    public class_2168 method_9217() {
        return silent ? this : new class_2168(server, world, position, level, name, entity, true, output);
    }

    /** getServer() */
    public MinecraftServer method_9211() {
        return server;
    }

    /** getWorld() */
    public class_3218 method_9225() {
        return world;
    }

    /** getPosition() */
    public class_243 method_9222() {
        return position;
    }

    /** hasPermissionLevel(int) */
    @Override
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /**
     * sendFeedback(Supplier, boolean): the message to this source; when broadcast, also to the
     * other operators as "[name: message]" and to the log.
     */
    public void method_9226(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) {
        if (silent) {
            return;
        }
        class_2561 feedback = feedbackSupplier.get();
        output.accept(feedback);
        if (broadcastToOps) {
            class_2561 broadcast = class_2561.method_43470("[" + name + ": ").method_10852(feedback)
                    .method_10852(class_2561.method_43470("]")).method_27692(class_124.field_1080);
            for (class_3222 op : server.method_3760().method_14571()) {
                if (op != entity && op.method_5687(2)) {
                    op.method_7353(broadcast, false);
                }
            }
            if (entity != null) {
                LOGGER.info("{}", broadcast.getString());
            }
        }
    }

    /** sendError(Text): the message in red to this source. */
    public void method_9213(class_2561 message) {
        if (silent) {
            return;
        }
        output.accept(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
    }
}
