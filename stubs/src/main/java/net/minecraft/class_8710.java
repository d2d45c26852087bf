// Stand-in for Minecraft's CustomPayload (net.minecraft.network.packet.CustomPayload), intermediary class_8710.
package net.minecraft;

public interface class_8710 {
    /** getId() */
    class_9154<? extends class_8710> method_56479();

    /** codecOf(ValueFirstEncoder, PacketDecoder) */
    static <B extends class_2540, T extends class_8710> class_9139<B, T> method_56484(class_9143<B, T> encoder, class_9141<B, T> decoder) {
        return class_9139.method_56438(encoder, decoder);
    }

    // Stand-in for CustomPayload$Id, intermediary class_8710$class_9154: the payload type's identifier (record component comp_2242 = id).
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
    }
}
