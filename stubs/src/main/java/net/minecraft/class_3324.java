// Stand-in for Minecraft's PlayerManager (net.minecraft.server.PlayerManager), intermediary class_3324.
// Players join (createPlayer, then onPlayerConnect once the host linked its client), leave,
// respawn; their entity data is kept in <world>/playerdata/<uuid>.dat; operator levels by UUID.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.PlayConnection;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_3324 {
    private static final Logger LOGGER = LoggerFactory.getLogger("PlayerManager");

    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    private final Map<UUID, Integer> permissionLevels = new HashMap<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayerList */
    public List<class_3222> method_14571() { return new ArrayList<>(players); }

    /** getPlayer(UUID) */
    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) {
            if (p.method_5667().equals(uuid)) return p;
        }
        return null;
    }

    public int getPermissionLevel(UUID uuid) { return permissionLevels.getOrDefault(uuid, 0); }

    public void setPermissionLevel(UUID uuid, int level) { permissionLevels.put(uuid, level); }

    /** A player for the profile, with its network handler, from its saved data if it has any. */
    public class_3222 createPlayer(GameProfile profile) {
        class_3218 world = server.method_30002();
        class_3222 player = new class_3222(server, world, profile);
        new class_3244(player);
        Path file = dataFile(profile.getId());
        if (Files.isRegularFile(file)) {
            try {
                player.method_5651(class_2507.readCompressed(file));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Could not load the data of player {}", profile.getName(), e);
            }
        }
        return player;
    }

    /** The player joins: into the list and the world (tracking starts), then JOIN fires. */
    public void onPlayerConnect(class_3222 player) {
        players.add(player);
        server.method_3793().add(player.method_7334());
        player.method_51469().addPlayer(player);
        PacketSender sender = payload -> ServerPlayNetworking.send(player, payload);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, sender, server);
    }

    /** The player leaves: DISCONNECT fires, its data is saved, it leaves the world and the list. */
    public void remove(class_3222 player) {
        if (!players.contains(player)) return;
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        player.setDisconnected();
        savePlayerData(player);
        player.method_31472();
        players.remove(player);
    }

    /** respawnPlayer: a new player entity (same profile, id and connection) replaces the old one. */
    public class_3222 respawnPlayer(class_3222 oldPlayer, boolean alive) {
        class_3218 world = oldPlayer.method_51469();
        players.remove(oldPlayer);
        oldPlayer.method_31472();
        class_3222 player = new class_3222(server, world, oldPlayer.method_7334());
        player.setId(oldPlayer.method_5628());
        class_3244 handler = oldPlayer.field_13987;
        if (handler != null) {
            handler.field_14140 = player;
            player.field_13987 = handler;
        }
        PlayConnection connection = PlayConnection.of(oldPlayer);
        if (connection != null) connection.setPlayer(player);
        player.copyFrom(oldPlayer, alive);
        if (alive) {
            player.method_5808(oldPlayer.method_23317(), oldPlayer.method_23318(), oldPlayer.method_23321(),
                    oldPlayer.method_36454(), oldPlayer.method_36455());
        }
        players.add(player);
        world.addPlayer(player);
        return player;
    }

    public void saveAllPlayerData() {
        for (class_3222 p : players) savePlayerData(p);
    }

    private void savePlayerData(class_3222 player) {
        try {
            class_2507.writeCompressed(player.method_5647(new class_2487()), dataFile(player.method_5667()));
        } catch (IOException e) {
            LOGGER.error("Could not save the data of player {}", player.method_7334().getName(), e);
        }
    }

    private Path dataFile(UUID uuid) {
        return server.method_27050(class_5218.field_24188).resolve("playerdata").resolve(uuid + ".dat");
    }
}
