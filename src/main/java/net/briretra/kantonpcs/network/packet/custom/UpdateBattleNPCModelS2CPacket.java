/*
 * Sends one player a batch of skin and model assignments for battle NPCs, each keyed by an int
 * entityId. The codec writes the list size, then for each entry the entityId, the skin as text and
 * the NpcType. The decoder rebuilds the list in the same order. No static block registers the
 * type, so register() must run before send().
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.ArrayList;
import java.util.List;

import net.briretra.kantonpcs.entity.custom.util.NpcType;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record UpdateBattleNPCModelS2CPacket(List<NpcSkinData> skinList) implements class_8710 {
    public static final class_2960 PACKET_ID =
            class_2960.method_60655("kantonpcs", "update_npc_skin");

    public static final class_8710.class_9154<UpdateBattleNPCModelS2CPacket> ID =
            new class_8710.class_9154<>(PACKET_ID);

    public static final class_9139<class_9129, UpdateBattleNPCModelS2CPacket> CODEC =
            class_9139.method_56437((buf, packet) -> {
                // This size prefix drives the decoder's loop, so the number of entries written
                // below must match it exactly.
                buf.method_10804(packet.skinList.size());

                for (var data : packet.skinList) {
                    buf.method_10804(data.entityId());
                    // The skin travels as its toString() text and is parsed back with
                    // class_2960.method_12829 when decoded.
                    buf.method_10814(data.skin().toString());
                    buf.method_10817(data.modelType());
                }
            }, buf -> {
                int count = buf.method_10816();
                List<NpcSkinData> skins = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    int entityId = buf.method_10816();
                    class_2960 skin = class_2960.method_12829(buf.method_19772());
                    // modelType is written with method_10817 and read with
                    // method_10818(NpcType.class). Sender and receiver therefore need the same
                    // NpcType constants.
                    NpcType type = buf.method_10818(NpcType.class);
                    skins.add(new NpcSkinData(entityId, skin, type));
                }

                return new UpdateBattleNPCModelS2CPacket(skins);
            });

    public static void register() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }

    public static void send(class_3222 player, List<NpcSkinData> skins) {
        ServerPlayNetworking.send(player, new UpdateBattleNPCModelS2CPacket(skins));
    }

    /**
     * One entry of the batch. The codec sends its three components in declaration order.
     */
    public record NpcSkinData(int entityId, class_2960 skin, NpcType modelType) {}

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
