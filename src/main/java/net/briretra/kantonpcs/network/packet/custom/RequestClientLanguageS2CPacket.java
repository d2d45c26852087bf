/*
 * Defines an empty server-to-client payload whose only content is its id, so the id alone carries
 * the meaning. CODEC always returns a fresh empty record. register has no try, so a second call
 * lets any exception from the registry reach the caller.
 */
package net.briretra.kantonpcs.network.packet.custom;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestClientLanguageS2CPacket() implements class_8710 {
    /**
     * The raw identifier is kept as its own public field, separately from ID, which wraps it.
     */
    public static final class_2960 PACKET_ID = class_2960.method_60655("kantonpcs", "request_client_language");

    public static final class_8710.class_9154<RequestClientLanguageS2CPacket> ID =
            new class_8710.class_9154<>(PACKET_ID);

    // empty payload: nothing is written or read
    public static final class_9139<class_9129, RequestClientLanguageS2CPacket> CODEC =
            class_9139.method_56437((buf, pkt) -> {}, buf -> new RequestClientLanguageS2CPacket());

    public static void register() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479(){ return ID; }
}
