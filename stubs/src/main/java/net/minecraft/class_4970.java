// Stand-in for Minecraft's AbstractBlock (net.minecraft.block.AbstractBlock), intermediary class_4970.
package net.minecraft;

import java.util.Map;

public abstract class class_4970 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    /** onUse(BlockState, World, BlockPos, PlayerEntity, BlockHitResult): PASS unless a block acts. */
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** getOutlineShape(BlockState, BlockView, BlockPos, ShapeContext): a full cube (empty for air). */
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return settings.air ? class_259.method_1073() : class_259.method_1077();
    }

    /**
     * onStateReplaced(BlockState, World, BlockPos, BlockState newState, boolean moved): when the
     * block changes, the block entity at the position goes away.
     */
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        if (this instanceof class_2343 && !state.method_27852(newState.method_26204())) {
            world.method_8544(pos);
        }
    }

    // Stand-in for AbstractBlock$Settings, intermediary class_4970$class_2251.
    public static class class_2251 {
        boolean air;
        boolean opaque = true;
        boolean collidable = true;
        boolean replaceable;
        boolean dynamicBounds;
        class_4973 blockVisionPredicate;

        private class_2251() {
        }

        /** create() */
        public static class_2251 create() {
            return new class_2251();
        }

        /** copy(AbstractBlock): the settings of that block. */
        public static class_2251 method_9630(class_4970 block) {
            class_2251 s = new class_2251();
            s.air = block.settings.air;
            s.opaque = block.settings.opaque;
            s.collidable = block.settings.collidable;
            s.replaceable = block.settings.replaceable;
            s.dynamicBounds = block.settings.dynamicBounds;
            s.blockVisionPredicate = block.settings.blockVisionPredicate;
            return s;
        }

        /** noCollision(): entities pass through it. */
        public class_2251 method_9634() {
            collidable = false;
            opaque = false;
            return this;
        }

        /** dynamicBounds() */
        public class_2251 method_9624() {
            dynamicBounds = true;
            return this;
        }

        /** nonOpaque() */
        public class_2251 method_22488() {
            opaque = false;
            return this;
        }

        /** blockVision(ContextPredicate) */
        public class_2251 method_26245(class_4973 predicate) {
            blockVisionPredicate = predicate;
            return this;
        }

        /** The settings of air: no collision, replaceable, not opaque. */
        public class_2251 air() {
            air = true;
            opaque = false;
            collidable = false;
            replaceable = true;
            return this;
        }
    }

    // Stand-in for AbstractBlock$ContextPredicate, intermediary class_4970$class_4973.
    @FunctionalInterface
    public interface class_4973 {
        boolean test(class_2680 state, class_1922 world, class_2338 pos);
    }

    // Stand-in for AbstractBlock$AbstractBlockState, intermediary class_4970$class_4971.
    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
        protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> entries) {
            super(block, entries);
        }

        /** getBlock() */
        public class_2248 method_26204() {
            return owner;
        }

        /** isOf(Block) */
        public boolean method_27852(class_2248 block) {
            return owner == block;
        }

        /** isAir() */
        public boolean method_26215() {
            return owner.settings.air;
        }

        /** isReplaceable() */
        public boolean method_45474() {
            return owner.settings.replaceable;
        }

        /** blocksMovement(): a block that collides. */
        public boolean method_51366() {
            return owner.settings.collidable && !owner.settings.air;
        }

        /** getOutlineShape(BlockView, BlockPos, ShapeContext) */
        public class_265 getOutlineShape(class_1922 world, class_2338 pos, class_3726 context) {
            return owner.method_9530((class_2680) this, world, pos, context);
        }

        /** getCollisionShape(BlockView, BlockPos): the outline of a colliding block, else empty. */
        public class_265 method_26220(class_1922 world, class_2338 pos) {
            return owner.settings.collidable ? getOutlineShape(world, pos, class_3726.absent()) : class_259.method_1073();
        }

        /** isSolidBlock(BlockView, BlockPos): opaque with a full-cube collision shape. */
        public boolean method_26212(class_1922 world, class_2338 pos) {
            return owner.settings.opaque && class_2248.method_9614(method_26220(world, pos));
        }

        /** onUse, as the game calls it on a right-click. */
        public class_1269 onUse(class_1937 world, class_1657 player, class_3965 hit) {
            return owner.method_55766((class_2680) this, world, hit.getBlockPos(), player, hit);
        }

        /** onStateReplaced, as the world calls it when this state is replaced. */
        public void onStateReplaced(class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
            owner.method_9536((class_2680) this, world, pos, newState, moved);
        }
    }
}
