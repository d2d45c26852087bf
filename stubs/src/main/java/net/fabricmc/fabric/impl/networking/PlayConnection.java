// Host part of Fabric API networking (no public Fabric class): the play connection between one server player and the client, carrying encoded payloads each way.
package net.fabricmc.fabric.impl.networking;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PlayConnection {
    private static final Logger LOGGER = LoggerFactory.getLogger("Network");
    private static final Map<UUID, PlayConnection> BY_PLAYER = new HashMap<>();
    private static PlayConnection clientConnection;

    private final MinecraftServer server;
    private final class_310 client;
    private class_3222 player;
    private final Queue<Runnable> toClient = new ArrayDeque<>();
    private final Queue<Runnable> toServer = new ArrayDeque<>();

    private PlayConnection(MinecraftServer server, class_3222 player, class_310 client) {
        this.server = server;
        this.player = player;
        this.client = client;
    }

    /** Connects a server player to a client (null for a player without one). */
    public static PlayConnection open(MinecraftServer server, class_3222 player, class_310 client) {
        PlayConnection connection = new PlayConnection(server, player, client);
        BY_PLAYER.put(player.method_5667(), connection);
        if (client != null) {
            clientConnection = connection;
        }
        return connection;
    }

    public void close() {
        // The two-argument remove drops the entry only while it still maps to this connection, so
        // closing an older connection leaves a newer one opened for the same UUID in place.
        BY_PLAYER.remove(player.method_5667(), this);
        if (clientConnection == this) {
            clientConnection = null;
        }
        toClient.clear();
        toServer.clear();
    }

    /** The connection of this JVM's client, or null when it is not in a game. */
    public static PlayConnection client() {
        return clientConnection;
    }

    /** The connection of a server player, or null. */
    public static PlayConnection of(class_3222 player) {
        return BY_PLAYER.get(player.method_5667());
    }

    /** The server player of this connection after a respawn replaced it. */
    public void setPlayer(class_3222 player) {
        this.player = player;
    }

    public static void sendToClient(class_3222 player, class_8710 payload) {
        class_2960 id = payload.method_56479().comp_2242();
        byte[] bytes = encode(PayloadTypeRegistry.playS2C(), id, payload, player.field_13995);
        PlayConnection connection = BY_PLAYER.get(player.method_5667());
        if (connection != null && connection.client != null) {
            // Instead of crossing a network, the payload goes into an in-memory queue as encoded
            // bytes, and the client decodes a fresh object only when deliverToClient drains that
            // queue. A player with no open connection, or a connection without a client, silently
            // receives nothing.
            connection.toClient.add(() -> connection.receiveOnClient(id, bytes));
        }
    }

    public void sendToServer(class_8710 payload) {
        class_2960 id = payload.method_56479().comp_2242();
        byte[] bytes = encode(PayloadTypeRegistry.playC2S(), id, payload, server);
        toServer.add(() -> receiveOnServer(id, bytes));
    }

    /** Runs what the client sent, on the server's thread; returns whether there was any. */
    public boolean deliverToServer() {
        return drain(toServer);
    }

    /** Runs what the server sent, on the client's thread; returns whether there was any. */
    public boolean deliverToClient() {
        return drain(toClient);
    }

    private static boolean drain(Queue<Runnable> queue) {
        boolean any = false;
        Runnable next;
        while ((next = queue.poll()) != null) {
            any = true;
            next.run();
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private static byte[] encode(PayloadTypeRegistry<class_9129> registry, class_2960 id, class_8710 payload, MinecraftServer server) {
        class_9139<? super class_9129, ? extends class_8710> codec = registry.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + id + " is not registered for " + (registry == PayloadTypeRegistry.playS2C() ? "S2C" : "C2S"));
        }
        class_9129 buf = new class_9129(Unpooled.buffer(), server.method_30611());
        ((class_9139<class_9129, class_8710>) codec).encode(buf, payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    private class_8710 decode(PayloadTypeRegistry<class_9129> registry, class_2960 id, byte[] bytes) {
        class_9139<? super class_9129, ? extends class_8710> codec = registry.get(id);
        ByteBuf raw = Unpooled.wrappedBuffer(bytes);
        class_9129 buf = new class_9129(raw, server.method_30611());
        class_8710 payload = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + id + " was larger than I expected, found "
                    + buf.readableBytes() + " bytes extra whilst reading it");
        }
        return payload;
    }

    @SuppressWarnings("unchecked")
    private void receiveOnServer(class_2960 id, byte[] bytes) {
        try {
            class_8710 payload = decode(PayloadTypeRegistry.playC2S(), id, bytes);
            ServerPlayNetworking.PlayPayloadHandler<class_8710> handler =
                    (ServerPlayNetworking.PlayPayloadHandler<class_8710>) ServerPlayNetworking.getReceiver(id);
            if (handler == null) {
                LOGGER.debug("No server receiver for payload {}", id);
                return;
            }
            handler.receive(payload, new ServerContext(server, player));
        } catch (RuntimeException e) {
            LOGGER.error("Failed to handle payload {} from {}", id, player.method_7334().getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private void receiveOnClient(class_2960 id, byte[] bytes) {
        try {
            class_8710 payload = decode(PayloadTypeRegistry.playS2C(), id, bytes);
            ClientPlayNetworking.PlayPayloadHandler<class_8710> handler =
                    (ClientPlayNetworking.PlayPayloadHandler<class_8710>) ClientPlayNetworking.getReceiver(id);
            if (handler == null) {
                LOGGER.debug("No client receiver for payload {}", id);
                return;
            }
            handler.receive(payload, new ClientContext(client));
        } catch (RuntimeException e) {
            LOGGER.error("Failed to handle payload {} on the client", id, e);
        }
    }

    private record ServerContext(MinecraftServer server, class_3222 player)
            implements ServerPlayNetworking.Context {
    }

    private record ClientContext(class_310 client) implements ClientPlayNetworking.Context {
    }
}
