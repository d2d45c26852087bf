// Stand-in for Minecraft's VertexConsumerProvider (net.minecraft.client.render.VertexConsumerProvider), intermediary class_4597.
// Nothing is drawn, so it holds no buffers.
package net.minecraft;

public interface class_4597 {
    // Stand-in for VertexConsumerProvider.Immediate, intermediary class_4597.class_4598.
    class class_4598 implements class_4597 {
        public void draw() {
        }
    }
}
