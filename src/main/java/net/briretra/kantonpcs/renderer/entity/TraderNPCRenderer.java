/*
 * Draws TraderNPCEntity instances on the client with a per-type model and size, using the same
 * turning routine as the move-tutor renderer but its own static FOLLOW map, so trader and tutor
 * states never mix. When isLookAtPlayer() holds, the nearest entry of world.method_18456() within
 * 5 units, skipping those for which method_7325() is true, becomes the target. The head steps
 * toward that target each tick within 55 of a stored body yaw. The body joins after a 16-tick
 * dwell above 22 and stops below 8, and pitch eases within ±28. Without a target the head drifts
 * back and following is reset.
 */
package net.briretra.kantonpcs.renderer.entity;

import java.util.WeakHashMap;

import net.briretra.kantonpcs.entity.custom.TraderNPCEntity;
import net.briretra.kantonpcs.entity.custom.util.NpcType;
import net.briretra.kantonpcs.model.entity.TraderNPCModel;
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
public class TraderNPCRenderer extends class_922<TraderNPCEntity, TraderNPCModel> {
    private final TraderNPCModel wideModel;
    private final TraderNPCModel slimModel;

    /**
     * Static and weakly keyed, so all TraderNPCRenderer instances share one state per trader, and
     * the map alone does not keep a trader alive.
     */
    private static final WeakHashMap<TraderNPCEntity, FollowState> FOLLOW = new WeakHashMap<>();

    /**
     * Per-tick limits: the head step is 6, and the body step ranges between 4.05 and 9.45 by
     * offset.
     */
    private static final float HEAD_STEP_TICK = 6.0f;
    private static final float BODY_STEP_MIN_T = 4.05f;
    private static final float BODY_STEP_MAX_T = 9.45f;
    /**
     * Caps the raw pitch difference, which is then scaled by 0.4 in method_4054.
     */
    private static final float PITCH_CLAMP_T = 2.4f;

    private static final float MAX_HEAD_OFFSET = 55.0f;

    /**
     * Above 22 the dwell timer runs and below 8 following ends. Between the two, bodyFollowing
     * keeps its last value, which stops the body flipping around one threshold.
     */
    private static final float START_THRESHOLD = 22.0f;
    private static final float STOP_THRESHOLD = 8.0f;
    private static final long DWELL_TICKS = 16L;

    /**
     * Replaces the model handed to super right away, so method_4054 only ever chooses wideModel or
     * slimModel.
     */
    public TraderNPCRenderer(class_5617.class_5618 ctx) {
        super(ctx, new TraderNPCModel(ctx.method_32167(class_5602.field_27577), false), 0.5f);
        this.wideModel = new TraderNPCModel(ctx.method_32167(class_5602.field_27577), false);
        this.slimModel = new TraderNPCModel(ctx.method_32167(class_5602.field_27581), true);
        this.field_4737 = this.wideModel;
    }

    @Override
    public void method_4054(TraderNPCEntity entity, float f, float g, class_4587 matrices, class_4597 provider, int light) {
        // Reassigned on every call, so one renderer can draw slim and wide traders in turn.
        this.field_4737 = (entity.getNpcType() == NpcType.SLIM) ? this.slimModel : this.wideModel;

        float scale = entity.getNpcSize();
        matrices.method_22905(scale, scale, scale);

        // HEAD TRACKING (essencial para a pessoa NPC olhar para o jogador)
        try {
            // Tracking needs isLookAtPlayer() and a non-null world; otherwise the entity is drawn
            // with the angles it already has.
            if (entity.isLookAtPlayer()) {
                class_1937 world = entity.method_37908();
                if (world != null) {
                    long tick = world.method_8510();
                    FollowState st = FOLLOW.computeIfAbsent(entity, e -> {
                        FollowState s = new FollowState();
                        s.bodyYaw = e.method_36454();
                        s.lastTargetYaw = s.bodyYaw;
                        s.overSince = 0L;
                        s.bodyFollowing = false;
                        s.lastTick = -1L;
                        return s;
                    });

                    // lastTick is only written at the end of each guarded branch, so repeat calls
                    // with the same method_8510 value compute a target but change nothing.
                    boolean updateThisTick = (st.lastTick != tick);

                    double range = 5.0;
                    class_1657 closest = null;
                    double closestDistSq = range * range;
                    for (class_1657 p : world.method_18456()) {
                        if (p.method_7325()) continue;
                        double d = p.method_5858(entity);
                        // Compared against 25, the squared range. An entry exactly 5 away
                        // qualifies, and on a tie the later entry replaces the earlier.
                        if (d <= closestDistSq) {
                            closest = p;
                            closestDistSq = d;
                        }
                    }

                    if (closest != null) {
                        double dx = closest.method_23317() - entity.method_23317();
                        double dz = closest.method_23321() - entity.method_23321();
                        double dy = closest.method_23320() - entity.method_23320();
                        // For dx=-1 and dz=0, atan2 gives 180 and the result is 180 - 90 = 90. For
                        // dx=0 and dz=-1, it gives -90 - 90 = -180.
                        float targetYaw = (float)(Math.atan2(dz, dx) * (180 / Math.PI)) - 90.0f;
                        double horiz = Math.sqrt(dx * dx + dz * dz);
                        // dy=-1 with horiz=1 yields +45 for a target below; the later clamp keeps
                        // the applied pitch at or under 28.
                        float targetPitch = (float)(-Math.atan2(dy, horiz) * (180 / Math.PI));

                        float headYaw = entity.method_5791();
                        float bodyYaw = st.bodyYaw;

                        if (updateThisTick) {
                            float headDeltaAll = class_3532.method_15393(targetYaw - headYaw);
                            float headDeltaStep = Math.max(-HEAD_STEP_TICK, Math.min(HEAD_STEP_TICK, headDeltaAll));
                            headYaw += headDeltaStep;

                            float headOff = class_3532.method_15393(headYaw - bodyYaw);
                            // If method_15393 reports -60 for a head of -50 against a body of 10,
                            // the head is set to 10 - 55 = -45.
                            if (headOff > MAX_HEAD_OFFSET) headYaw = bodyYaw + MAX_HEAD_OFFSET;
                            if (headOff < -MAX_HEAD_OFFSET) headYaw = bodyYaw - MAX_HEAD_OFFSET;

                            entity.method_5847(headYaw);

                            float offAbs = Math.abs(class_3532.method_15393(headYaw - bodyYaw));

                            long now = tick;
                            // Example: the offset passes 22 at tick 40, so overSince becomes 40,
                            // and following starts at tick 56 if it stays above. Zero in overSince
                            // means no dwell is running.
                            if (offAbs > START_THRESHOLD) {
                                if (st.overSince == 0L) st.overSince = now;
                                if (now - st.overSince >= DWELL_TICKS) {
                                    st.bodyFollowing = true;
                                }
                            } else {
                                st.overSince = 0L;
                                if (offAbs < STOP_THRESHOLD) {
                                    st.bodyFollowing = false;
                                }
                            }

                            float targetChange = Math.abs(class_3532.method_15393(targetYaw - st.lastTargetYaw));
                            // A target jump of more than 12 since the last tick sets overSince to
                            // now, pushing any start of following at least 16 ticks past this
                            // tick.
                            if (targetChange > 12.0f) {
                                st.overSince = now;
                            }
                            st.lastTargetYaw = targetYaw;

                            if (st.bodyFollowing) {
                                float bodyDeltaAll = class_3532.method_15393(headYaw - bodyYaw);
                                // While already following at offAbs 18, t is 0.2 and stepScale is
                                // 4.05 + 0.2 * 5.4 = 5.13.
                                float t = Math.min(1.0f, offAbs / 90.0f);
                                float stepScale = BODY_STEP_MIN_T + t * (BODY_STEP_MAX_T - BODY_STEP_MIN_T);
                                float bodyDeltaStep = Math.max(-stepScale, Math.min(stepScale, bodyDeltaAll));

                                bodyYaw += bodyDeltaStep;
                                st.bodyYaw = bodyYaw;
                                entity.method_36456(bodyYaw);
                                try { entity.method_5636(bodyYaw); } catch (Throwable ignored) {}
                            }

                            float pitch = entity.method_36455();
                            float pitchDelta = targetPitch - pitch;
                            pitchDelta = Math.max(-PITCH_CLAMP_T, Math.min(PITCH_CLAMP_T, pitchDelta));
                            // Example: pitch 27.5 with target 45 gives a delta clamped to 2.4, so
                            // pitch becomes 28.46 and is then capped at 28.
                            pitch += pitchDelta * 0.4f;
                            if (pitch > 28f) pitch = 28f;
                            if (pitch < -28f) pitch = -28f;
                            entity.method_36457(pitch);

                            st.lastTick = tick;
                        }
                    } else {
                        if (updateThisTick) {
                            float headYaw = entity.method_5791();
                            float bodyYaw = st.bodyYaw;
                            float backDelta = class_3532.method_15393(bodyYaw - headYaw);
                            // The head returns toward st.bodyYaw by at most 0.35 per tick; a head
                            // 0.5 away moves 0.5 * 0.35 = 0.175.
                            float step = Math.max(-1.0f, Math.min(1.0f, backDelta));
                            headYaw += step * 0.35f;
                            entity.method_5847(headYaw);

                            st.overSince = 0L;
                            // Once the target is lost, following must earn a fresh dwell before
                            // the body turns again.
                            st.bodyFollowing = false;
                            st.lastTick = tick;
                        }
                    }
                }
            }
        } catch (Throwable ignored) { }

        // Drawn in every case, after any tracking.
        super.method_4054(entity, f, g, matrices, provider, light);
    }

    @Override
    protected boolean method_4055(TraderNPCEntity npc) {
        // Passes only when the superclass agrees and npc is the exact object in
        // this.field_4676.field_4678.
        return super.method_4055(npc) && (npc == this.field_4676.field_4678);
    }

    @Override
    public class_2960 method_3931(TraderNPCEntity entity) {
        class_2960 skin = entity.getNpcSkin();
        // A "minecraft" method_12836() skin passes straight through; others are fetched by their
        // method_12832() value from BattleNPCTextureManager.
        if (skin.method_12836().equals("minecraft")) return skin;
        return BattleNPCTextureManager.getOrLoadSkin(skin.method_12832());
    }

    /**
     * Holds one trader's remembered body value, last target, dwell start and follow flag, all
     * mutated in method_4054.
     */
    @Environment(EnvType.CLIENT)
    private static final class FollowState {
        float bodyYaw;
        float lastTargetYaw;
        /**
         * Zero marks no dwell in progress.
         */
        long overSince;
        boolean bodyFollowing;
        long lastTick = -1L;
    }
}
