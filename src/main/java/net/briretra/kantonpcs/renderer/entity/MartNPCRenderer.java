/*
 * Draws MartNPCEntity on the client with the same wide/slim model switch, size scaling, skin
 * lookup and player-facing logic as the dialog NPC renderer. It draws nothing for entities tagged
 * kantonpcs_vending_backing. For other NPCs, method_4054 scales the matrix stack and then, when
 * isLookAtPlayer is set, advances a per-entity FollowState at most once per world tick. The head
 * turns toward the closest non-spectator player within 5 blocks, the body follows after a dwell
 * period, and pitch eases toward the player. With no player near, the head drifts back to the
 * stored body yaw, and the base renderer is called last.
 */
package net.briretra.kantonpcs.renderer.entity;

import java.util.WeakHashMap;

import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.entity.custom.util.NpcType;
import net.briretra.kantonpcs.model.entity.MartNPCModel;
import net.briretra.kantonpcs.util.BattleNPCTextureManager;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_922;

@Environment(EnvType.CLIENT)
public class MartNPCRenderer extends class_922<MartNPCEntity, MartNPCModel> {

    private final MartNPCModel wideModel;
    private final MartNPCModel slimModel;

    public MartNPCRenderer(class_5617.class_5618 ctx) {
        // The base class receives its own wide model instance; afterward only the two fields below
        // are swapped into field_4737.
        super(ctx, new MartNPCModel(ctx.method_32167(class_5602.field_27577), false), 0.5f);
        this.wideModel = new MartNPCModel(ctx.method_32167(class_5602.field_27577), false);
        this.slimModel = new MartNPCModel(ctx.method_32167(class_5602.field_27581), true);
        // Set a valid default immediately
        this.field_4737 = this.wideModel;
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Public API
    // ──────────────────────────────────────────────────────────────────────────
    @Override
    public void method_4054(MartNPCEntity entity, float yaw, float tickDelta,
                            class_4587 matrices, class_4597 provider, int light) {
        // Skip rendering for vending backing entities
        if (entity.method_5752().contains("kantonpcs_vending_backing")) return;
        // Keep a valid model selected
        this.field_4737 = entity.getNpcType() == NpcType.SLIM ? this.slimModel : this.wideModel;

        // Local render-time scale (matches BattleNPCRenderer)
        float scale = entity.getNpcSize();
        // The scale applies to everything super draws afterward; a size of 0.5 halves the model on
        // each axis.
        matrices.method_22905(scale, scale, scale);

        // ── Smooth head/body facing toward the nearest player ───────────────
        try {
            if (entity.isLookAtPlayer()) {
                class_1937 world = entity.method_37908();
                if (world != null) {
                    long tick = world.method_8510();

                    // Persistent state per entity
                    FollowState st = FOLLOW.computeIfAbsent(entity, e -> {
                        FollowState s = new FollowState();
                        s.bodyYaw = e.method_36454();
                        s.lastTargetYaw = s.bodyYaw;
                        s.overSince = 0L;
                        s.bodyFollowing = false;
                        s.lastTick = -1L;
                        return s;
                    });

                    // Update logic ONLY when tick changes
                    boolean updateThisTick = st.lastTick != tick;

                    // Find nearest non-spectator player within 5 blocks
                    double range = 5.0;
                    class_1657 closest = null;
                    // The distance test uses 5 * 5 = 25 against squared distance, and the <= test
                    // lets a later equally distant player win.
                    double closestDistSq = range * range;
                    for (class_1657 p : world.method_18456()) {
                        if (p.method_7325()) continue;
                        double d = p.method_5858(entity);
                        if (d <= closestDistSq) {
                            closest = p;
                            closestDistSq = d;
                        }
                    }

                    if (closest != null) {
                        // --- Update logic (once per tick) ---
                        double dx = closest.method_23317() - entity.method_23317();
                        double dz = closest.method_23321() - entity.method_23321();
                        double dy = closest.method_23320() - entity.method_23320();

                        // Target expressed in body yaw degrees
                        float targetYaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
                        double horiz = Math.sqrt(dx * dx + dz * dz);
                        float targetPitch = (float) (-Math.atan2(dy, horiz) * (180.0 / Math.PI));

                        float headYaw = entity.method_5791();
                        float bodyYaw = st.bodyYaw;                         // carried body yaw

                        if (updateThisTick) {
                            // Head step, clamped per tick
                            float headDeltaAll = class_3532.method_15393(targetYaw - headYaw);
                            float headDeltaStep = Math.max(-HEAD_STEP_TICK, Math.min(HEAD_STEP_TICK, headDeltaAll));
                            headYaw += headDeltaStep;

                            // Clamp head offset
                            float headOff = class_3532.method_15393(headYaw - bodyYaw);
                            // The head may sit at most 55° from the carried body yaw; an offset of
                            // -70 becomes body - 55.
                            if (headOff > MAX_HEAD_OFFSET) headYaw = bodyYaw + MAX_HEAD_OFFSET;
                            if (headOff < -MAX_HEAD_OFFSET) headYaw = bodyYaw - MAX_HEAD_OFFSET;

                            entity.method_5847(headYaw);

                            // Dwell window logic (start/stop thresholds)
                            float offAbs = Math.abs(class_3532.method_15393(headYaw - bodyYaw));
                            long now = tick;

                            // The offset must stay above 22° for 16 ticks to start body following,
                            // and drop below 8° to stop it; in between, the state holds and the
                            // timer resets to 0, which means not running.
                            if (offAbs > START_THRESHOLD) {
                                if (st.overSince == 0L) st.overSince = now;
                                if ((now - st.overSince) >= DWELL_TICKS) st.bodyFollowing = true;
                            } else {
                                st.overSince = 0L;
                                if (offAbs < STOP_THRESHOLD) st.bodyFollowing = false;
                            }

                            // If target jumped, reset dwell so we don’t snap immediately
                            float targetChange = Math.abs(class_3532.method_15393(targetYaw - st.lastTargetYaw));
                            // A jump of more than 12° in target yaw since the last tick restarts
                            // the dwell count from now.
                            if (targetChange > 12.0f) st.overSince = now;
                            st.lastTargetYaw = targetYaw;

                            // Body follow if needed — step grows with the head offset (up to 90°)
                            if (st.bodyFollowing) {
                                float bodyDeltaAll = class_3532.method_15393(headYaw - bodyYaw);
                                // The step grows with the offset: 22° gives about 5.37 and 55°
                                // about 7.35, since the head clamp keeps offAbs from reaching the
                                // 90° where 9.45 would apply.
                                float stepScale = BODY_STEP_MIN_T + (BODY_STEP_MAX_T - BODY_STEP_MIN_T) * Math.min(1.0f, offAbs / 90.0f);
                                float bodyDeltaStep = Math.max(-stepScale, Math.min(stepScale, bodyDeltaAll));
                                bodyYaw += bodyDeltaStep;

                                st.bodyYaw = bodyYaw;
                                entity.method_36456(bodyYaw);
                                // The body yaw is written to the state and to method_36456 first,
                                // so an exception from method_5636 does not undo them.
                                try { entity.method_5636(bodyYaw); } catch (Throwable ignored) {}
                            }

                            // Pitch smoothing
                            float pitch = entity.method_36455();
                            float pitchDelta = targetPitch - pitch;
                            // The clamp of 2.4 times 0.4 caps the pitch change at 0.96° per tick.
                            float pitchStep = Math.max(-PITCH_CLAMP_T, Math.min(PITCH_CLAMP_T, pitchDelta));
                            pitch += pitchStep * 0.4f;
                            // However far above or below the player is, pitch stays within -28 to
                            // 28.
                            if (pitch > 28.0f) pitch = 28.0f;
                            if (pitch < -28.0f) pitch = -28.0f;
                            entity.method_36457(pitch);

                            // Only a completed update marks the tick as done.
                            st.lastTick = tick;
                        }

                    } else {
                        // No target: ease the head back toward the body
                        if (updateThisTick) {
                            float headYaw = entity.method_5791();
                            float bodyYaw = st.bodyYaw;

                            // The step is limited to ±1 and then scaled by 0.35, so the head
                            // returns at most 0.35° per tick, and the body stays put.
                            float backDelta = class_3532.method_15393(bodyYaw - headYaw);
                            float step = Math.max(-1.0f, Math.min(1.0f, backDelta));
                            headYaw += step * 0.35f;

                            entity.method_5847(headYaw);

                            // Reset so a returning player needs the full dwell again before the
                            // body turns.
                            st.overSince = 0L;
                            st.bodyFollowing = false;
                            st.lastTick = tick;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
            // Never crash the renderer
        }
        // ────────────────────────────────────────────────────────────────────

        super.method_4054(entity, yaw, tickDelta, matrices, provider, light);
    }

    @Override
    protected boolean method_4055(MartNPCEntity npc) {
        // The label requires both the base check and identity with field_4676.field_4678.
        return super.method_4055(npc) && npc == this.field_4676.field_4678;
    }

    @Override
    public class_2960 method_3931(MartNPCEntity entity) {
        class_2960 skin = entity.getNpcSkin();
        // For a namespace other than minecraft, only the path is used to load the skin through
        // BattleNPCTextureManager.
        if (skin.method_12836().equals("minecraft")) return skin;
        return BattleNPCTextureManager.getOrLoadSkin(skin.method_12832());
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Per-entity smoothing state
    // ──────────────────────────────────────────────────────────────────────────
    @Environment(EnvType.CLIENT)
    private static final class FollowState {
        /**
         * The carried body yaw is the reference for all head offsets, and it changes only while
         * bodyFollowing is true.
         */
        float bodyYaw;
        float lastTargetYaw;
        long overSince;
        boolean bodyFollowing;
        /**
         * -1 forces an update on the first frame after the state is created.
         */
        long lastTick = -1L;
    }

    // Multiple Mart NPCs can exist; keep separate state with WeakHashMap
    private static final WeakHashMap<MartNPCEntity, FollowState> FOLLOW = new WeakHashMap<>();

    // Tunables
    private static final float HEAD_STEP_TICK   = 6.0f;
    private static final float BODY_STEP_MIN_T  = 4.05f;
    private static final float BODY_STEP_MAX_T  = 9.45f;
    private static final float PITCH_CLAMP_T    = 2.4f;
    private static final float MAX_HEAD_OFFSET  = 55.0f;
    private static final float START_THRESHOLD  = 22.0f;
    private static final float STOP_THRESHOLD   = 8.0f;
    /**
     * At 20 ticks per second, this is 0.8 seconds of large offset before the body starts turning.
     */
    private static final long  DWELL_TICKS      = 16L;
}
