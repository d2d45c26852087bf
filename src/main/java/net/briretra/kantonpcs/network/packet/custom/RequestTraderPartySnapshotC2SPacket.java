/*
 * Answers a client's request, tagged with a trader NPC's UUID, with a snapshot of the sender's
 * Cobblemon party as six species id strings. The reply is sent through
 * TraderPartySnapshotS2CPacket. The payload type registers itself when the class loads, while
 * registerReceiver must be called separately to install the server handler.
 */
package net.briretra.kantonpcs.network.packet.custom;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestTraderPartySnapshotC2SPacket(UUID npcUuid) implements class_8710 {
    public static final class_8710.class_9154<RequestTraderPartySnapshotC2SPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "request_trader_party_snapshot_c2s"));

    /**
     * The encoder takes the value first, then the buffer; only the UUID is carried.
     */
    public static final class_9139<class_9129, RequestTraderPartySnapshotC2SPacket> CODEC =
            class_9139.method_56438((RequestTraderPartySnapshotC2SPacket value, class_9129 buf) -> buf.method_10797(value.npcUuid),
                    buf -> new RequestTraderPartySnapshotC2SPacket(buf.method_10790()));

    static { try { PayloadTypeRegistry.playC2S().register(ID, CODEC);} catch (Throwable ignored) {} }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    public static void registerReceiver() {
        // The player is taken from the context before the work is scheduled, and the party is then
        // read on the server thread.
        ServerPlayNetworking.registerGlobalReceiver(ID, (packet, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                // Read player's current Cobblemon party species ids
                String[] party = new String[6];
                try {
                    PlayerPartyStore store = Cobblemon.INSTANCE.getStorage().getParty(player);
                    if (store != null) {
                        for (int i = 0; i < 6; i++) {
                            String sid = "";
                            try {
                                Pokemon p = store.get(i);
                                if (p != null && p.getSpecies() != null && p.getSpecies().getResourceIdentifier()!=null) {
                                    sid = p.getSpecies().getResourceIdentifier().method_12832();
                                }
                            } catch (Throwable ignored) {}
                            party[i] = sid;
                        }
                    }
                } catch (Throwable ignored) {}
                // If getParty returns null or throws, the loop never runs and all six entries are
                // sent as null rather than "". A party with Pokémon only in slots 0 and 1 gives
                // [id, id, "", "", "", ""].
                TraderPartySnapshotS2CPacket.send(player, packet.npcUuid(), party);
            });
        });
    }
}
