/*
 * Draws DialogNPCEntity on the client with a wide or slim model scaled by entity size. When
 * isLookAtPlayer is set, it also turns the NPC toward the nearest non-spectator player within 5
 * blocks. The head steps toward the player once per world tick, limited in speed and to 55° from
 * the body. The body follows only after the head has stayed well off-center for a dwell period,
 * and pitch eases toward the target. A FollowState per entity in the static weak FOLLOW map
 * carries body yaw, dwell timer and last processed tick between frames. All of this runs before
 * the base render call, and errors in it are swallowed so drawing still happens.
 */
package net.briretra.kantonpcs.renderer.entity;

import java.util.WeakHashMap;

import net.briretra.kantonpcs.entity.custom.DialogNPCEntity;
import net.briretra.kantonpcs.entity.custom.util.NpcType;
import net.briretra.kantonpcs.model.entity.DialogNPCModel;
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
public class DialogNPCRenderer extends class_922<DialogNPCEntity, DialogNPCModel> {

    // Two pre-allocated model instances — cheap reference swap at render time.
    private final DialogNPCModel slimModel;
    private final DialogNPCModel wideModel;

    public DialogNPCRenderer(class_5617.class_5618 ctx) {
        super(ctx, new DialogNPCModel(ctx.method_32167(class_5602.field_27577), false), 0.5f);
        this.slimModel = new DialogNPCModel(ctx.method_32167(class_5602.field_27581), true);
        this.wideModel = new DialogNPCModel(ctx.method_32167(class_5602.field_27577), false);
        // Start with a valid model and swap references only.
        this.field_4737 = this.wideModel;
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Public API
    // ──────────────────────────────────────────────────────────────────────────
    @Override
    public void method_4054(DialogNPCEntity entity, float yaw, float tickDelta,
                            class_4587 matrices, class_4597 provider, int light) {

        // The model must be chosen before super draws, since super renders whatever field_4737
        // holds.
        this.field_4737 = entity.getNpcType() == NpcType.SLIM ? this.slimModel : this.wideModel;
        float scale = entity.getNpcSize();
        // Scaling happens before the facing logic and before super, so the whole model, including
        // the head, is drawn at the entity's size.
        matrices.method_22905(scale, scale, scale);
        // Turn head/body toward the nearest player, before super.method_4054(...)
        try {
            if (entity.isLookAtPlayer()) {
                class_1937 world = entity.method_37908();
                if (world != null) {
                    long tick = world.method_8510();
                    // Persistent state per entity
                    FollowState st = FOLLOW.computeIfAbsent(entity, e -> {
                        FollowState s = new FollowState();
                        // Seed body to current yaw so body doesn't start “behind” the model.
                        s.bodyYaw = e.method_36454();
                        s.lastTargetYaw = s.bodyYaw;
                        s.overSince = 0L;
                        s.bodyFollowing = false; // start *not* following head
                        s.lastTick = -1L;        // force update on first render
                        return s;
                    });

                    // Update logic ONLY when the logic tick changes.
                    boolean updateThisTick = st.lastTick != tick;

                    // Nearest non-spectator player within 5 blocks
                    double range = 5.0;

                    // choose by squared distance
                    class_1657 closest = null;
                    // Comparing squared distances against 5 * 5 = 25 avoids a square root; because
                    // the test is <=, a later player at exactly the same distance replaces an
                    // earlier one.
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
                        // ---- Update logic (once per tick) ----
                        double dx = closest.method_23317() - entity.method_23317();
                        double dz = closest.method_23321() - entity.method_23321();
                        double dy = closest.method_23320() - entity.method_23320();

                        // Target is expressed in BODY degrees (0=S, 90=W).
                        float targetYaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
                        double horiz = Math.sqrt(dx * dx + dz * dz);
                        // Pitch is negative when the player is higher; with dy = 1 and horiz = 1
                        // it is -45, which the clamp below later limits to -28.
                        float targetPitch = (float) (-Math.atan2(dy, horiz) * (180.0 / Math.PI));

                        // Current values we will transform this tick
                        float headYaw = entity.method_5791();
                        float bodyYaw = st.bodyYaw;

                        if (updateThisTick) {
                            // Head turns at most HEAD_STEP_TICK degrees per tick
                            float headDeltaAll = class_3532.method_15393(targetYaw - headYaw);
                            float headDeltaStep = Math.max(-HEAD_STEP_TICK, Math.min(HEAD_STEP_TICK, headDeltaAll));
                            headYaw += headDeltaStep;
                            // The offset is measured after the step and is checked against the
                            // body yaw held in the state, not against the entity's own value.
                            float headOff = class_3532.method_15393(headYaw - bodyYaw);

                            // Example: with the body at 0 and the head stepped to 60, the head is
                            // pulled back to 55.
                            if (headOff > MAX_HEAD_OFFSET) headYaw = bodyYaw + MAX_HEAD_OFFSET;
                            if (headOff < -MAX_HEAD_OFFSET) headYaw = bodyYaw - MAX_HEAD_OFFSET;

                            entity.method_5847(headYaw);

                            // Dwell timer and start/stop thresholds
                            float offAbs = Math.abs(class_3532.method_15393(headYaw - bodyYaw));
                            long now = tick;

                            // Two thresholds give hysteresis. The body starts following once the
                            // offset stays above 22° for 16 ticks, and it stops only when the
                            // offset drops below 8°. Between those values it keeps its current
                            // state while the timer is cleared. overSince = 0 means the timer is
                            // not running.
                            if (offAbs > START_THRESHOLD) {
                                if (st.overSince == 0L) st.overSince = now;
                                if ((now - st.overSince) >= DWELL_TICKS) st.bodyFollowing = true;
                            } else {
                                st.overSince = 0L;
                                if (offAbs < STOP_THRESHOLD) st.bodyFollowing = false;
                            }

                            // If target jumped significantly, reset dwell so we don’t “snap” immediately
                            float targetChange = Math.abs(class_3532.method_15393(targetYaw - st.lastTargetYaw));
                            // A target swing of more than 12° in one tick restarts the dwell
                            // timer, so a player moving quickly past delays the body turn.
                            if (targetChange > 12.0f) st.overSince = now;
                            st.lastTargetYaw = targetYaw;

                            // If body following: step grows with the head offset (up to 90°)
                            if (st.bodyFollowing) {
                                float bodyDeltaAll = class_3532.method_15393(headYaw - bodyYaw);
                                // The step is interpolated by offset: 0° gives 4.05, 45° gives
                                // 4.05 + 5.4 * 0.5 = 6.75. Since the head clamp keeps offAbs at or
                                // below 55, the step tops out near 4.05 + 5.4 * 55 / 90 = 7.35.
                                float stepScale = BODY_STEP_MIN_T + (BODY_STEP_MAX_T - BODY_STEP_MIN_T) * Math.min(1.0f, offAbs / 90.0f);
                                float bodyDeltaStep = Math.max(-stepScale, Math.min(stepScale, bodyDeltaAll));
                                bodyYaw += bodyDeltaStep;
                                st.bodyYaw = bodyYaw;
                                // The new body yaw goes to the stored state, to method_36456, and
                                // to method_5636; a failure in the last call is ignored so the
                                // first two updates still stand.
                                entity.method_36456(bodyYaw);
                                try {
                                    entity.method_5636(bodyYaw);
                                } catch (Throwable ignored) {
                                }
                            }

                            // Pitch smoothing with a 0.4 factor
                            float pitch = entity.method_36455();
                            float pitchDelta = targetPitch - pitch;
                            // The change is clamped to 2.4 and then scaled by 0.4, so pitch moves
                            // at most 0.96° per tick; for a target of -45 from 0, pitch becomes
                            // -0.96.
                            float pitchStep = Math.max(-PITCH_CLAMP_T, Math.min(PITCH_CLAMP_T, pitchDelta));
                            pitch += pitchStep * 0.4f;

                            // Clamp pitch to ±28°
                            if (pitch > 28.0f) pitch = 28.0f;
                            if (pitch < -28.0f) pitch = -28.0f;

                            entity.method_36457(pitch);

                            // lastTick is written only after a full update, so the next frame in
                            // the same tick skips straight to rendering.
                            st.lastTick = tick;
                        }

                    } else {
                        // No target: ease the head back toward the body.
                        if (updateThisTick) {
                            float headYaw = entity.method_5791();
                            float bodyYaw = st.bodyYaw;

                            float backDelta = class_3532.method_15393(bodyYaw - headYaw);
                            // The return is clamped to ±1 and then scaled by 0.35, so the head
                            // moves at most 0.35° per tick; with the head at 30 and the body at 0,
                            // it moves to 29.65. The body yaw is left as it is.
                            float step = Math.max(-1.0f, Math.min(1.0f, backDelta));
                            headYaw += step * 0.35f;

                            entity.method_5847(headYaw);

                            // while idle, no body follow; make dwell instantly “not ready” next time it sees someone
                            st.overSince = 0L;
                            st.bodyFollowing = false;

                            st.lastTick = tick;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Never crash renderer
        }

        // ──────────────────────────────────────────────────────────────────────────
        super.method_4054(entity, yaw, tickDelta, matrices, provider, light);
    }

    @Override
    protected boolean method_4055(DialogNPCEntity npc) {
        // The label shows only if the base check passes and npc is the very instance held in
        // field_4676.field_4678, compared by identity.
        return super.method_4055(npc) && npc == this.field_4676.field_4678;
    }

    @Override
    public class_2960 method_3931(DialogNPCEntity entity) {
        class_2960 skin = entity.getNpcSkin();
        // Any namespace other than minecraft is dropped, and only the path is passed to
        // BattleNPCTextureManager.
        if (skin.method_12836().equals("minecraft")) {
            return skin;
        } else {
            return BattleNPCTextureManager.getOrLoadSkin(skin.method_12832());
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Per-entity smoothing state
    // ──────────────────────────────────────────────────────────────────────────
    @Environment(EnvType.CLIENT)
    private static final class FollowState {
        /**
         * The body yaw is kept here instead of being read back from the entity each tick, so head
         * offsets are measured against the renderer's own carried value.
         */
        float bodyYaw;
        float lastTargetYaw;
        long overSince;
        boolean bodyFollowing;
        /**
         * -1 never equals a real tick value from the world, so a new state always updates on its
         * first frame.
         */
        long lastTick = -1L;
    }

    /**
     * The map is static and so shared by every instance of this renderer, with keys held weakly.
     */
    private static final WeakHashMap<DialogNPCEntity, FollowState> FOLLOW = new WeakHashMap<>();

    private static final float HEAD_STEP_TICK = 6.0f;      // head max step per tick
    private static final float BODY_STEP_MIN_T = 4.05f;    // start slower
    private static final float BODY_STEP_MAX_T = 9.45f;    // finish faster
    private static final float PITCH_CLAMP_T = 2.4f;       // pitch per-tick clamp
    /**
     * Angle limits are in degrees and step sizes in degrees per world tick; the offset thresholds
     * are compared with the wrapped head-to-body offset.
     */
    private static final float MAX_HEAD_OFFSET = 55.0f;
    private static final float START_THRESHOLD = 22.0f;
    private static final float STOP_THRESHOLD = 8.0f;
    /**
     * With 20 ticks per second, 16 ticks is 0.8 seconds of sustained offset before the body begins
     * to turn.
     */
    private static final long DWELL_TICKS = 16L;
}
