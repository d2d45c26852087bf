/*
 * Draws MoveTutorNPCEntity instances on the client. Each call picks a slim or wide model, scales
 * the matrices by the entity's size and then hands off to the superclass draw. When
 * isLookAtPlayer() holds, a turning step runs first, aimed at the nearest entry of
 * world.method_18456() within 5 units, skipping any for which method_7325() is true. Its state
 * lives in a static per-entity FollowState map shared by every instance of this renderer. The head
 * turns a bounded amount per tick and stays within 55 degrees of a remembered body yaw. The body
 * starts turning only after the offset stays above 22 for 16 ticks, and stops once it falls below
 * 8.
 */
package net.briretra.kantonpcs.renderer.entity;

import java.util.WeakHashMap;

import net.briretra.kantonpcs.entity.custom.MoveTutorNPCEntity;
import net.briretra.kantonpcs.entity.custom.util.NpcType;
import net.briretra.kantonpcs.model.entity.MoveTutorNPCModel;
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
public class MoveTutorNPCRenderer extends class_922<MoveTutorNPCEntity, MoveTutorNPCModel> {
    private final MoveTutorNPCModel wideModel;
    private final MoveTutorNPCModel slimModel;

    // per-entity follow state
    private static final WeakHashMap<MoveTutorNPCEntity, FollowState> FOLLOW = new WeakHashMap<>();

    /**
     * HEAD_STEP_TICK caps how far headYaw moves toward targetYaw in one tick. The two BODY_STEP
     * bounds limit the body step, blended by offset. PITCH_CLAMP_T caps the raw pitch difference
     * before the 0.4 factor.
     */
    private static final float HEAD_STEP_TICK = 6.0f;
    private static final float BODY_STEP_MIN_T = 4.05f;
    private static final float BODY_STEP_MAX_T = 9.45f;
    private static final float PITCH_CLAMP_T = 2.4f;

    /**
     * Bound on the head-to-body difference after each head step. For example, with body 0 and a
     * stepped head reading 60, the head is set to 55.
     */
    private static final float MAX_HEAD_OFFSET = 55.0f;

    // hysteresis: start following when head/body offset exceeds START_THRESHOLD for DWELL_TICKS ticks,
    // stop when offset drops below STOP_THRESHOLD.
    private static final float START_THRESHOLD = 22.0f;
    private static final float STOP_THRESHOLD = 8.0f;
    /**
     * Counted in the same units as world.method_8510() and checked as now - overSince.
     */
    private static final long DWELL_TICKS = 16L;

    /**
     * The model handed to super is built like wideModel but is a separate instance. field_4737 is
     * then pointed at wideModel, so only the wide/slim pair is ever chosen later.
     */
    public MoveTutorNPCRenderer(class_5617.class_5618 ctx) {
        super(ctx, new MoveTutorNPCModel(ctx.method_32167(class_5602.field_27577), false), 0.5f);
        this.wideModel = new MoveTutorNPCModel(ctx.method_32167(class_5602.field_27577), false);
        this.slimModel = new MoveTutorNPCModel(ctx.method_32167(class_5602.field_27581), true);
        this.field_4737 = this.wideModel;
    }

    /**
     * Order matters here. Model choice and scaling come first, tracking writes angles onto the
     * entity next, and super.method_4054 runs last so it draws with the angles set on this call.
     */
    @Override
    public void method_4054(MoveTutorNPCEntity entity, float f, float g, class_4587 matrices, class_4597 provider, int light) {
        this.field_4737 = (entity.getNpcType() == NpcType.SLIM) ? this.slimModel : this.wideModel;

        float scale = entity.getNpcSize();
        matrices.method_22905(scale, scale, scale);

        // Any Throwable in tracking is swallowed, so a failure only skips turning and the draw
        // below still happens.
        try {
            if (entity.isLookAtPlayer()) {
                class_1937 world = entity.method_37908();
                if (world != null) {
                    long tick = world.method_8510();
                    // A new state seeds bodyYaw and lastTargetYaw from the entity's current
                    // method_36454() value, so the first offsets are measured from where it
                    // already faces. The map holds keys weakly, so this static map alone does not
                    // keep an entity alive.
                    FollowState st = FOLLOW.computeIfAbsent(entity, e -> {
                        FollowState s = new FollowState();
                        s.bodyYaw = e.method_36454();
                        s.lastTargetYaw = s.bodyYaw;
                        s.overSince = 0L;
                        s.bodyFollowing = false;
                        s.lastTick = -1L;
                        return s;
                    });

                    // method_4054 can be called more than once with the same tick value. Because
                    // lastTick is written only at the end of the guarded branches, the turning
                    // work applies at most once per tick value per entity.
                    boolean updateThisTick = (st.lastTick != tick);

                    // find nearest player within 5 blocks
                    double range = 5.0;
                    class_1657 closest = null;
                    // Results of method_5858 are compared with range*range (25), so they are
                    // treated as squared distance. The <= lets an entry exactly 5 away count, and
                    // on a tie the later entry wins.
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
                        double dx = closest.method_23317() - entity.method_23317();
                        double dz = closest.method_23321() - entity.method_23321();
                        double dy = closest.method_23320() - entity.method_23320();
                        // atan2 in degrees, shifted by -90. With dx=0 and dz=1 the result is 90 -
                        // 90 = 0, and with dx=1 and dz=0 it is 0 - 90 = -90.
                        float targetYaw = (float)(Math.atan2(dz, dx) * (180 / Math.PI)) - 90.0f;
                        double horiz = Math.sqrt(dx * dx + dz * dz);
                        // Negated, so a target above gives a negative value: dy=1 with horiz=1
                        // yields -45.
                        float targetPitch = (float)(-Math.atan2(dy, horiz) * (180 / Math.PI));

                        float headYaw = entity.method_5791();
                        // Taken from the stored state rather than the entity, so offsets are
                        // measured against the body value this code last wrote.
                        float bodyYaw = st.bodyYaw;

                        if (updateThisTick) {
                            // head step towards targetYaw
                            float headDeltaAll = class_3532.method_15393(targetYaw - headYaw);
                            // If method_15393 returns 20 the head moves 6; if it returns -4 the
                            // head moves the full -4.
                            float headDeltaStep = Math.max(-HEAD_STEP_TICK, Math.min(HEAD_STEP_TICK, headDeltaAll));
                            headYaw += headDeltaStep;

                            // minimal clamp each tick
                            float headOff = class_3532.method_15393(headYaw - bodyYaw);
                            if (headOff > MAX_HEAD_OFFSET) headYaw = bodyYaw + MAX_HEAD_OFFSET;
                            if (headOff < -MAX_HEAD_OFFSET) headYaw = bodyYaw - MAX_HEAD_OFFSET;

                            // apply head yaw to entity
                            entity.method_5847(headYaw);

                            // hysteresis stateful decision: start following only if offset above START_THRESHOLD for DWELL_TICKS,
                            // stop following only when offset below STOP_THRESHOLD
                            float offAbs = Math.abs(class_3532.method_15393(headYaw - bodyYaw));

                            // A zero overSince means no dwell is running. Example: an offset over
                            // 22 first seen at tick 100 sets overSince=100, and at tick 116 the
                            // gap reaches 16 and following begins. Offsets between 8 and 22 clear
                            // the timer but keep bodyFollowing as it was.
                            long now = tick;
                            if (offAbs > START_THRESHOLD) {
                                if (st.overSince == 0L) st.overSince = now;
                                if (now - st.overSince >= DWELL_TICKS) {
                                    st.bodyFollowing = true;
                                }
                            } else {
                                // reset dwell if below start threshold
                                st.overSince = 0L;
                                if (offAbs < STOP_THRESHOLD) {
                                    st.bodyFollowing = false;
                                }
                            }

                            // restart the dwell timer on large target changes
                            float targetChange = Math.abs(class_3532.method_15393(targetYaw - st.lastTargetYaw));
                            // This runs after the dwell check, so a target swing of more than 12
                            // between ticks sets overSince to now even if it was just cleared. The
                            // start branch only writes overSince when it is 0, so the restart
                            // holds.
                            if (targetChange > 12.0f) {
                                st.overSince = now;
                            }
                            st.lastTargetYaw = targetYaw;

                            if (st.bodyFollowing) {
                                // body follows with adaptive speed based on offset (smooth arc)
                                float bodyDeltaAll = class_3532.method_15393(headYaw - bodyYaw);
                                // The step grows with the offset. For offAbs 45, t is 0.5 and
                                // stepScale is 4.05 + 0.5 * 5.4 = 6.75, which caps this tick's
                                // body turn.
                                float t = Math.min(1.0f, offAbs / 90.0f);
                                float stepScale = BODY_STEP_MIN_T + t * (BODY_STEP_MAX_T - BODY_STEP_MIN_T);
                                float bodyDeltaStep = Math.max(-stepScale, Math.min(stepScale, bodyDeltaAll));

                                bodyYaw += bodyDeltaStep;
                                st.bodyYaw = bodyYaw;

                                // apply to entity so model uses it (smoothly)
                                entity.method_36456(bodyYaw);
                                // Only the second setter is guarded, so a Throwable from it is
                                // dropped while the method_36456 write stands.
                                try { entity.method_5636(bodyYaw); } catch (Throwable ignored) {}
                            }

                            // pitch smoothing (slower)
                            float pitch = entity.method_36455();
                            float pitchDelta = targetPitch - pitch;
                            // Pitch moves at most 2.4 * 0.4 = 0.96 per tick. From 0 toward -45 the
                            // delta clamps to -2.4 and the new pitch is -0.96; the result is then
                            // held within ±28.
                            pitchDelta = Math.max(-PITCH_CLAMP_T, Math.min(PITCH_CLAMP_T, pitchDelta));
                            pitch += pitchDelta * 0.4f;
                            if (pitch > 28f) pitch = 28f;
                            if (pitch < -28f) pitch = -28f;
                            entity.method_36457(pitch);

                            // finish tick for this entity
                            st.lastTick = tick;
                        }
                    } else {
                        // no player nearby: dissolve head offset smoothly per tick
                        if (updateThisTick) {
                            // With nobody in range, the head eases back toward the stored body
                            // value by at most 0.35 per tick. For head 10 and body 0, the
                            // difference clamps to -1 and the head becomes 9.65. st.bodyYaw is not
                            // touched.
                            float headYaw = entity.method_5791();
                            float bodyYaw = st.bodyYaw;
                            float backDelta = class_3532.method_15393(bodyYaw - headYaw);
                            float step = Math.max(-1.0f, Math.min(1.0f, backDelta));
                            headYaw += step * 0.35f;
                            entity.method_5847(headYaw);

                            // reset follow state
                            st.overSince = 0L;
                            // After this reset, the body must again dwell 16 ticks above the start
                            // threshold once someone is back in range.
                            st.bodyFollowing = false;
                            st.lastTick = tick;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
            // fallback do nothing
        }

        // Reached whether tracking ran, was skipped or threw.
        super.method_4054(entity, f, g, matrices, provider, light);
    }

    /**
     * True only when the superclass check passes and npc is the same object as
     * this.field_4676.field_4678, compared by reference.
     */
    @Override
    protected boolean method_4055(MoveTutorNPCEntity npc) {
        return super.method_4055(npc)
                && (npc == this.field_4676.field_4678);
    }

    /**
     * A skin whose method_12836() is "minecraft" is returned unchanged. Any other skin is resolved
     * by passing its method_12832() to BattleNPCTextureManager.getOrLoadSkin.
     */
    @Override
    public class_2960 method_3931(MoveTutorNPCEntity entity) {
        class_2960 skin = entity.getNpcSkin();
        if (skin.method_12836().equals("minecraft")) return skin;
        return BattleNPCTextureManager.getOrLoadSkin(skin.method_12832());
    }

    /**
     * Mutable tracking record per entity; its fields are read and written directly by method_4054.
     */
    @Environment(EnvType.CLIENT)
    private static final class FollowState {
        float bodyYaw;
        float lastTargetYaw;
        /**
         * Tick at which the current dwell began, or 0 when none is running.
         */
        long overSince;
        boolean bodyFollowing;
        /**
         * Starts at -1, so the first call with a non-negative tick counts as a new tick.
         */
        long lastTick = -1L;
    }
}
