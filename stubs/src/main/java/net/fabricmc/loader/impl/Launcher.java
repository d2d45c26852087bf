// Stand-in for Fabric Loader's game launcher (Knot): boots the mods, an integrated server with one player and the client, and acts as that player.
package net.fabricmc.loader.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.mojang.authlib.GameProfile;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.impl.networking.PlayConnection;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1132;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.server.MinecraftServer;

public final class Launcher {
    public static final String PLAYER_NAME = "Player";
    private static final int MAX_DELIVERY_ROUNDS = 100;
    private static boolean modsInitialized;

    private final class_1132 server;
    private final class_310 client;
    private final UUID playerUuid;
    private final PlayConnection connection;
    /** The player entity and, after respawns, its successors, so that no message is lost. */
    private final List<class_3222> playerHistory = new ArrayList<>();
    /** The chat: messages to the server player and to the client player, in the order they came. */
    private final List<String> chat = new ArrayList<>();
    private final Map<class_1657, Integer> readCounts = new IdentityHashMap<>();

    private Launcher(class_1132 server, class_310 client, class_3222 player, PlayConnection connection) {
        this.server = server;
        this.client = client;
        this.playerUuid = player.method_5667();
        this.connection = connection;
        this.playerHistory.add(player);
    }

    /**
     * Boots the host in gameDir: FabricLoader (game dir, config dir = gameDir/config, env CLIENT),
     * the mods' `main` then `client` entrypoints (once per JVM), then the integrated server (world
     * under gameDir/world) with one player "Player" (op level 4, creative) joined, and the client
     * (MinecraftClient) attached to that player.
     */
    public static Launcher start(Path gameDir) {
        System.setProperty(FabricLoader.GAME_DIR_PROPERTY, gameDir.toAbsolutePath().normalize().toString());
        initializeMods();

        class_310 client = class_310.method_1551();
        if (client.field_1687 != null) {
            client.disconnect();
        }
        class_1132 server = new class_1132(FabricLoader.getInstance().getGameDir().resolve("world"));
        server.start();

        class_3324 players = server.method_3760();
        GameProfile profile = new GameProfile(offlineUuid(PLAYER_NAME), PLAYER_NAME);
        class_3222 player = players.createPlayer(profile);
        players.setPermissionLevel(profile.getId(), 4);
        player.setCreative(true);
        PlayConnection connection = PlayConnection.open(server, player, client);
        players.onPlayerConnect(player);
        client.joinWorld(server, player);

        Launcher launcher = new Launcher(server, client, player, connection);
        launcher.deliverPackets();
        return launcher;
    }

    /** The mods' entrypoints run once per JVM: every `main`, then every `client`. */
    private static void initializeMods() {
        if (modsInitialized) {
            return;
        }
        modsInitialized = true;
        for (String className : ModMetadata.entrypoints("main")) {
            instantiate(className, ModInitializer.class).onInitialize();
        }
        for (String className : ModMetadata.entrypoints("client")) {
            instantiate(className, ClientModInitializer.class).onInitializeClient();
        }
    }

    private static <T> T instantiate(String className, Class<T> type) {
        try {
            return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create entrypoint " + className, e);
        }
    }

    /** The UUID the game gives a player of this name in offline mode. */
    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public MinecraftServer server() {
        return server;
    }

    /** The overworld. */
    public class_3218 world() {
        return server.method_30002();
    }

    /** The server-side player (after a respawn, the new entity). */
    public class_3222 player() {
        class_3222 current = server.method_3760().method_14602(playerUuid);
        if (current == null) {
            return playerHistory.get(playerHistory.size() - 1);
        }
        if (current != playerHistory.get(playerHistory.size() - 1)) {
            playerHistory.add(current);
        }
        return current;
    }

    /** The client (MinecraftClient). */
    public class_310 client() {
        return client;
    }

    /**
     * n game ticks; each: the server runs what the client sent, the server ticks, the client
     * receives what the server sent, the client ticks.
     */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            connection.deliverToServer();
            server.method_3748(() -> true);
            collectMessages();
            connection.deliverToClient();
            client.tick();
            collectMessages();
        }
    }

    /** Runs a command line as the player (leading '/' optional), then delivers the packets. */
    public void command(String line) {
        collectMessages();
        server.method_3734().method_44252(class_2168.player(player()), line);
        deliverPackets();
    }

    /**
     * Plain strings of the messages sent to the player so far: those the server sent its player and
     * those client code showed the client player, as the chat lists them.
     */
    public List<String> messages() {
        collectMessages();
        return new ArrayList<>(chat);
    }

    private void collectMessages() {
        player();
        for (class_3222 p : playerHistory) {
            collectMessages(p);
        }
        if (client.field_1724 != null) {
            collectMessages(client.field_1724);
        }
    }

    private void collectMessages(class_1657 player) {
        List<class_2561> received = player.getMessages();
        int read = readCounts.getOrDefault(player, 0);
        for (int i = read; i < received.size(); i++) {
            chat.add(received.get(i).getString());
        }
        readCounts.put(player, received.size());
    }

    /**
     * A right-click on a block face, as the game performs it for each hand in turn: the block's
     * onUse (main hand, unless sneaking with an item), else the held item's useOnBlock (in creative
     * the stack keeps its count). The first accepted or failed result ends the click.
     */
    public class_1269 useItemOnBlock(class_2338 pos, class_2350 side) {
        collectMessages();
        class_3222 player = player();
        class_3218 world = player.method_51469();
        class_243 hitPos = class_243.method_24953(pos).method_1031(side.method_10148() * 0.5, side.getOffsetY() * 0.5, side.method_10165() * 0.5);
        class_3965 hit = new class_3965(hitPos, side, pos);
        boolean holdsItem = !player.method_6047().method_7960() || !player.method_6079().method_7960();
        class_1269 result = class_1269.field_5811;
        for (class_1268 hand : class_1268.values()) {
            result = class_1269.field_5811;
            if (hand == class_1268.field_5808 && !(player.method_5715() && holdsItem)) {
                class_2680 state = world.method_8320(pos);
                result = state.onUse(world, player, hit);
            }
            class_1799 stack = player.method_5998(hand);
            if (result == class_1269.field_5811 && !stack.method_7960()) {
                int count = stack.method_7947();
                result = stack.method_7909().method_7884(new class_1838(player, hand, hit));
                if (player.method_7337()) {
                    stack.method_7939(count);
                }
            }
            if (result != class_1269.field_5811) {
                break;
            }
        }
        deliverPackets();
        return result;
    }

    /** A right-click in the air with the held item, for each hand in turn. */
    public class_1269 useItem() {
        collectMessages();
        class_3222 player = player();
        class_1269 result = class_1269.field_5811;
        for (class_1268 hand : class_1268.values()) {
            class_1799 stack = player.method_5998(hand);
            if (stack.method_7960()) {
                continue;
            }
            int count = stack.method_7947();
            class_1271<class_1799> typed = stack.method_7909().method_7836(player.method_51469(), player, hand);
            result = typed.getResult();
            class_1799 after = typed.getValue();
            if (after != stack) {
                player.setStackInHand(hand, after);
            }
            if (player.method_7337() && !after.method_7960()) {
                after.method_7939(count);
            }
            if (result != class_1269.field_5811) {
                break;
            }
        }
        deliverPackets();
        return result;
    }

    /**
     * A right-click on an entity, for each hand in turn: Fabric's UseEntityCallback first (a
     * result other than PASS ends the click), then the entity's own interaction (interactMob).
     */
    public class_1269 interact(class_1297 entity) {
        collectMessages();
        class_3222 player = player();
        class_1269 result = class_1269.field_5811;
        for (class_1268 hand : class_1268.values()) {
            class_3966 hit = new class_3966(entity, entity.method_19538());
            result = UseEntityCallback.EVENT.invoker().interact(player, player.method_37908(), hand, entity, hit);
            if (result == class_1269.field_5811 && !player.method_7325()) {
                class_1799 stack = player.method_5998(hand);
                int count = stack.method_7947();
                result = entity.interact(player, hand);
                if (result.isAccepted() && player.method_7337() && !stack.method_7960()) {
                    stack.method_7939(count);
                }
            }
            if (result != class_1269.field_5811) {
                break;
            }
        }
        deliverPackets();
        return result;
    }

    /**
     * Leaves the game as single-player does: the client disconnects (its screen closes), the server
     * runs what the client last sent, then stops and saves (the player leaves first).
     */
    public void stop() {
        collectMessages();
        class_1657 clientPlayer = client.field_1724;
        client.disconnect();
        if (clientPlayer != null) {
            collectMessages(clientPlayer);
        }
        connection.deliverToServer();
        server.stop();
        collectMessages();
        connection.close();
    }

    /** Delivers the packets both ways until neither side has anything left to send. */
    private void deliverPackets() {
        for (int round = 0; round < MAX_DELIVERY_ROUNDS; round++) {
            boolean toServer = connection.deliverToServer();
            collectMessages();
            boolean toClient = connection.deliverToClient();
            collectMessages();
            if (!toServer && !toClient) {
                return;
            }
        }
    }

    /**
     * Starts in the working directory and reads console lines: each line is a command run as the
     * player, and the messages sent to the player are printed; the game ticks 20 times a second
     * meanwhile. `stop` or the end of input stops the server and saves.
     */
    public static void main(String[] args) {
        Launcher launcher = start(Paths.get(""));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.err.println("Console input failed: " + e);
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        int printed = 0;
        long nextTick = System.nanoTime();
        while (true) {
            String line;
            try {
                line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            if (line != null) {
                line = line.trim();
                if (line.equals("stop") || line.equals("/stop")) {
                    break;
                }
                if (!line.isEmpty()) {
                    launcher.command(line);
                }
            } else {
                launcher.tick(1);
                nextTick += 50_000_000L;
            }
            List<String> messages = launcher.messages();
            for (; printed < messages.size(); printed++) {
                System.out.println(messages.get(printed));
            }
        }
        launcher.stop();
        List<String> messages = launcher.messages();
        for (; printed < messages.size(); printed++) {
            System.out.println(messages.get(printed));
        }
    }
}
