// Stand-in for Minecraft's EntityRendererFactory (net.minecraft.client.render.entity.EntityRendererFactory), intermediary class_5617.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    // Stand-in for EntityRendererFactory.Context, intermediary class_5617.class_5618.
    class class_5618 {
        private final class_898 renderDispatcher;

        public class_5618(class_898 renderDispatcher) {
            this.renderDispatcher = renderDispatcher;
        }

        public class_898 getRenderDispatcher() {
            return this.renderDispatcher;
        }

        /** A fresh root part for that model layer. */
        public class_630 method_32167(class_5601 layer) {
            return new class_630();
        }
    }
}
