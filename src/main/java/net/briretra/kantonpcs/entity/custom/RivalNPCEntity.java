/*
 * Server-side logic for a rival trainer NPC that spots players, optionally walks up to them, shows
 * a start dialog and then starts a Cobblemon battle using a team chosen from the player's starter.
 * The update method method_5773 runs in phases on each call: spawn facing, the fishing-hook guard,
 * home arrival, the dialog-lock freeze, the battle watch, chase progress and idle recovery.
 * DetectAndChasePlayerGoal decides when an engagement begins, and it shares the chase fields
 * (chasingPlayer, targetPlayer, chaseExpireTick and related fields) with the update loop. Several
 * per-player UUID maps hold the dialog locks, which stop movement until tryStartBattleAfterDialog,
 * a timeout or an abort clears them. Wins, rematch unlock times and the seek settings are saved to
 * NBT beside BattleNPCConfig, and onBattleResult and onBattleEnd close each battle and send the
 * NPC home.
 */
package net.briretra.kantonpcs.entity.custom;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.briretra.kantonpcs.KantoNpcs;
import net.briretra.kantonpcs.dialog.DialogRepository;
import net.briretra.kantonpcs.dialog.PlayerLanguageStorage;
import net.briretra.kantonpcs.dialog.ResolvedDialogSegments;
import net.briretra.kantonpcs.entity.custom.util.BattleNPCConfig;
import net.briretra.kantonpcs.entity.custom.util.BattleType;
import net.briretra.kantonpcs.entity.custom.util.NpcType;
import net.briretra.kantonpcs.events.NPCPresetUseEntityHandler;
import net.briretra.kantonpcs.events.RemoveNpcUseEntityHandler;
import net.briretra.kantonpcs.network.packet.custom.ApplyNpcDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.CloseFreezeOverlayS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenBattleDialogScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenFreezeOverlayS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncNpcHomeYawS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncNpcSittingPoseS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncNpcSizeS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncPlayerMoneyS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncRivalNPCDataS2CPacket;
import net.briretra.kantonpcs.util.BattleUtils;
import net.briretra.kantonpcs.util.IFrozenPlayer;
import net.briretra.kantonpcs.util.KPermissions;
import net.briretra.kantonpcs.util.NpcBattleDistanceForfeitGuard;
import net.briretra.kantonpcs.util.NpcBattleSummonGuards;
import net.briretra.kantonpcs.util.NpcCaptureGuards;
import net.briretra.kantonpcs.util.NpcDialogBattleProtection;
import net.briretra.kantonpcs.util.NpcPokemonProperties;
import net.briretra.kantonpcs.util.PlayerMoneyManager;
import net.briretra.kantonpcs.util.PokemonPartyUtils;
import net.briretra.kantonpcs.util.RegistryManagerUtil;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.class_11;
import net.minecraft.class_124;
import net.minecraft.class_1266;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1315;
import net.minecraft.class_1352;
import net.minecraft.class_1536;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4050;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5425;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.class_8111;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public class RivalNPCEntity extends class_1314 {
    /**
     * Holds true for a player once a start dialog has been sent to them. While true,
     * canSendStartDialog refuses that player, and the entry counts as a dialog lock in
     * hasProtectedDialogLock until clearPlayerDialogLock removes it.
     */
    private final Map<UUID, Boolean> startDialogActive = new HashMap<>();

    /**
     * The reward text as the editor typed it, trimmed. It may include bracketed data or a
     * comma-separated list. It is saved as RewardItemRaw and is preferred over the config's
     * normalised id when the reward is given.
     */
    private String rewardItemRaw = "";

    /**
     * Wall-clock milliseconds, compared with System.currentTimeMillis through nextEngageAtMs.
     * 16000 blocks any new engagement for 16 seconds.
     */
    private static final long ENGAGE_COOLDOWN_MS = 16000L;

    /**
     * Counted in world ticks. 200 is both the longest a start-dialog lock stays valid and the
     * window a chase gets once its target is lost.
     */
    private static final long START_DIALOG_TIMEOUT_TICKS = 200L;
    /**
     * A lock whose player is missing or too far away still counts as valid for 40 ticks after that
     * is first noticed.
     */
    private static final long START_DIALOG_INVALID_GRACE_TICKS = 40L;
    /**
     * 36 is 6 blocks squared, the furthest a locked player may stand before the grace period
     * starts.
     */
    private static final double START_DIALOG_MAX_DISTANCE_SQ = 36.0;

    /**
     * 1024 is 32 blocks squared. A battle opponent beyond this distance is made to forfeit.
     */
    private static final double TRAINER_BATTLE_FORFEIT_DISTANCE_SQ = 1024.0;

    /**
     * 2.25 is 1.5 blocks squared. It is used only through KANTONPCS_HOME_RECOVER_SQ.
     */
    private static final double SEEK_ARRIVAL_DIST_SQ = 2.25;
    /**
     * 0.7225 is 0.85 blocks squared, the distance to the seek stop point at which a chase counts
     * as arrived.
     */
    private static final double SEEK_STOP_ARRIVAL_DIST_SQ = 0.7225;

    /**
     * Holds every persisted setting except the fields this class keeps itself (winners, rematch
     * times, seekRange, rewardItemRaw).
     */
    private final BattleNPCConfig config;

    /**
     * chasingPlayer and targetPlayer are written by both the goal and method_5773. Every path that
     * ends a chase clears them together.
     */
    private boolean chasingPlayer = false;
    private boolean returningHome = false;
    private class_3222 targetPlayer = null;
    /**
     * Set when a seeking chase starts. The goal sends the start dialog on arrival only while this
     * flag is still set.
     */
    private boolean awaitingStartAtArrival = false;
    /**
     * Set 8 seconds ahead by setReturningHome(false). Until then the goal will not start a new
     * engagement, which gives the NPC time to settle at home.
     */
    private long homeSettleUntilMs = 0L;

    /**
     * Players who have beaten this NPC. hasPlayerWon filters the set through rematch expiry and
     * the reward-reset setting.
     */
    private final Set<UUID> winners = new HashSet<>();
    /**
     * Wall-clock unlock time in milliseconds for each winner. When it passes, the player leaves
     * winners and may be challenged again.
     */
    private final Map<UUID, Long> rematchCooldowns = new HashMap<>();

    private final Set<UUID> battledPlayers = new HashSet<>();
    /**
     * Set by queueBattleStartAfterDialog. tryStartBattleAfterDialog acts only for players that
     * have an entry here.
     */
    private final Map<UUID, Boolean> pendingDialogCompletion = new HashMap<>();
    /**
     * World tick of the last start dialog for each player. canSendStartDialog uses it for a
     * 40-tick resend gap, and isDialogLockStillValid uses it for the 200-tick timeout.
     */
    private final Map<UUID, Long> lastStartDialogAtTick = new HashMap<>();
    /**
     * World tick at which each player's lock first failed its presence or distance check. It is
     * removed again as soon as the check passes.
     */
    private final Map<UUID, Long> dialogInvalidSinceTick = new HashMap<>();

    /**
     * Engagement cooldown as an absolute wall-clock time. Some paths overwrite it and others take
     * the later of old and new, so the order of calls matters.
     */
    private long nextEngageAtMs = 0L;
    private boolean inBattle = false;
    /**
     * Makes sure a distance forfeit is attempted at most once per battle. startBattle and
     * onBattleEnd reset it.
     */
    private boolean distanceForfeitTriggered = false;
    /**
     * Set by onBattleEnd so that the next setReturningHome(false) adds a post-battle engagement
     * cooldown and then clears the flag.
     */
    private boolean postBattleReturnCooldownPending = false;

    @Nullable
    private class_243 lastStablePos = null;
    private boolean blockRodVelocityThisTick = false;
    /**
     * World tick until which the hook guard stays active. A touching hook sets it 3 ticks ahead.
     */
    private long rodGuardUntilTick = 0;

    /**
     * Keeps the spawn facing re-applied until field_6012 reaches 3, because the first ticks after
     * spawning can rotate the entity.
     */
    private boolean spawnYawPending = false;
    private float spawnSnappedYaw = 0f;

    /**
     * Kept outside config and saved under its own SeekRange key. It is at least 1 after
     * setSeekRange.
     */
    private int seekRange = 8;

    @Nullable
    private UUID currentOpponentUuid = null;

    /**
     * Counts down between opponent checks. After a check it is reset to 20, so the check runs once
     * every 21 calls, and the first one comes right after startBattle sets it to 0.
     */
    private int battleWatchCooldownTicks = 0;

    /**
     * 0 means that no expiry is armed. Otherwise it is the world tick at which the chase gives up
     * and the NPC goes home.
     */
    private long chaseExpireTick = 0L;
    @Nullable
    private class_243 lastKnownTargetPos = null;
    private boolean chasingToLastKnown = false;
    /**
     * ensureMovingTo adds 5 for each failed path attempt and takes 1 away for each call spent
     * moving. Above 40 it forces a new path.
     */
    private int chaseNoProgressTicks = 0;

    /**
     * Counts the consecutive calls in which navigation was idle. At 220 idle calls away from home
     * the NPC walks back.
     */
    private int idleRecoveryTicks = 0;
    /**
     * Uses the same 1.5-block radius as SEEK_ARRIVAL_DIST_SQ, so the NPC drifting less than 1.5
     * blocks from home never triggers recovery.
     */
    private static final double KANTONPCS_HOME_RECOVER_SQ = SEEK_ARRIVAL_DIST_SQ;

    /**
     * Only the config is created here. The home position and facing are set in method_5943 at
     * spawn or loaded later in method_5749.
     */
    public RivalNPCEntity(class_1299<? extends class_1314> entityType, class_1937 world) {
        super(entityType, world);
        this.config = new BattleNPCConfig();
    }

    public static class_5132.class_5133 createBattleNPCAttributes() {
        return class_1314.method_26828()
                .method_26868(class_5134.field_23716, 20.0) // Saúde máxima (20.0).
                .method_26868(class_5134.field_23719, 0.25) // Velocidade de movimento padrão (0.25).
                .method_26868(class_5134.field_23721, 1.0); // Dano de ataque (1.0).
    }

    /**
     * The gender is picked in the order MALE, FEMALE, GENDERLESS from whatever the species allows.
     * For example, a female-only species gives FEMALE. A null set or any exception thrown by the
     * lookup falls back to MALE.
     */
    private static Gender defaultGenderFor(Species species) {
        try {
            Set<Gender> allowed = species.getPossibleGenders();
            if (allowed != null) {
                if (allowed.contains(Gender.MALE)) return Gender.MALE;
                if (allowed.contains(Gender.FEMALE)) return Gender.FEMALE;
                if (allowed.contains(Gender.GENDERLESS)) return Gender.GENDERLESS;
            }
        } catch (Throwable ignored) {
        }
        return Gender.MALE;
    }

    /**
     * Builds a healed, non-shiny level 10 Charmander. If the species cannot be found, it logs a
     * warning and returns a bare Pokemon with nothing set.
     */
    public Pokemon generateDefaultPokemon() {
        PokemonSpecies species = PokemonSpecies.INSTANCE;
        Species charmanderSpecies = PokemonSpecies.INSTANCE.getByName("charmander");

        if (charmanderSpecies == null) {
            KantoNpcs.LOGGER.warn("Default Pokémon species not found!");
            return new Pokemon();
        }

        Pokemon pokemon = new Pokemon();
        pokemon.setSpecies(charmanderSpecies);
        pokemon.setLevel(10);
        pokemon.setShiny(false);
        pokemon.setGender(defaultGenderFor(charmanderSpecies));
        pokemon.heal();
        return pokemon;
    }

    /**
     * Returns true for every damage source except the two keys field_42347 and field_44869. This
     * matches method_5643 below, which passes only those same two keys on to super.
     */
    @Override
    public boolean method_5679(class_1282 source) {
        return !source.method_49708(class_8111.field_42347) && !source.method_49708(class_8111.field_44869);
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Any other source returns false without calling super, so it has no effect at all.
        return source.method_49708(class_8111.field_42347) || source.method_49708(class_8111.field_44869)
                ? super.method_5643(source, amount) : false;
    }

    @Override
    public void method_6005(double strength, double x, double z) {
    }

    @Override
    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 damageSource) {
        // Always false, whatever the distance, multiplier or source.
        return false;
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    public boolean method_5931() {
        return false;
    }

    @Override
    public void method_5762(double x, double y, double z) {
    }

    public boolean method_5675() {
        return false;
    }

    @Override
    protected void method_5959() {
        // This is the only goal registered. Every engagement begins in
        // DetectAndChasePlayerGoal.method_6264.
        this.field_6201.method_6277(1, new DetectAndChasePlayerGoal(this));
    }

    @Nullable
    @Override
    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 spawnReason, @Nullable class_1315 entityData) {
        float faceYaw;
        // If method_5752() already holds kantonpcs_init_facing, the current yaw is kept. Otherwise
        // the NPC turns to the nearest class_3222 in the world, or keeps its yaw when no player is
        // present.
        if (this.method_5752().contains("kantonpcs_init_facing")) {
            faceYaw = class_3532.method_15393(this.method_36454());
        } else {
            class_3222 nearest = null;
            double bestDistSq = Double.MAX_VALUE;
            for (class_1657 candidate : world.method_18456()) {
                if (candidate instanceof class_3222 player) {
                    double distSq = player.method_5858(this);
                    if (distSq < bestDistSq) {
                        bestDistSq = distSq;
                        nearest = player;
                    }
                }
            }
            if (nearest != null) {
                class_243 npcPos = this.method_19538();
                class_243 playerPos = nearest.method_19538();
                double dx = playerPos.field_1352 - npcPos.field_1352;
                double dz = playerPos.field_1350 - npcPos.field_1350;
                // The yaw is atan2(dz, dx) in degrees minus 90, then wrapped. For example, a
                // player due +z (dx=0, dz=5) gives 90-90 = 0, and a player due +x gives 0-90 =
                // -90.
                faceYaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
                faceYaw = class_3532.method_15393(faceYaw);
            } else {
                faceYaw = class_3532.method_15393(this.method_36454());
            }
        }
        // The same yaw goes to every rotation setter and to method_5808, so body, head and stored
        // position agree. It is also kept in spawnSnappedYaw so that method_5773 can re-apply it.
        this.method_36456(faceYaw);
        this.method_5847(faceYaw);
        this.method_5636(faceYaw);
        this.method_5808(this.method_23317(), this.method_23318(), this.method_23321(), faceYaw, this.method_36455());
        this.spawnSnappedYaw = faceYaw;
        this.spawnYawPending = true;

        // The spawn block and facing become the home that returnHome, teleportHomeSafe and
        // enforceIdleFacing go back to. setHomeYaw also syncs the yaw to tracking players.
        this.config.setHomePos(this.method_24515());
        this.setHomeYaw(faceYaw);

        this.method_5665(class_2561.method_43470(this.config.getNpcName()));
        this.method_5971();
        // Seeds the hook guard so it has a point to hold from the very first update.
        this.lastStablePos = this.method_19538();
        return super.method_5943(world, difficulty, spawnReason, entityData);
    }

    private boolean isOnCooldown() {
        // Uses wall-clock time, not world ticks, so the cooldown keeps running while the world is
        // paused or not ticking.
        return System.currentTimeMillis() < this.nextEngageAtMs;
    }

    public boolean isInBattle() {
        return this.inBattle;
    }

    public boolean isChasing() {
        return this.chasingPlayer;
    }

    @Nullable
    public UUID getCurrentOpponentUuid() {
        return this.currentOpponentUuid;
    }

    @Override
    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        // When field_9236 is set, it returns field_5811 straight away, so all handling below runs
        // only on the other side, where packets can be sent.
        if (this.method_37908().field_9236) {
            return class_1269.field_5811;
        }
        // The preset and admin-tool handlers go first. Each returns field_5811 when it does
        // nothing, and any other result ends the interaction here.
        class_1269 presetResult = NPCPresetUseEntityHandler.tryCapturePreset(player, hand, this);
        if (presetResult != class_1269.field_5811) {
            return presetResult;
        }
        class_1269 deleteResult = RemoveNpcUseEntityHandler.tryDeleteWithAdminTool(player, hand, this);
        if (deleteResult != class_1269.field_5811) {
            return deleteResult;
        }

        // Checked before the edit sync, so a sneaking editor holding class_1802.field_8077 in the
        // main hand removes the NPC instead of opening the editor. This branch accepts either
        // hand.
        if (player instanceof class_3222 serverPlayer
                && KPermissions.canEditNpcs(serverPlayer)
                && player.method_5715()
                && player.method_6047().method_31574(class_1802.field_8077)) {
            this.method_31472();
            player.method_7353(class_2561.method_43470("Battle NPC deleted."), false);
            return class_1269.field_5812;
        } else {
            // Only the main hand (field_5808) opens the editor, because the off-hand call would
            // otherwise send the same NBT a second time.
            if (hand == class_1268.field_5808
                    && player instanceof class_3222 serverPlayer
                    && KPermissions.canEditNpcs(serverPlayer)
                    && player.method_5715()) {
                class_2487 nbt = new class_2487();
                // The full NBT from method_5652, including winners and rematch times, is what the
                // editor receives.
                this.method_5652(nbt);
                SyncRivalNPCDataS2CPacket.send(serverPlayer, this.method_5667(), nbt);

                return class_1269.field_5812;
            } else {
                // Only a player who has already won gets a reply: the post dialog, plus an
                // unfreeze and overlay close in case a chase had frozen them. All other cases
                // still return field_5812 without doing anything.
                if (!player.method_7337() && !player.method_5715() && player instanceof class_3222 serverPlayer
                        && this.hasPlayerWon(serverPlayer.method_5667())) {
                    String dialog = this.resolvePostDialog(serverPlayer);
                    NpcDialogBattleProtection.open(serverPlayer);

                    OpenBattleDialogScreenS2CPacket.send(serverPlayer, this.method_5667(), dialog);
                    if (serverPlayer instanceof IFrozenPlayer frozenPlayer) {
                        frozenPlayer.setFrozen(false);
                    }
                    CloseFreezeOverlayS2CPacket.send(serverPlayer);
                }

                return class_1269.field_5812;
            }
        }
    }

    @Override
    public void method_5773() {
        // Re-applies the spawn facing on every call until field_6012 reaches 3, which overrides
        // any turn made during the first ticks.
        if (!this.method_37908().field_9236 && this.spawnYawPending) {
            this.method_36456(this.spawnSnappedYaw);
            this.method_5847(this.spawnSnappedYaw);
            this.method_5636(this.spawnSnappedYaw);
            this.method_5808(this.method_23317(), this.method_23318(), this.method_23321(), this.spawnSnappedYaw, this.method_36455());
            if (this.field_6012 >= 3) {
                this.spawnYawPending = false;
            }
        }

        // Cleared at the start of each call and set again only when the hook guard acts in this
        // call.
        this.blockRodVelocityThisTick = false;

        // While the guard is active, velocity is zeroed and the NPC is moved back to lastStablePos
        // before super runs. The hook checks after super then hold it there again.
        if (this.isRodGuardActive() && this.lastStablePos != null) {
            super.method_18799(class_243.field_1353);
            this.method_5808(lastStablePos.field_1352, lastStablePos.field_1351, lastStablePos.field_1350, this.method_36454(), this.method_36455());
            this.field_6017 = 0f;
            this.blockRodVelocityThisTick = true;
        }

        // Hooks are checked both before and after super, so a hook that touches the NPC during
        // super is still caught in this same call.
        boolean hookBefore = this.handleFishingHooksAroundThis();

        class_243 posBefore = this.method_19538();

        super.method_5773();

        // Once every 20 ticks of field_6012, expired rematch locks and stale dialog locks are
        // pruned. This is cheaper than checking them on every call.
        if (!this.method_37908().field_9236 && this.field_6012 % 20 == 0) {
            cleanupExpiredRematches();
            cleanupStaleDialogLocks();
        }

        if (this.method_60953()) {
            this.method_5932(true, true);
        }

        boolean hookAfter = this.handleFishingHooksAroundThis();
        boolean hadHook = hookBefore || hookAfter;

        // If lastStablePos is still null, the position from before super is used, so the snap
        // always has a target.
        if (hadHook || this.isRodGuardActive()) {
            this.blockRodVelocityThisTick = true;
            if (this.lastStablePos == null) {
                this.lastStablePos = posBefore;
            }
            this.method_18799(class_243.field_1353);
            this.method_5808(lastStablePos.field_1352, lastStablePos.field_1351, lastStablePos.field_1350, this.method_36454(), this.method_36455());
            this.field_6017 = 0f;
        } else {
            // With no hook and no active guard, the current position becomes the new anchor for
            // the next guard.
            this.lastStablePos = this.method_19538();
        }

        class_243 home = this.getHomePosVec();
        if (this.isReturningHome() && home != null) {
            double distanceSq = this.method_5707(home);
            // It counts as arrived when navigation is idle (method_6357) or the NPC is within
            // about 0.32 blocks (0.1 squared). A path that stops short therefore still ends with
            // the NPC snapped exactly to home.
            if (this.method_5942().method_6357() || distanceSq < 0.1D) {
                this.method_5942().method_6340();
                this.method_18799(class_243.field_1353);
                try {
                    // Points the move control at the current coordinates with speed 0 so that no
                    // leftover target drags the NPC on. Any failure here is ignored.
                    this.method_5962().method_6239(this.method_23317(), this.method_23318(), this.method_23321(), 0.0D);
                } catch (Throwable ignored) {
                }
                // When position lock is on and an anchor exists, the anchor replaces the home
                // vector as the resting point. In both cases the home yaw is applied.
                if (this.isLockPos() && this.hasLockAnchor()) {
                    class_243 anchor = this.getLockAnchor();
                    this.method_5808(anchor.field_1352, anchor.field_1351, anchor.field_1350, this.getHomeYaw(), this.method_36455());
                    float hy = this.getHomeYaw();
                    this.method_36456(hy);
                    this.method_5847(hy);
                    this.method_5636(hy);
                } else {
                    this.method_5808(home.field_1352, home.field_1351, home.field_1350, this.getHomeYaw(), this.method_36455());
                    float hy = this.getHomeYaw();
                    this.method_36456(hy);
                    this.method_5847(hy);
                    this.method_5636(hy);
                }
                // setReturningHome(false) also starts the 8-second settle window and applies any
                // pending post-battle cooldown.
                this.setReturningHome(false);
                this.lastStablePos = this.method_19538();
                this.homeSettleUntilMs = 0L;
            }
        }

        if (!this.method_37908().field_9236) {
            // Any valid dialog lock, for any player, freezes movement on every call. Facing is
            // then forced back to the home yaw whenever the NPC is idle.
            if (this.hasProtectedDialogLock()) {
                stopMovementForDialogLock();
            }
            enforceIdleFacing();
        }

        if (!this.method_37908().field_9236 && this.inBattle) {
            if (this.battleWatchCooldownTicks > 0) {
                this.battleWatchCooldownTicks--;
            } else {
                // Opponent checks are throttled to one in 21 calls. A missing opponent UUID also
                // ends the battle.
                this.battleWatchCooldownTicks = 20;

                UUID oppId = this.currentOpponentUuid;
                if (oppId == null) {
                    cleanupNpcBattleSummons();
                    onBattleEnd();
                } else {
                    class_3218 serverWorld = (class_3218) this.method_37908();
                    class_3222 opponent = serverWorld.method_8503().method_3760().method_14602(oppId);
                    if (opponent == null || !isPlayerInBattle(opponent)) {
                        // Opponent gone or no longer in a battle: close the NPC side of it.
                        cleanupNpcBattleSummons();
                        onBattleEnd();
                    } else if (!this.distanceForfeitTriggered && shouldForceDistanceForfeit(opponent)) {
                        this.distanceForfeitTriggered = true;

                        boolean forced = BattleUtils.forcePlayerForfeit(opponent, this.method_5476().getString());
                        if (!forced) {
                            cleanupNpcBattleSummons();
                            onBattleEnd();
                        }
                    }
                }
            }
        }

        if (!this.method_37908().field_9236 && this.chasingPlayer) {
            long now = this.method_37908().method_8510();

            // A target that is gone without a last-known fallback arms a 200-tick expiry, unless
            // one is already armed.
            if ((this.targetPlayer == null || !this.targetPlayer.method_5805()) && !this.chasingToLastKnown && this.chaseExpireTick == 0L) {
                this.chaseExpireTick = now + START_DIALOG_TIMEOUT_TICKS;
            }
            boolean expired = (this.chaseExpireTick > 0L && now >= this.chaseExpireTick);
            if (this.targetPlayer != null && this.targetPlayer.method_5805()) {
                this.lastKnownTargetPos = this.targetPlayer.method_19538();
            }

            if (expired) {
                this.cancelChaseAndReturnHome();
            } else if (this.targetPlayer != null && this.targetPlayer.method_5805()) {
                double range = Math.max(1.0, this.getSeekRange());
                double rangeSq = range * range;
                // Arrival is measured against the free block next to the player, not the player's
                // own position.
                class_243 seekStop = this.computeSeekStopPos(this.targetPlayer);
                double distSq = this.method_5707(seekStop);
                boolean arrived = distSq <= SEEK_STOP_ARRIVAL_DIST_SQ;

                // If the NPC arrives while on cooldown, it falls into the else branch.
                // ensureMovingTo does nothing within 1 block, so the NPC waits beside the player
                // until the cooldown ends.
                if (arrived && !this.isOnCooldown()) {
                    if (this.canSendStartDialog(this.targetPlayer)) {
                        String dialog = this.resolveStartDialog(this.targetPlayer);

                        this.queueBattleStartAfterDialog(this.targetPlayer);
                        OpenBattleDialogScreenS2CPacket.send(this.targetPlayer, this.method_5667(), dialog);
                        this.markStartDialogSent(this.targetPlayer);
                        this.awaitingStartAtArrival = false;
                    }
                    // The chase ends on arrival even when canSendStartDialog refused, for example
                    // within 40 ticks of a previous dialog.
                    this.chasingPlayer = false;
                    this.targetPlayer = null;
                } else {
                    this.ensureMovingTo(this.computeSeekStopPos(this.targetPlayer));
                }
            } else if (this.chasingToLastKnown && this.lastKnownTargetPos != null) {
                double d = this.method_5707(this.lastKnownTargetPos);
                // Once within 1 block (squared distance 1.0) of the last known position, the NPC
                // gives up and goes home.
                if (d <= 1.0) {
                    this.cancelChaseAndReturnHome();
                } else {
                    this.ensureMovingTo(this.lastKnownTargetPos);
                }
            } else {
                this.cancelChaseAndReturnHome();
            }
        }

        if (!this.method_37908().field_9236) {
            // Any call with active navigation resets the idle counter, so recovery needs 220 idle
            // calls in a row.
            boolean navigating = !this.method_5942().method_6357();
            if (navigating) {
                this.idleRecoveryTicks = 0;
            } else {
                this.idleRecoveryTicks++;
            }

            boolean noAlvo = (this.targetPlayer == null || !this.targetPlayer.method_5805());
            boolean notChasingAnything = (!this.chasingPlayer && !this.chasingToLastKnown);
            boolean notReturning = !this.returningHome;
            boolean notBattling = !this.inBattle;

            if (notBattling && notReturning && noAlvo && notChasingAnything && !this.hasProtectedDialogLock()) {
                class_243 hp = this.getHomePosVec();
                if (hp != null) {
                    double distSq = this.method_5707(hp);
                    // Example: an idle NPC 2 blocks from home has a squared distance of 4, which
                    // is above 2.25. After 220 idle calls it walks home.
                    if (distSq > KANTONPCS_HOME_RECOVER_SQ && this.idleRecoveryTicks >= 220) {
                        this.returnHome();
                        this.idleRecoveryTicks = 0;
                    }
                }
            }
        }
    }

    /**
     * Paths to dest only when it is more than 1 block away and navigation is idle. A failed path
     * adds 5 to the no-progress count. Example: nine failures in a row reach 45, which is above
     * 40, so when dest is more than 3 blocks away a new path is forced even while moving.
     */
    private void ensureMovingTo(class_243 dest) {
        if (dest == null) return;
        double distSq = this.method_5707(dest);
        boolean far = distSq > 1.0;

        if (far && this.method_5942().method_6357()) {
            class_11 path = this.method_5942().method_6352(dest.field_1352, dest.field_1351, dest.field_1350, 0);
            if (path != null) {
                this.method_5942().method_6334(path, 1.0D);
                this.chaseNoProgressTicks = 0;
            } else {
                this.chaseNoProgressTicks += 5;
            }
        } else if (far) {
            this.chaseNoProgressTicks = Math.max(0, this.chaseNoProgressTicks - 1);
        } else {
            this.chaseNoProgressTicks = 0;
        }

        if (this.chaseNoProgressTicks > 40 && distSq > 9.0) {
            class_11 path = this.method_5942().method_6352(dest.field_1352, dest.field_1351, dest.field_1350, 0);
            if (path != null) {
                this.method_5942().method_6334(path, 1.0D);
                this.chaseNoProgressTicks = 0;
            }
        }
    }

    /**
     * Picks the block next to the player on the NPC's side, along the axis with the larger gap.
     * Example: NPC at (10,64,3) and player at (5,64,4) give dx=5 and dz=-1, so the preferred block
     * is (6,64,4). The four side blocks are tried next, and the player's own position is the
     * fallback.
     */
    private class_243 computeSeekStopPos(class_3222 player) {
        if (player == null || this.method_37908() == null) {
            return player != null ? player.method_19538() : this.method_19538();
        }

        class_2338 playerPos = player.method_24515();
        class_2338 npcPos = this.method_24515();

        int dx = npcPos.method_10263() - playerPos.method_10263();
        int dz = npcPos.method_10260() - playerPos.method_10260();

        int ox = 0;
        int oz = 0;
        if (Math.abs(dx) >= Math.abs(dz)) {
            ox = dx == 0 ? 0 : (dx > 0 ? 1 : -1);
        } else {
            oz = dz == 0 ? 0 : (dz > 0 ? 1 : -1);
        }

        class_2338 preferred = playerPos.method_10069(ox, 0, oz);
        class_2338[] candidates = new class_2338[]{
                preferred,
                playerPos.method_10069(1, 0, 0),
                playerPos.method_10069(-1, 0, 0),
                playerPos.method_10069(0, 0, 1),
                playerPos.method_10069(0, 0, -1)
        };

        for (class_2338 pos : candidates) {
            // When the NPC shares the player's block column, the preferred offset is (0,0) and
            // equals playerPos. It is skipped here so the stop point is never the player's own
            // block.
            if (pos.equals(playerPos)) continue;
            if (this.isValidSeekStopPos(pos)) {
                return class_243.method_24953(pos);
            }
        }

        return player.method_19538();
    }

    /**
     * A stop block must have an empty shape (method_1110) and a block below it that passes
     * method_26212. Both checks use the NPC's current world.
     */
    private boolean isValidSeekStopPos(class_2338 pos) {
        if (this.method_37908() == null) return false;
        if (!this.method_37908().method_8320(pos).method_26220(this.method_37908(), pos).method_1110()) return false;
        class_2338 below = pos.method_10074();
        return this.method_37908().method_8320(below).method_26212(this.method_37908(), below);
    }

    private boolean isRodGuardActive() {
        // Strict comparison, so a guard set at tick T+3 is active for ticks T to T+2.
        return this.method_37908() != null && this.method_37908().method_8510() < this.rodGuardUntilTick;
    }

    /**
     * Only acts while the NPC is idle, that is, not battling, not returning and not navigating.
     * Example: with homeYaw 179 and current yaw -179 the wrapped delta is -2, so the yaw snaps. At
     * 178.5 the delta is 0.5 and nothing changes.
     */
    private void enforceIdleFacing() {
        boolean navigating = !this.method_5942().method_6357();
        if (this.inBattle || this.returningHome || navigating) {
            return;
        }

        float desired = this.getHomeYaw();
        float current = this.method_36454();
        float delta = class_3532.method_15393(desired - current);
        if (Math.abs(delta) > 1.5f) {
            this.method_36456(desired);
            this.method_5847(desired);
            this.method_5636(desired);
            this.method_5808(this.method_23317(), this.method_23318(), this.method_23321(), desired, this.method_36455());
        }
    }

    /**
     * Searches 14 blocks around the NPC for class_1536 entities that have an owner. A hook counts
     * as touching if method_26957 returns this NPC or if its box, grown by 0.4, meets the NPC's
     * box. Only hooks owned by a class_3222 are handled.
     */
    private boolean handleFishingHooksAroundThis() {
        boolean found = false;
        List<class_1536> hooks = this.method_37908().method_8390(
                class_1536.class,
                this.method_5829().method_1014(14.0D),
                candidate -> {
                    class_1297 owner = candidate.method_24921();
                    return owner != null;
                }
        );
        if (hooks.isEmpty()) return false;
        for (class_1536 hook : hooks) {
            class_1297 owner = hook.method_24921();
            if (owner instanceof class_3222 player) {
                boolean touches = hook.method_26957() == this ||
                        hook.method_5829().method_1014(0.4D).method_994(this.method_5829());
                if (touches) {
                    try {
                        if (this.method_37908() != null) {
                            // Arms the guard for 3 ticks, removes the hook and gives the owner's
                            // rods a 20-tick cooldown. The method returns true if at least one
                            // hook was handled.
                            this.rodGuardUntilTick = this.method_37908().method_8510() + 3;
                        }
                    } catch (Exception ignored) {}
                    this.applyRodCooldown(player, 20);
                    hook.method_31472();
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Both hands are checked, and each cooldown is applied in its own try, so a failure on one
     * hand does not skip the other.
     */
    private void applyRodCooldown(class_3222 player, int ticks) {
        class_1799 main = player.method_6047();
        class_1799 off = player.method_6079();
        if (isAnyRod(main.method_7909())) {
            try {
                player.method_7357().method_7906(main.method_7909(), ticks);
            } catch (Exception ignored) {}
        }
        if (isAnyRod(off.method_7909())) {
            try {
                player.method_7357().method_7906(off.method_7909(), ticks);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Matches class_1802.field_8378, or one of the three cobblemon ids: poke_rod, great_rod and
     * ultra_rod.
     */
    private boolean isAnyRod(class_1792 item) {
        if (item == class_1802.field_8378) return true;
        class_2960 id = class_7923.field_41178.method_10221(item);
        if (id == null) return false;
        if (!"cobblemon".equals(id.method_12836())) return false;
        String n = id.method_12832();
        return "poke_rod".equals(n) || "great_rod".equals(n) || "ultra_rod".equals(n);
    }

    public void returnHome() {
        // A valid dialog lock keeps the NPC in place instead of sending it home.
        if (this.hasProtectedDialogLock()) {
            stopMovementForDialogLock();
            return;
        }
        // Takes the later of the current cooldown and 16 seconds from now, so a longer cooldown
        // already in place is kept.
        this.nextEngageAtMs = Math.max(this.nextEngageAtMs, System.currentTimeMillis() + ENGAGE_COOLDOWN_MS);
        class_243 home = this.getHomePosVec();
        if (home != null) {
            class_11 path = this.method_5942().method_6352(home.field_1352, home.field_1351, home.field_1350, 0);
            if (path != null) {
                this.method_5942().method_6334(path, 1.0D);
                this.setReturningHome(true);
            } else {
                // When no path can be built, the NPC is teleported home. With no home set, nothing
                // happens.
                this.teleportHomeSafe();
            }
        }
    }

    private void teleportHomeSafe() {
        if (this.hasProtectedDialogLock()) {
            stopMovementForDialogLock();
            return;
        }
        class_243 home = this.getHomePosVec();
        // Only runs for a live entity in a world that has a home. Otherwise nothing is moved.
        if (home != null && this.method_37908() != null && !this.method_31481()) {
            try {
                this.method_5942().method_6340();
            } catch (Exception ignored) {}
            this.method_18799(class_243.field_1353);
            if (this.isLockPos() && this.hasLockAnchor()) {
                class_243 anchor = this.getLockAnchor();
                this.method_5808(anchor.field_1352, anchor.field_1351, anchor.field_1350, this.getHomeYaw(), this.method_36455());
                float hy = this.getHomeYaw();
                this.method_36456(hy);
                this.method_5847(hy);
                this.method_5636(hy);
            } else {
                this.method_5808(home.field_1352, home.field_1351, home.field_1350, this.getHomeYaw(), this.method_36455());
                float hy = this.getHomeYaw();
                this.method_36456(hy);
                this.method_5847(hy);
                this.method_5636(hy);
            }
            // setReturningHome(false) starts the 8-second settle window and, if a post-battle
            // cooldown is pending, applies it and clears the pending flag.
            this.setReturningHome(false);
            this.lastStablePos = this.method_19538();
            if (this.postBattleReturnCooldownPending) {
                this.postBattleReturnCooldownPending = false;
                this.nextEngageAtMs = System.currentTimeMillis() + 4000L;
            }
        }
    }

    private boolean shouldForceDistanceForfeit(class_3222 player) {
        // Forfeit is also forced when the player is gone, dead or in another world, so those cases
        // are handled by the same check as distance.
        if (player == null || player.method_31481() || !player.method_5805()) return true;
        if (player.method_37908() != this.method_37908()) return true;
        return this.method_5858(player) > TRAINER_BATTLE_FORFEIT_DISTANCE_SQ;
    }

    /**
     * Clears the target's dialog lock, unfreezes them and closes their overlay before the chase
     * fields are reset. It sets a 16-second cooldown, which returnHome then keeps or extends.
     */
    private void cancelChaseAndReturnHome() {
        this.awaitingStartAtArrival = false;
        if (this.targetPlayer != null) {
            this.clearPlayerDialogLock(this.targetPlayer.method_5667());
            this.lastStartDialogAtTick.remove(this.targetPlayer.method_5667());
        }
        if (this.targetPlayer instanceof IFrozenPlayer frozenPlayer) {
            frozenPlayer.setFrozen(false);
        }
        if (this.targetPlayer != null) {
            CloseFreezeOverlayS2CPacket.send(this.targetPlayer);
        }
        this.chasingPlayer = false;
        this.chasingToLastKnown = false;
        this.targetPlayer = null;
        this.lastKnownTargetPos = null;
        this.chaseExpireTick = 0L;
        this.chaseNoProgressTicks = 0;
        this.nextEngageAtMs = System.currentTimeMillis() + 16000L;
        this.returnHome();
    }

    private void loadRivalTeamFromStorage(class_3222 player) {
        try {
            MinecraftServer server = player.method_5682();
            if (server == null) return;

            net.briretra.kantonpcs.rival.teams.storage.RivalNpcTeamsStorage storage =
                    net.briretra.kantonpcs.rival.teams.storage.RivalNpcTeamsStorage.get(server);

            net.briretra.kantonpcs.rival.teams.storage.RivalNpcTeamsStorage.Teams teams =
                    storage.getOrCreate(this.method_5667());

            // scanNow runs before getStarter, so the lookup works from a fresh scan of this
            // player.
            net.briretra.kantonpcs.rival.autodetect.RivalStarterAutoDetect.scanNow(player);
            net.briretra.kantonpcs.rival.util.RivalStarterService.StarterInfo starterInfo =
                    net.briretra.kantonpcs.rival.util.RivalStarterService.getStarter(player).orElse(null);
            net.briretra.kantonpcs.rival.util.RivalStarterService.StarterKey starter =
                    starterInfo != null ? starterInfo.key() : net.briretra.kantonpcs.rival.util.RivalStarterService.StarterKey.WATER;

            java.util.List<net.briretra.kantonpcs.rival.teams.storage.RivalNpcTeamsStorage.PokemonEntry> selected;
            // The rival takes the counter team: a FIRE starter faces the water team, WATER faces
            // grass and GRASS faces fire. With no starter found, the key defaults to WATER and
            // gives the grass team. Any other key gives the water team.
            switch (starter) {
                case FIRE -> selected = teams.water;
                case WATER -> selected = teams.grass;
                case GRASS -> selected = teams.fire;
                default -> selected = teams.water;
            }

            java.util.List<Pokemon> built = new java.util.ArrayList<>();
            java.util.List<String> builtProperties = new java.util.ArrayList<>();
            for (net.briretra.kantonpcs.rival.teams.storage.RivalNpcTeamsStorage.PokemonEntry entry : selected) {
                if (entry == null) continue;
                // Entries that are null or have a blank species are skipped without breaking the
                // loop.
                if (entry.species == null || entry.species.isBlank()) continue;

                NpcPokemonProperties.ConfiguredPokemon configured = net.briretra.kantonpcs.util.NpcPokemonProperties.createConfiguredPokemon(
                        entry.species,
                        entry.level,
                        entry.gender,
                        entry.moves
                );
                built.add(configured.pokemon());
                builtProperties.add(configured.propertiesText());
            }

            // The team is replaced only if at least one Pokémon was built, so an empty or fully
            // invalid stored team leaves the previous team in place.
            if (!built.isEmpty()) {
                this.setNpcPokemons(built, builtProperties);
            }
        } catch (Exception ex) {
            net.briretra.kantonpcs.KantoNpcs.LOGGER.warn("Failed to load Rival team from storage: {}", ex.toString());
        }
    }

    /**
     * The overlay is closed, the player unfrozen and the rival team reloaded before any check, so
     * all three happen even when no battle follows. No battle starts if the player is already in
     * one, or if the NPC is battling or on cooldown.
     */
    private void startBattle(class_3222 player) {
        CloseFreezeOverlayS2CPacket.send(player);
        this.loadRivalTeamFromStorage(player);
        if (player instanceof IFrozenPlayer frozenPlayer) {
            frozenPlayer.setFrozen(false);
        }
        if (isPlayerInBattle(player)) {
            return;
        }
        if (this.inBattle || this.isOnCooldown()) return;
        class_243 npcPos = this.method_19538();
        class_243 playerPos = player.method_19538();
        double dx = playerPos.field_1352 - npcPos.field_1352;
        double dz = playerPos.field_1350 - npcPos.field_1350;
        // Skipped when the player is on the NPC's x/z, because the direction would then be a zero
        // vector. The yaw formula is the same as at spawn.
        if (dx * dx + dz * dz > 1e-6) {
            float faceYaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
            faceYaw = class_3532.method_15393(faceYaw);
            this.method_36456(faceYaw);
            this.method_5847(faceYaw);
            this.method_5636(faceYaw);
            this.method_5808(this.method_23317(), this.method_23318(), this.method_23321(), faceYaw, this.method_36455());
        }

        // The opponent and watch state are set before inBattle, so the first update after this
        // already checks the right player.
        this.currentOpponentUuid = player.method_5667();
        this.battleWatchCooldownTicks = 0;
        this.distanceForfeitTriggered = false;

        this.inBattle = true;
        // inBattle is true before the battle is started, so a second tryStartBattleAfterDialog in
        // the meantime stops at the inBattle check.
        BattleUtils.startBattleRival(this, player);
    }

    public void onFreezeOverlayTimeout(class_3222 player) {
        try {
            // Only reacts when the timed-out player is the current target. Other players' timeouts
            // are ignored, and any exception is swallowed.
            if (this.targetPlayer != null && this.targetPlayer.method_5667().equals(player.method_5667())) {
                if (this.targetPlayer instanceof IFrozenPlayer frozenPlayer) {
                    frozenPlayer.setFrozen(false);
                }
                CloseFreezeOverlayS2CPacket.send(player);
                this.clearPlayerDialogLock(player.method_5667());
                this.lastStartDialogAtTick.remove(player.method_5667());
                this.chasingPlayer = false;
                this.targetPlayer = null;
                this.awaitingStartAtArrival = false;
                // Sets a 16-second engagement cooldown directly, and returnHome then keeps the
                // later of that and its own value.
                this.nextEngageAtMs = System.currentTimeMillis() + 16000L;
                this.returnHome();
            }
        } catch (Exception ignored) {}
    }

    private boolean isPlayerInBattle(class_3222 player) {
        return com.cobblemon.mod.common.battles.BattleRegistry.INSTANCE.getBattleByParticipatingPlayer(player) != null;
    }

    /**
     * lastStartDialogAtTick is left alone, so callers that want a clean slate also remove that
     * entry.
     */
    private void clearPlayerDialogLock(UUID playerId) {
        if (playerId == null) return;
        this.pendingDialogCompletion.remove(playerId);
        this.startDialogActive.remove(playerId);
        this.dialogInvalidSinceTick.remove(playerId);
    }

    /**
     * A lock is valid while the player is present, alive, in this world and within 6 blocks, and
     * its dialog is at most 200 ticks old. If the presence or distance check fails, the grace
     * period decides. Example: the player walks off at tick 1000, the lock stays valid up to tick
     * 1039 and becomes invalid at tick 1040.
     */
    private boolean isDialogLockStillValid(UUID playerId) {
        if (playerId == null || this.method_37908() == null || this.method_37908().field_9236) return false;

        // With neither a pending entry nor an active flag, there is no lock, and any grace record
        // is cleared.
        if (!this.pendingDialogCompletion.containsKey(playerId) && !Boolean.TRUE.equals(this.startDialogActive.get(playerId))) {
            this.dialogInvalidSinceTick.remove(playerId);
            return false;
        }

        long now = this.method_37908().method_8510();
        class_3218 serverWorld = (class_3218) this.method_37908();
        class_3222 player = serverWorld.method_8503().method_3760().method_14602(playerId);
        if (player == null || player.method_31481() || !player.method_5805() || player.method_37908() != this.method_37908()) {
            return isWithinDialogInvalidGrace(playerId, now);
        }

        if (this.method_5858(player) > START_DIALOG_MAX_DISTANCE_SQ) {
            return isWithinDialogInvalidGrace(playerId, now);
        }

        // Passing the presence and distance checks resets the grace timer, so a player who comes
        // back starts a fresh 40 ticks the next time they leave.
        this.dialogInvalidSinceTick.remove(playerId);

        Long startedAt = this.lastStartDialogAtTick.get(playerId);
        if (startedAt != null && (now - startedAt) > START_DIALOG_TIMEOUT_TICKS) {
            return false;
        }
        return true;
    }

    /**
     * True if any tracked player still holds a valid lock. The checks write only
     * dialogInvalidSinceTick, not the two maps being looped over.
     */
    private boolean hasProtectedDialogLock() {
        if (this.method_37908() == null || this.method_37908().field_9236) {
            return false;
        }

        for (UUID playerId : this.pendingDialogCompletion.keySet()) {
            if (isDialogLockStillValid(playerId)) {
                return true;
            }
        }
        for (UUID playerId : this.startDialogActive.keySet()) {
            if (isDialogLockStillValid(playerId)) {
                return true;
            }
        }
        return false;
    }

    private boolean isWithinDialogInvalidGrace(UUID playerId, long now) {
        Long invalidSince = this.dialogInvalidSinceTick.get(playerId);
        // The first failure records the current tick and counts as still valid. Later failures are
        // measured from that tick.
        if (invalidSince == null) {
            this.dialogInvalidSinceTick.put(playerId, now);
            return true;
        }
        return (now - invalidSince) < START_DIALOG_INVALID_GRACE_TICKS;
    }

    /**
     * Stops the path, the velocity and the move control target together. Stopping only one of them
     * could let the others keep moving the NPC.
     */
    private void stopMovementForDialogLock() {
        this.method_5942().method_6340();
        this.method_18799(class_243.field_1353);
        try {
            this.method_5962().method_6239(this.method_23317(), this.method_23318(), this.method_23321(), 0.0D);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The explicit UUID is used first, because player is null when the lock belongs to someone who
     * is offline. A cooldown, when requested, is at least 1 second, and the NPC goes home only if
     * it is not battling or chasing.
     */
    private void abortDialogLock(@Nullable class_3222 player, @Nullable UUID playerId, boolean applyCooldown) {
        UUID resolvedId = playerId != null ? playerId : (player != null ? player.method_5667() : null);
        if (resolvedId != null) {
            this.clearPlayerDialogLock(resolvedId);
            this.lastStartDialogAtTick.remove(resolvedId);
            if (this.targetPlayer != null && resolvedId.equals(this.targetPlayer.method_5667())) {
                this.targetPlayer = null;
            }
        }

        if (player instanceof IFrozenPlayer frozenPlayer) {
            frozenPlayer.setFrozen(false);
        }
        if (player != null) {
            CloseFreezeOverlayS2CPacket.send(player);
        }

        if (applyCooldown) {
            this.nextEngageAtMs = Math.max(this.nextEngageAtMs, System.currentTimeMillis() + 1000L);
        }

        if (!this.inBattle && !this.chasingPlayer && !this.chasingToLastKnown) {
            this.returnHome();
        }
    }

    /**
     * Fully resets the chase, ends engage protection and stops navigation. A requested 1-second
     * cooldown is written first, but returnHome then extends it to 16 seconds, unless a dialog
     * lock keeps the NPC in place.
     */
    private void abortSeekForPlayer(@Nullable class_3222 player, boolean applyCooldown) {
        UUID playerId = player != null ? player.method_5667() : null;
        if (playerId != null) {
            this.clearPlayerDialogLock(playerId);
            this.lastStartDialogAtTick.remove(playerId);
        }

        if (player != null) {
            net.briretra.kantonpcs.util.NpcDialogBattleProtection.endEngage(player);
        }

        if (player instanceof IFrozenPlayer frozenPlayer) {
            frozenPlayer.setFrozen(false);
        }
        if (player != null) {
            CloseFreezeOverlayS2CPacket.send(player);
        }

        if (this.targetPlayer != null && playerId != null && playerId.equals(this.targetPlayer.method_5667())) {
            this.targetPlayer = null;
        }
        this.awaitingStartAtArrival = false;
        this.chasingPlayer = false;
        this.chasingToLastKnown = false;
        this.lastKnownTargetPos = null;
        this.chaseExpireTick = 0L;
        this.chaseNoProgressTicks = 0;
        this.method_5942().method_6340();

        if (applyCooldown) {
            this.nextEngageAtMs = System.currentTimeMillis() + 1000L;
        }

        this.returnHome();
    }

    private void cleanupStaleDialogLocks() {
        if (this.method_37908() == null || this.method_37908().field_9236) {
            return;
        }

        // The UUIDs are copied first because abortDialogLock removes entries from both maps while
        // this loop is running.
        Set<UUID> tracked = new HashSet<>();
        tracked.addAll(this.pendingDialogCompletion.keySet());
        tracked.addAll(this.startDialogActive.keySet());

        if (tracked.isEmpty()) return;

        class_3218 serverWorld = (class_3218) this.method_37908();
        for (UUID playerId : tracked) {
            class_3222 player = serverWorld.method_8503().method_3760().method_14602(playerId);
            if (!this.isDialogLockStillValid(playerId)) {
                this.abortDialogLock(player, playerId, true);
            }
        }
    }

    public void onBattleResult(class_3222 player, boolean playerWon) {
        onBattleResult(player, playerWon, false);
    }

    /**
     * Only wins are handled here. firstWin is read before markPlayerWon, so normally only the
     * first win pays out. With reset-always on, hasPlayerWon is always false, so every win pays
     * and the win is removed again right afterwards. The victory command runs on every win.
     */
    public void onBattleResult(class_3222 player, boolean playerWon, boolean amuletCoinActive) {
        try {
            if (playerWon) {
                UUID pid = player.method_5667();
                boolean resetAlways = this.isRewardResetAlways();
                boolean firstWin = !this.hasPlayerWon(pid);
                this.markPlayerWon(pid);
                if (firstWin || resetAlways) {
                    giveConfiguredReward(player, amuletCoinActive);
                }
                runOnVictoryCommand(player);

                if (resetAlways) {
                    this.clearPlayerWin(pid);
                }
            }
        } catch (Exception e) {
            KantoNpcs.LOGGER.warn("Failed to mark battle result for player {}: {}", player.method_5477().getString(), e.getMessage());
        }
    }

    public void onBattleEnd() {
        // Clears the distance watch and summons, then makes the team catchable again, heals it and
        // wipes all dialog state, including that of bystanders.
        NpcBattleDistanceForfeitGuard.unwatch(this.currentOpponentUuid);
        this.cleanupNpcBattleSummons();

        try {
            NpcCaptureGuards.clearUncatchable(this.getNpcPokemons());
        } catch (Exception ignored) {}

        if (this.targetPlayer != null) net.briretra.kantonpcs.util.NpcDialogBattleProtection.clear(this.targetPlayer);

        this.chasingPlayer = false;
        this.targetPlayer = null;
        this.chasingToLastKnown = false;
        this.lastKnownTargetPos = null;
        this.chaseExpireTick = 0L;
        this.chaseNoProgressTicks = 0;
        this.healNpcTeam();

        this.battledPlayers.clear();
        this.lastStartDialogAtTick.clear();
        this.dialogInvalidSinceTick.clear();
        this.pendingDialogCompletion.clear();
        this.startDialogActive.clear();

        this.inBattle = false;
        this.distanceForfeitTriggered = false;
        this.currentOpponentUuid = null;

        // The flag is set before returnHome so that whichever path finishes the return applies the
        // post-battle cooldown.
        this.postBattleReturnCooldownPending = true;
        this.returnHome();
        // Forces the flag on even if returnHome teleported or was blocked. The home-arrival step
        // in method_5773 then sees idle navigation and snaps the NPC home.
        this.setReturningHome(true);
    }

    public void handleOpponentDisconnect(UUID playerId) {
        if (playerId == null) return;

        // A disconnect during battle ends the battle. A disconnect during a chase keeps the chase
        // going toward the player's last position, with an expiry at least 200 ticks ahead.
        if (this.inBattle && playerId.equals(this.currentOpponentUuid)) {
            this.cleanupNpcBattleSummons();
            this.onBattleEnd();
            return;
        }

        if (this.chasingPlayer && this.targetPlayer != null && playerId.equals(this.targetPlayer.method_5667())) {
            this.clearPlayerDialogLock(playerId);
            this.lastStartDialogAtTick.remove(playerId);
            this.lastKnownTargetPos = this.targetPlayer.method_19538();
            this.targetPlayer = null;
            this.chasingToLastKnown = true;
            long now = (this.method_37908() != null) ? this.method_37908().method_8510() : 0L;
            if (this.chaseExpireTick <= now) {
                this.chaseExpireTick = now + START_DIALOG_TIMEOUT_TICKS;
            }
        }
    }

    public void handleOpponentDisconnectAndTeleport(UUID playerId) {
        if (playerId == null) return;

        // Unlike onBattleEnd, this does not heal the team or clear other players' dialog state. It
        // resets the battle fields, sets a 16-second cooldown and teleports home.
        if (this.inBattle && playerId.equals(this.currentOpponentUuid)) {
            this.cleanupNpcBattleSummons();
            this.chasingPlayer = false;
            this.targetPlayer = null;
            this.chasingToLastKnown = false;
            this.lastKnownTargetPos = null;
            this.inBattle = false;
            this.currentOpponentUuid = null;
            this.nextEngageAtMs = System.currentTimeMillis() + ENGAGE_COOLDOWN_MS;
            this.teleportHomeSafe();
            return;
        }

        if (this.chasingPlayer && this.targetPlayer != null && playerId.equals(this.targetPlayer.method_5667())) {
            this.clearPlayerDialogLock(playerId);
            this.lastStartDialogAtTick.remove(playerId);
            this.chasingPlayer = false;
            this.targetPlayer = null;
            this.chasingToLastKnown = false;
            this.lastKnownTargetPos = null;
            this.nextEngageAtMs = System.currentTimeMillis() + ENGAGE_COOLDOWN_MS;
            this.teleportHomeSafe();
        }
    }

    private void cleanupNpcBattleSummons() {
        // Summons within 96 blocks of the NPC that belong to its team are cleaned up.
        NpcBattleSummonGuards.cleanupForNpc(this, this.getNpcPokemons(), 96.0);
    }

    private void healNpcTeam() {
        try {
            for (Pokemon p : this.getNpcPokemons()) {
                // Null team slots are skipped, and any exception stops healing quietly without
                // stopping the caller.
                if (p != null) p.heal();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Wipes wins, dialog state, chase and battle fields and the cooldown, then places the NPC at
     * its anchor or home without pathing. setReturningHome(false) still starts the 8-second settle
     * window.
     */
    public void resetNpc() {
        this.clearWins();
        this.healNpcTeam();
        this.battledPlayers.clear();
        this.lastStartDialogAtTick.clear();
        this.dialogInvalidSinceTick.clear();
        this.pendingDialogCompletion.clear();
        this.startDialogActive.clear();

        this.chasingPlayer = false;
        this.targetPlayer = null;
        this.chasingToLastKnown = false;
        this.lastKnownTargetPos = null;
        this.setReturningHome(false);
        this.inBattle = false;
        this.distanceForfeitTriggered = false;
        this.currentOpponentUuid = null;
        this.chaseExpireTick = 0L;
        this.chaseNoProgressTicks = 0;
        this.nextEngageAtMs = 0L;
        class_243 home = this.getHomePosVec();
        if (home != null) {
            if (this.isLockPos() && this.hasLockAnchor()) {
                class_243 anchor = this.getLockAnchor();
                this.method_5808(anchor.field_1352, anchor.field_1351, anchor.field_1350, this.getHomeYaw(), this.method_36455());
                float hy = this.getHomeYaw();
                this.method_36456(hy);
                this.method_5847(hy);
                this.method_5636(hy);
            } else {
                this.method_5808(home.field_1352, home.field_1351, home.field_1350, this.getHomeYaw(), this.method_36455());
                float hy = this.getHomeYaw();
                this.method_36456(hy);
                this.method_5847(hy);
                this.method_5636(hy);
            }
            this.lastStablePos = this.method_19538();
        } else {
            this.lastStablePos = this.method_19538();
        }
    }

    public boolean isReturningHome() {
        return this.returningHome;
    }

    /**
     * Turning the flag off always starts an 8-second settle window. A pending post-battle cooldown
     * is applied as at least 8 seconds from now, and then cleared.
     */
    public void setReturningHome(boolean returningHome) {
        this.returningHome = returningHome;
        if (!returningHome) {
            this.homeSettleUntilMs = System.currentTimeMillis() + 8000L;
            if (this.postBattleReturnCooldownPending) {
                this.postBattleReturnCooldownPending = false;
                this.nextEngageAtMs = Math.max(this.nextEngageAtMs, System.currentTimeMillis() + 8000L);
            }
        }
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // Config and RewardItemRaw are written only when method_5682 is non-null. The winners,
        // rematch times and seek settings are written in every case.
        if (this.method_5682() != null) {
            this.config.writeToNbt(nbt, this.method_5682().method_30611());
            try {
                nbt.method_10582("RewardItemRaw", this.rewardItemRaw == null ? "" : this.rewardItemRaw);
            } catch (Throwable ignored) {
            }
        }

        net.minecraft.class_2499 winnersList = new net.minecraft.class_2499();
        for (UUID id : this.winners) {
            winnersList.add(net.minecraft.class_2519.method_23256(id.toString()));
        }
        nbt.method_10566("Winners", winnersList);

        net.minecraft.class_2499 rematchList = new net.minecraft.class_2499();
        for (Map.Entry<UUID, Long> entry : this.rematchCooldowns.entrySet()) {
            // Entries with a null key or value are skipped, so they are never saved.
            if (entry.getKey() == null || entry.getValue() == null) continue;
            class_2487 rematchTag = new class_2487();
            rematchTag.method_10582("PlayerUuid", entry.getKey().toString());
            rematchTag.method_10544("UnlockAt", entry.getValue());
            rematchList.add(rematchTag);
        }
        nbt.method_10566("RematchCooldowns", rematchList);
        nbt.method_10556("SeekPlayer", this.willSeekPlayer());
        nbt.method_10569("SeekRange", this.getSeekRange());
    }

    /**
     * Writes the same keys as method_5652, but with a registry manager supplied by the caller, so
     * it does not depend on method_5682.
     */
    public void writeCustomDataToNbt(class_2487 nbt, class_5455 registryManager) {
        super.method_5652(nbt);
        this.config.writeToNbt(nbt, registryManager);
        try {
            nbt.method_10582("RewardItemRaw", this.rewardItemRaw == null ? "" : this.rewardItemRaw);
        } catch (Throwable ignored) {
        }

        net.minecraft.class_2499 winnersList = new net.minecraft.class_2499();
        for (UUID id : this.winners) {
            winnersList.add(net.minecraft.class_2519.method_23256(id.toString()));
        }
        nbt.method_10566("Winners", winnersList);

        net.minecraft.class_2499 rematchList = new net.minecraft.class_2499();
        for (Map.Entry<UUID, Long> entry : this.rematchCooldowns.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) continue;
            class_2487 rematchTag = new class_2487();
            rematchTag.method_10582("PlayerUuid", entry.getKey().toString());
            rematchTag.method_10544("UnlockAt", entry.getValue());
            rematchList.add(rematchTag);
        }
        nbt.method_10566("RematchCooldowns", rematchList);
        nbt.method_10556("SeekPlayer", this.willSeekPlayer());
        nbt.method_10569("SeekRange", this.getSeekRange());
    }

    @Override
    public void method_5749(class_2487 nbt) {
        try {
            // RewardItemRaw is read before super and config, and it is kept unchanged when the key
            // is missing.
            if (nbt.method_10545("RewardItemRaw")) {
                this.rewardItemRaw = nbt.method_10558("RewardItemRaw");
            }
        } catch (Throwable ignored) {
        }
        super.method_5749(nbt);
        class_5455 registryManager = RegistryManagerUtil.getDynamicRegistryManager(this);
        // The registry comes from RegistryManagerUtil because config entries may need registry
        // lookups while loading. The display name is then re-applied from the loaded config.
        this.config.readFromNbt(nbt, registryManager);
        this.method_5665(class_2561.method_43470(this.config.getNpcName()));
        this.winners.clear();
        if (nbt.method_10573("Winners", 9)) {
            net.minecraft.class_2499 winnersList = nbt.method_10554("Winners", 8);
            for (int i = 0; i < winnersList.size(); i++) {
                try {
                    // A UUID string that fails to parse is dropped quietly, and the remaining
                    // entries still load.
                    this.winners.add(UUID.fromString(winnersList.method_10608(i)));
                } catch (Exception ignored) {
                }
            }
        }

        this.rematchCooldowns.clear();
        if (nbt.method_10573("RematchCooldowns", 9)) {
            net.minecraft.class_2499 rematchList = nbt.method_10554("RematchCooldowns", 10);
            for (int i = 0; i < rematchList.size(); i++) {
                class_2487 rematchTag = rematchList.method_10602(i);
                // An entry missing PlayerUuid or a correctly typed UnlockAt is skipped.
                if (!rematchTag.method_10545("PlayerUuid") || !rematchTag.method_10573("UnlockAt", 4)) continue;
                try {
                    this.rematchCooldowns.put(UUID.fromString(rematchTag.method_10558("PlayerUuid")), rematchTag.method_10537("UnlockAt"));
                } catch (Exception ignored) {
                }
            }
        }
        // Locks that expired while the NPC was unloaded are cleared right away, which also removes
        // those players from winners.
        this.cleanupExpiredRematches();
        if (nbt.method_10545("SeekPlayer")) {
            this.setSeekPlayer(nbt.method_10577("SeekPlayer"));
        }
        if (nbt.method_10545("SeekRange")) {
            // Clamped to at least 1, both here and again inside setSeekRange.
            this.setSeekRange(Math.max(1, nbt.method_10550("SeekRange")));
        }
        // Goes through the setters so that pose and size are applied and, on the server, synced to
        // tracking players.
        this.setSitting(this.config.isSitting());
        this.setNpcSize(this.config.getNpcSize());
    }

    public String getNpcName() {
        return this.config.getNpcName();
    }

    public void setNpcName(String npcName) {
        this.config.setNpcName(npcName);
        this.method_5665(class_2561.method_43470(npcName));
    }

    public float getNpcSize() {
        return this.config.getNpcSize();
    }

    public void setNpcSize(float npcSize) {
        this.config.setNpcSize(npcSize);
        // Only sent when field_9236 is unset. Players who start tracking later get the size from
        // method_5837.
        if (!this.method_37908().field_9236) {
            for (class_3222 sp : PlayerLookup.tracking(this)) {
                SyncNpcSizeS2CPacket.send(sp, this.method_5628(), npcSize);
            }
        }
    }

    public class_2338 getHomePos() {
        return this.config.getHomePos();
    }

    public class_243 getHomePosVec() {
        return this.config.getHomePosVec();
    }

    public boolean isLockPos() {
        return this.config.isLockPos();
    }

    public void setLockPos(boolean lock) {
        this.config.setLockPos(lock);
    }

    public boolean hasLockAnchor() {
        return this.config.hasLockAnchor();
    }

    /**
     * Returns null when no anchor is set, so callers check hasLockAnchor first.
     */
    public class_243 getLockAnchor() {
        return this.config.hasLockAnchor()
                ? new class_243(this.config.getLockX(), this.config.getLockY(), this.config.getLockZ())
                : null;
    }

    public void setLockAnchor(class_243 anchor) {
        // A null anchor is ignored, and the previous anchor stays.
        if (anchor != null) {
            this.config.setLockAnchor(anchor.field_1352, anchor.field_1351, anchor.field_1350);
        }
    }

    public void setHomePos(class_2338 pos) {
        this.config.setHomePos(pos);
    }

    public void setHomePos(double x, double y, double z) {
        this.config.setHomePos(x, y, z);
    }

    public float getHomeYaw() {
        return this.config.getHomeYaw();
    }

    public double getHomeX() {
        return this.config.getHomeX();
    }

    public double getHomeY() {
        return this.config.getHomeY();
    }

    public double getHomeZ() {
        return this.config.getHomeZ();
    }

    public void setHomeYaw(float homeYaw) {
        this.config.setHomeYaw(homeYaw);
        if (!this.method_37908().field_9236) {
            for (class_3222 sp : PlayerLookup.tracking(this)) {
                SyncNpcHomeYawS2CPacket.send(sp, this.method_5628(), homeYaw);
            }
        }
    }

    public NpcType getNpcType() {
        return this.config.getNpcType();
    }

    public void setNpcType(NpcType npcType) {
        this.config.setNpcType(npcType);
    }

    public class_2960 getNpcSkin() {
        return this.config.getNpcSkin();
    }

    public void setNpcSkin(class_2960 npcSkin) {
        this.config.setNpcSkin(npcSkin);
    }

    public String getDialogId() {
        return this.config.getDialogId();
    }

    public void setDialogId(String dialogId) {
        this.config.setDialogId(dialogId);
    }

    /**
     * Refuses while a dialog is active or pending for the player, within 40 ticks of the last one,
     * or during the cooldown. Example: a dialog at tick 500 blocks resends until tick 540.
     */
    private boolean canSendStartDialog(class_3222 player) {
        if (Boolean.TRUE.equals(this.startDialogActive.get(player.method_5667()))) return false;
        if (this.method_37908() == null) return false;

        long now = this.method_37908().method_8510();
        Long last = this.lastStartDialogAtTick.get(player.method_5667());
        boolean pending = this.pendingDialogCompletion.containsKey(player.method_5667());

        return !pending
                && (last == null || (now - last) >= 40)
                && !this.isOnCooldown();
    }

    private void markStartDialogSent(class_3222 player) {
        // The active flag is set even when there is no world. The cooldown is overwritten to 1
        // second from now rather than extended.
        this.startDialogActive.put(player.method_5667(), true);
        if (this.method_37908() == null) return;

        long now = this.method_37908().method_8510();
        this.lastStartDialogAtTick.put(player.method_5667(), now);
        this.dialogInvalidSinceTick.remove(player.method_5667());
        this.nextEngageAtMs = System.currentTimeMillis() + 1000L;
    }

    /**
     * Dialog lines are joined with the "[n]" separator, for example ["Hi","Battle!"] becomes
     * "Hi[n]Battle!". A null or empty segment gives an empty string. The same applies to the end
     * and post dialogs below.
     */
    public String resolveStartDialog(class_3222 player) {
        String lang = PlayerLanguageStorage.getLanguage(player.method_5667());
        ResolvedDialogSegments resolved = DialogRepository.get(this.config.getDialogId(), lang);
        var lines = resolved.start();
        return lines == null || lines.isEmpty() ? "" : String.join("[n]", lines);
    }

    public String resolveEndDialog(class_3222 player) {
        String lang = PlayerLanguageStorage.getLanguage(player.method_5667());
        ResolvedDialogSegments resolved = DialogRepository.get(this.config.getDialogId(), lang);
        var lines = resolved.end();
        return lines == null || lines.isEmpty() ? "" : String.join("[n]", lines);
    }

    public String resolvePostDialog(class_3222 player) {
        String lang = PlayerLanguageStorage.getLanguage(player.method_5667());
        ResolvedDialogSegments resolved = DialogRepository.get(this.config.getDialogId(), lang);
        var lines = resolved.post();
        return lines == null || lines.isEmpty() ? "" : String.join("[n]", lines);
    }

    /**
     * Copies ten settings from this NPC into the given config. Home, team, rewards and seek
     * settings are not copied.
     */
    public void writeCustomDataToNbt(BattleNPCConfig config) {
        config.setNpcName(this.getNpcName());
        config.setNpcSize(this.getNpcSize());
        config.setNpcType(this.getNpcType());
        config.setNpcSkin(this.getNpcSkin());
        config.setDialogId(this.getDialogId());
        config.setSitting(this.isSitting());
        config.setBattleType(this.getBattleType());
        config.setOnVictoryCommand(this.getOnVictoryCommand());
        config.setRewardResetAlways(this.isRewardResetAlways());
        config.setRematchCooldownSeconds(this.getRematchCooldownSeconds());
    }

    /**
     * Goes through this NPC's setters rather than copying fields, so the name, pose and size
     * updates and their sync packets happen.
     */
    public void readFromConfig(BattleNPCConfig config) {
        this.setNpcName(config.getNpcName());
        this.setNpcSize(config.getNpcSize());
        this.setNpcType(config.getNpcType());
        this.setNpcSkin(config.getNpcSkin());
        this.setDialogId(config.getDialogId());
        this.setSitting(config.isSitting());
        this.setBattleType(config.getBattleType());
        this.setOnVictoryCommand(config.getOnVictoryCommand());
        this.setRewardResetAlways(config.isRewardResetAlways());
        this.setRematchCooldownSeconds(config.getRematchCooldownSeconds());
    }

    public void setNpcPokemons(List<Pokemon> pokemons) {
        this.config.setNpcPokemons(pokemons);
    }

    public void setNpcPokemons(List<Pokemon> pokemons, List<String> propertiesTexts) {
        this.config.setNpcPokemons(pokemons, propertiesTexts);
    }

    public Iterable<Pokemon> getNpcPokemons() {
        return this.config.getNpcPokemons();
    }

    public List<String> getNpcPokemonProperties() {
        return this.config.getNpcPokemonProperties();
    }

    public boolean willSeekPlayer() {
        return this.config.willSeekPlayer();
    }

    public void setSeekPlayer(boolean seekPlayer) {
        this.config.setSeekPlayer(seekPlayer);
    }

    public int getSeekRange() {
        return this.seekRange;
    }

    public void setSeekRange(int range) {
        // Values below 1 become 1, so seeking always covers at least a 1-block box.
        this.seekRange = Math.max(1, range);
    }

    public boolean isSitting() {
        return this.config.isSitting();
    }

    /**
     * Pose field_40118 means sitting and field_18076 means standing. method_18382 runs after the
     * pose change, and the new pose is sent to every tracking player.
     */
    public void setSitting(boolean sitting) {
        this.config.setSitting(sitting);
        if (!this.method_37908().field_9236) {
            this.method_18380(sitting ? class_4050.field_40118 : class_4050.field_18076);
            this.method_18382();
            for (class_3222 sp : PlayerLookup.tracking(this)) {
                SyncNpcSittingPoseS2CPacket.send(sp, this.method_5628(), sitting);
            }
        }
    }

    public BattleType getBattleType() {
        return this.config.getBattleType();
    }

    public void setBattleType(BattleType battleType) {
        this.config.setBattleType(battleType);
    }

    public void queueBattleStartAfterDialog(class_3222 player) {
        this.pendingDialogCompletion.put(player.method_5667(), true);
    }

    /**
     * Does nothing without a pending entry. A player already in another battle has the seek
     * aborted with a cooldown. A player who has won gets the post dialog instead. The lock is
     * cleared before startBattle so that movement is free again during the battle.
     */
    public void tryStartBattleAfterDialog(class_3222 player) {
        UUID pid = player.method_5667();
        if (!this.pendingDialogCompletion.containsKey(pid)) return;

        if (isPlayerInBattle(player)) {
            this.abortSeekForPlayer(player, true);
            return;
        }

        if (this.hasPlayerWon(pid)) {
            String postDialog = this.resolvePostDialog(player);
            OpenBattleDialogScreenS2CPacket.send(player, this.method_5667(), postDialog);
            this.clearPlayerDialogLock(pid);
            this.lastStartDialogAtTick.remove(pid);
            return;
        }

        KantoNpcs.LOGGER.info("Starting battle with player {}", player.method_5477().getString());
        this.clearPlayerDialogLock(pid);
        this.lastStartDialogAtTick.remove(pid);
        startBattle(player);
        this.battledPlayers.add(pid);
    }

    public boolean isPendingDialog(class_3222 player) {
        return this.pendingDialogCompletion.containsKey(player.method_5667());
    }

    public boolean hasPlayerWon(UUID playerId) {
        // With reset-always on, nobody counts as a winner, so every player can be challenged at
        // any time.
        if (this.isRewardResetAlways()) return false;
        if (!this.winners.contains(playerId)) return false;

        // Calling this can remove the player from winners when the rematch time has passed. The
        // result is read again afterwards for that reason.
        if (this.method_37908() != null && !this.method_37908().field_9236) {
            this.expireRematchIfReady(playerId);
        }

        return this.winners.contains(playerId);
    }

    /**
     * Example: a 300-second cooldown stores now + 300000 ms. A zero or negative cooldown stores no
     * entry, which makes the win permanent.
     */
    public void markPlayerWon(UUID playerId) {
        this.winners.add(playerId);
        int cooldownSeconds = this.getRematchCooldownSeconds();
        if (cooldownSeconds > 0) {
            this.rematchCooldowns.put(playerId, System.currentTimeMillis() + (cooldownSeconds * 1000L));
        } else {
            this.rematchCooldowns.remove(playerId);
        }
    }

    public void clearPlayerWin(UUID playerId) {
        if (playerId == null) return;
        this.winners.remove(playerId);
        this.rematchCooldowns.remove(playerId);
    }

    public void clearWins() {
        this.winners.clear();
        this.rematchCooldowns.clear();
    }

    public int getRematchCooldownSeconds() {
        return this.config.getRematchCooldownSeconds();
    }

    public void setRematchCooldownSeconds(int seconds) {
        this.config.setRematchCooldownSeconds(seconds);
    }

    /**
     * Returns true while the player stays locked out. A missing entry or a cooldown of 0 or less
     * keeps the win. An expired time is kept only while that same player is the current opponent.
     */
    private boolean expireRematchIfReady(UUID playerId) {
        if (playerId == null) return false;

        int cooldownSeconds = this.getRematchCooldownSeconds();
        if (cooldownSeconds <= 0) {
            this.rematchCooldowns.remove(playerId);
            return false;
        }

        Long unlockAt = this.rematchCooldowns.get(playerId);
        if (unlockAt == null) return true;

        if (System.currentTimeMillis() < unlockAt) return true;

        if (this.inBattle && playerId.equals(this.currentOpponentUuid)) return true;

        this.rematchCooldowns.remove(playerId);
        this.winners.remove(playerId);
        return false;
    }

    /**
     * With the cooldown off, all entries are dropped but winners stays, so wins become permanent.
     * Otherwise expired entries go and their players leave winners.
     */
    private void cleanupExpiredRematches() {
        if (this.rematchCooldowns.isEmpty()) return;

        if (this.getRematchCooldownSeconds() <= 0) {
            this.rematchCooldowns.clear();
            return;
        }

        long now = System.currentTimeMillis();
        Iterator<Map.Entry<UUID, Long>> iterator = this.rematchCooldowns.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> entry = iterator.next();
            UUID playerId = entry.getKey();
            Long unlockAt = entry.getValue();

            if (playerId == null || unlockAt == null) {
                iterator.remove();
                continue;
            }

            if (now < unlockAt) continue;

            if (this.inBattle && playerId.equals(this.currentOpponentUuid)) continue;

            iterator.remove();
            this.winners.remove(playerId);
        }
    }

    public String getOnVictoryCommand() {
        return this.config.getOnVictoryCommand();
    }

    public void setOnVictoryCommand(String command) {
        this.config.setOnVictoryCommand(command);
    }

    public String getRewardItemId() {
        String value = this.rewardItemRaw == null ? "" : this.rewardItemRaw;
        // A blank raw value falls back to the config's normalised id.
        return value.isBlank() ? this.config.getRewardItemId() : value;
    }

    /**
     * The raw text is stored even when validation fails. Text from '[' onwards is ignored for
     * validation. In a list, every part must resolve, and only the first id goes to config.
     * Example: "diamond, emerald" stores the first resolved id, while "diamond,,emerald" fails on
     * the empty part.
     */
    public boolean setRewardItemId(String id) {
        String value = id == null ? "" : id.trim();
        this.rewardItemRaw = value;
        if (value.isEmpty()) {
            return this.config.setRewardItemId("");
        }

        String base = value;
        int bracket = value.indexOf('[');
        if (bracket >= 0) base = value.substring(0, bracket).trim();

        if (base.indexOf(',') >= 0) {
            String[] parts = base.split(",");
            String first = null;
            for (String part : parts) {
                String trimmedPart = part == null ? "" : part.trim();
                if (trimmedPart.isEmpty()) return false;
                class_2960 rid = this.resolveItemIdentifier(trimmedPart);
                if (rid == null) return false;
                if (first == null) first = rid.toString();
            }
            return this.config.setRewardItemId(first == null ? "" : first);
        }

        class_2960 rid = this.resolveItemIdentifier(base);
        if (rid == null) return false;
        return this.config.setRewardItemId(rid.toString());
    }

    public int getMoneyReward() {
        // Negative stored values are read as 0.
        return Math.max(0, this.config.getMoneyReward());
    }

    public void setMoneyReward(int amount) {
        this.config.setMoneyReward(Math.max(0, amount));
    }

    public boolean isRewardResetAlways() {
        return this.config.isRewardResetAlways();
    }

    public void setRewardResetAlways(boolean rewardResetAlways) {
        this.config.setRewardResetAlways(rewardResetAlways);
        // Turning reset-always on also clears every saved win, as long as field_9236 is unset.
        if (rewardResetAlways && this.method_37908() != null && !this.method_37908().field_9236) {
            this.clearWins();
        }
    }

    private void runOnVictoryCommand(class_3222 player) {
        if (player == null || player.method_5682() == null) return;
        String raw = this.getOnVictoryCommand();
        if (raw == null || raw.isBlank()) return;

        String[] commands = raw.split(",");
        for (String part : commands) {
            String cmd = part == null ? "" : part.trim();
            if (cmd.isEmpty()) continue;
            if (cmd.startsWith("/")) cmd = cmd.substring(1).trim();
            if (cmd.isEmpty()) continue;
            String wrapped = "execute as " + player.method_7334().getName() + " at @s run " + cmd;
            try {
                player.method_5682().method_3734().method_44252(
                        player.method_5682().method_3739().method_9217().method_9206(4),
                        wrapped
                );
            } catch (Exception e) {
                KantoNpcs.LOGGER.warn("Failed to run on-victory command for {}: {}", player.method_5477().getString(), e.getMessage());
            }
        }
    }

    /**
     * Text containing '[' is passed to a give command unchanged. A comma list gives one of each id
     * that resolves, and a single id gives one item. Stacks that do not fully fit the inventory
     * are dropped with method_7329.
     */
    private void giveConfiguredReward(class_3222 player, boolean amuletCoinActive) {
        try {
            String raw = this.rewardItemRaw != null && !this.rewardItemRaw.isBlank() ? this.rewardItemRaw : this.getRewardItemId();
            if (raw != null && !raw.isBlank()) {
                if (raw.indexOf('[') >= 0) {
                    MinecraftServer server = this.method_5682();
                    if (server != null) {
                        class_2168 source = server.method_3739().method_9217().method_9206(4);
                        String cmd = "give " + player.method_7334().getName() + " " + raw.trim();
                        server.method_3734().method_44252(source, cmd);
                    }
                } else if (raw.indexOf(',') >= 0) {
                    String[] parts = raw.split(",");
                    for (String part : parts) {
                        String trimmedPart = part == null ? "" : part.trim();
                        if (trimmedPart.isEmpty()) continue;
                        class_2960 id = this.resolveItemIdentifier(trimmedPart);
                        if (id == null) continue;
                        class_1792 item = class_7923.field_41178.method_10223(id);
                        if (item != null && item != class_1802.field_8162) {
                            class_1799 stack = new class_1799(item, 1);
                            boolean ok = player.method_31548().method_7394(stack);
                            if (!ok || !stack.method_7960()) player.method_7329(stack, false, true);
                        }
                    }
                } else {
                    class_2960 id = this.resolveItemIdentifier(raw.trim());
                    if (id != null) {
                        class_1792 item = class_7923.field_41178.method_10223(id);
                        if (item != null && item != class_1802.field_8162) {
                            class_1799 stack = new class_1799(item, 1);
                            boolean ok = player.method_31548().method_7394(stack);
                            if (!ok || !stack.method_7960()) player.method_7329(stack, false, true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            KantoNpcs.LOGGER.warn("Failed to deliver reward to {}: {}", player.method_7334().getName(), e.getMessage());
        }

        try {
            int amount = Math.max(0, this.config.getMoneyReward());
            if (amuletCoinActive && amount > 0) {
                // The amulet coin doubles the money, capped at Integer.MAX_VALUE. Example: 600
                // becomes 1200.
                amount = (amount > (Integer.MAX_VALUE / 2)) ? Integer.MAX_VALUE : (amount * 2);
            }
            if (amount > 0) {
                PlayerMoneyManager.addMoney(player, amount);
                SyncPlayerMoneyS2CPacket.send(player, PlayerMoneyManager.getMoney(player));
                String messageKey = amuletCoinActive
                        ? "message.kantonpcs.battle.money_reward_received_amulet_coin"
                        : "message.kantonpcs.battle.money_reward_received";
                player.method_7353(class_2561.method_43469(messageKey,
                                class_2561.method_43470("$" + amount).method_27692(class_124.field_1065))
                        .method_27692(class_124.field_1054), false);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Claims the field_18405 control flag. Starting is decided in method_6264, and during a seek
     * the start and per-tick steps drive the chase alongside method_5773.
     */
    private static class DetectAndChasePlayerGoal extends class_1352 {
        private final RivalNPCEntity npc;

        public DetectAndChasePlayerGoal(RivalNPCEntity npc) {
            this.npc = npc;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        private boolean hasBattlePokemon(class_3222 player) {
            // Counts a player as able to battle when wrapping their party produces at least one
            // BattlePokemon.
            List<BattlePokemon> playerBattlePokemons = PokemonPartyUtils.wrapAsBattlePokemons(PokemonPartyUtils.getPlayerParty(player));
            return !playerBattlePokemons.isEmpty();
        }

        private boolean isPlayerInBattle(class_3222 player) {
            return com.cobblemon.mod.common.battles.BattleRegistry.INSTANCE.getBattleByParticipatingPlayer(player) != null;
        }

        @Override
        public boolean method_6264() {
            // Engagement is blocked during battle, cooldown, a return home, any dialog lock, the
            // settle window or an existing chase.
            if (this.npc.inBattle || this.npc.isOnCooldown() || this.npc.isReturningHome()) {
                return false;
            }
            if (this.npc.hasProtectedDialogLock()) {
                return false;
            }
            if (System.currentTimeMillis() < this.npc.homeSettleUntilMs) {
                return false;
            }
            if (this.npc.chasingPlayer && this.npc.targetPlayer != null) {
                return false;
            }

            double range = Math.max(1.0, this.npc.getSeekRange());
            // The search box spans seekRange horizontally and 2 blocks up and down. Only players
            // in sight, not yet beaten, with battle Pokémon and not already in a battle qualify,
            // and the first one found is taken.
            net.minecraft.class_238 box = new net.minecraft.class_238(
                    npc.method_23317() - range, npc.method_23318() - 2, npc.method_23321() - range,
                    npc.method_23317() + range, npc.method_23318() + 2, npc.method_23321() + range
            );
            List<class_3222> players = npc.method_37908().method_8390(class_3222.class, box,
                    player -> isPlayerInLineOfSight(player) && !this.npc.hasPlayerWon(player.method_5667()) && hasBattlePokemon(player) && !isPlayerInBattle(player));

            if (!players.isEmpty()) {
                class_3222 detectedPlayer = players.get(0);

                // When the NPC does not seek, it shows the dialog where it stands and returns
                // false, so the goal never runs. The battle starts later through
                // tryStartBattleAfterDialog.
                if (!this.npc.willSeekPlayer()) {
                    if (this.npc.canSendStartDialog(detectedPlayer)) {
                        String dialog = this.npc.resolveStartDialog(detectedPlayer);
                        this.npc.queueBattleStartAfterDialog(detectedPlayer);
                        net.briretra.kantonpcs.util.NpcDialogBattleProtection.endEngage(detectedPlayer);
                        net.briretra.kantonpcs.util.NpcDialogBattleProtection.open(detectedPlayer);
                        OpenBattleDialogScreenS2CPacket.send(detectedPlayer, this.npc.method_5667(), dialog);
                        this.npc.markStartDialogSent(detectedPlayer);
                        this.npc.stopMovementForDialogLock();
                    }

                    return false;
                }

                // Starts a chase with a 200-tick expiry, then freezes the player and shows the
                // overlay until arrival or cancellation.
                this.npc.chasingPlayer = true;
                this.npc.awaitingStartAtArrival = true;
                this.npc.targetPlayer = detectedPlayer;
                long now = this.npc.method_37908() != null ? this.npc.method_37908().method_8510() : 0L;
                this.npc.chaseExpireTick = now + START_DIALOG_TIMEOUT_TICKS;
                this.npc.lastKnownTargetPos = detectedPlayer.method_19538();
                this.npc.chasingToLastKnown = false;
                this.npc.chaseNoProgressTicks = 0;
                if (detectedPlayer instanceof IFrozenPlayer frozenPlayer) {
                    frozenPlayer.setFrozen(true);
                }
                OpenFreezeOverlayS2CPacket.send(detectedPlayer);
                net.briretra.kantonpcs.util.NpcDialogBattleProtection.beginEngage(detectedPlayer);
                return true;
            }
            KantoNpcs.LOGGER.debug("[DEBUG] No valid players detected.");
            return false;
        }

        @Override
        public void method_6269() {
            // When no dialog is pending, a seeking NPC moves toward the target. Otherwise it shows
            // the post or start dialog immediately and ends the chase.
            if (this.npc.inBattle || this.npc.isOnCooldown()) {
                return;
            }
            if (this.npc.targetPlayer != null) {
                if (this.npc.isPendingDialog(this.npc.targetPlayer)) {
                    return;
                }
                if (this.npc.willSeekPlayer()) {
                    moveToPlayer();
                } else {
                    if (this.npc.hasPlayerWon(this.npc.targetPlayer.method_5667())) {
                        String post = this.npc.resolvePostDialog(this.npc.targetPlayer);
                        net.briretra.kantonpcs.util.NpcDialogBattleProtection.endEngage(this.npc.targetPlayer);
                        net.briretra.kantonpcs.util.NpcDialogBattleProtection.open(this.npc.targetPlayer);
                        OpenBattleDialogScreenS2CPacket.send(this.npc.targetPlayer, this.npc.method_5667(), post);
                        this.npc.chasingPlayer = false;
                        this.npc.targetPlayer = null;
                        return;
                    }

                    String dialog = this.npc.resolveStartDialog(this.npc.targetPlayer);
                    this.npc.queueBattleStartAfterDialog(this.npc.targetPlayer);
                    net.briretra.kantonpcs.util.NpcDialogBattleProtection.endEngage(this.npc.targetPlayer);
                    net.briretra.kantonpcs.util.NpcDialogBattleProtection.open(this.npc.targetPlayer);
                    OpenBattleDialogScreenS2CPacket.send(this.npc.targetPlayer, this.npc.method_5667(), dialog);
                    this.npc.markStartDialogSent(this.npc.targetPlayer);
                    this.npc.stopMovementForDialogLock();
                    this.npc.chasingPlayer = false;
                    this.npc.targetPlayer = null;
                }
            }
        }

        @Override
        public void method_6268() {
            if (this.npc.inBattle || this.npc.isOnCooldown()) {
                return;
            }

            // While the chase lasts, engage protection is renewed on every call.
            if (this.npc.targetPlayer != null && this.npc.chasingPlayer) {
                net.briretra.kantonpcs.util.NpcDialogBattleProtection.pulseEngage(this.npc.targetPlayer);
            }

            if (this.npc.targetPlayer != null && this.npc.targetPlayer.method_5805()) {
                // A target who has entered another battle cancels the seek. While the target's
                // dialog is pending, the NPC waits.
                if (this.isPlayerInBattle(this.npc.targetPlayer)) {
                    this.npc.abortSeekForPlayer(this.npc.targetPlayer, true);
                    return;
                }

                if (this.npc.isPendingDialog(this.npc.targetPlayer)) {
                    return;
                }

                double range = Math.max(1.0, this.npc.getSeekRange());
                double rangeSq = range * range;
                class_243 seekStop = this.npc.computeSeekStopPos(this.npc.targetPlayer);
                double distSq = this.npc.method_5707(seekStop);

                // A target who has already won gets the post dialog and is unfrozen, and the NPC
                // goes home with a 16-second cooldown.
                if (this.npc.hasPlayerWon(this.npc.targetPlayer.method_5667())) {
                    String dialog = this.npc.resolvePostDialog(this.npc.targetPlayer);
                    net.briretra.kantonpcs.util.NpcDialogBattleProtection.endEngage(this.npc.targetPlayer);
                    net.briretra.kantonpcs.util.NpcDialogBattleProtection.open(this.npc.targetPlayer);
                    OpenBattleDialogScreenS2CPacket.send(this.npc.targetPlayer, this.npc.method_5667(), dialog);
                    if (this.npc.targetPlayer instanceof IFrozenPlayer frozenPlayer) {
                        frozenPlayer.setFrozen(false);
                    }
                    CloseFreezeOverlayS2CPacket.send(this.npc.targetPlayer);
                    this.npc.chasingPlayer = false;
                    this.npc.targetPlayer = null;
                    this.npc.returnHome();
                    this.npc.nextEngageAtMs = System.currentTimeMillis() + ENGAGE_COOLDOWN_MS;
                    return;
                }

                boolean arrived = distSq <= SEEK_STOP_ARRIVAL_DIST_SQ;
                // On arrival the start dialog is sent if allowed, and the chase ends either way.
                // Before arrival the NPC paths toward the player again on every call.
                if (arrived && this.npc.awaitingStartAtArrival) {
                    if (this.isPlayerInBattle(this.npc.targetPlayer)) {
                        this.npc.abortSeekForPlayer(this.npc.targetPlayer, true);
                        return;
                    }
                    if (this.npc.canSendStartDialog(this.npc.targetPlayer)) {
                        String dialog = this.npc.resolveStartDialog(this.npc.targetPlayer);
                        this.npc.queueBattleStartAfterDialog(this.npc.targetPlayer);
                        net.briretra.kantonpcs.util.NpcDialogBattleProtection.endEngage(this.npc.targetPlayer);
                        net.briretra.kantonpcs.util.NpcDialogBattleProtection.open(this.npc.targetPlayer);
                        OpenBattleDialogScreenS2CPacket.send(this.npc.targetPlayer, this.npc.method_5667(), dialog);
                        this.npc.markStartDialogSent(this.npc.targetPlayer);
                        this.npc.stopMovementForDialogLock();
                    }
                    this.npc.awaitingStartAtArrival = false;
                    this.npc.chasingPlayer = false;
                    this.npc.targetPlayer = null;
                } else {
                    moveToPlayer();
                }
            }
        }

        @Override
        public boolean method_6266() {
            // When there is no target, hasPlayerWon is asked about a freshly generated UUID that
            // is not in winners. Only chasingToLastKnown then decides whether the goal continues.
            return this.npc.chasingPlayer && (this.npc.targetPlayer != null ? this.npc.targetPlayer.method_5805() : this.npc.chasingToLastKnown)
                    && !this.npc.hasPlayerWon(this.npc.targetPlayer != null ? this.npc.targetPlayer.method_5667() : UUID.randomUUID());
        }

        private void moveToPlayer() {
            // The chase also ends when the target has won. Otherwise a path to the free block
            // beside the player is requested, and a failure is only logged.
            if (this.npc.targetPlayer == null || this.npc.hasPlayerWon(this.npc.targetPlayer.method_5667())) {
                this.npc.chasingPlayer = false;
                this.npc.targetPlayer = null;
                this.npc.returnHome();
                this.npc.nextEngageAtMs = System.currentTimeMillis() + ENGAGE_COOLDOWN_MS;
                return;
            }

            class_243 seekStop = this.npc.computeSeekStopPos(this.npc.targetPlayer);
            class_11 path = this.npc.method_5942().method_6352(seekStop.field_1352, seekStop.field_1351, seekStop.field_1350, 0);
            if (path != null) {
                this.npc.method_5942().method_6334(path, 1.0D);
            } else {
                KantoNpcs.LOGGER.debug("[DEBUG] Failed to find a path to the player.");
            }
        }

        private boolean isPlayerInLineOfSight(class_3222 player) {
            class_243 npcPos = this.npc.method_19538();
            class_243 playerPos = player.method_19538();

            // The dot product must be above 0.98, which is a cone of about 11.5 degrees around the
            // look direction. The ray then runs from eye to eye and must reach the player without
            // hitting anything (field_1333).
            class_243 lookVec = this.npc.method_5828(1.0F).method_1029();
            class_243 directionToPlayer = playerPos.method_1020(npcPos).method_1029();
            double dotProduct = lookVec.method_1026(directionToPlayer);

            boolean isFacingPlayer = dotProduct > 0.98;
            if (!isFacingPlayer) return false;

            class_243 start = npcPos.method_1031(0, this.npc.method_5751(), 0);
            class_243 end = playerPos.method_1031(0, player.method_5751(), 0);

            class_3965 hitResult = this.npc.method_37908().method_17742(new class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this.npc));

            return hitResult.method_17783() == class_239.class_240.field_1333;
        }
    }

    @Override
    public void method_5837(class_3222 player) {
        // For a player who starts tracking, the pose is switched to standing and then to sitting
        // if needed, so the client sees a change. Size, home yaw and the full NBT are then sent to
        // that player only.
        super.method_5837(player);
        if (this.method_37908().field_9236) return;

        if (this.isSitting()) {
            this.method_18380(class_4050.field_18076);
            this.method_18382();
            this.method_18380(class_4050.field_40118);
            this.method_18382();
        } else {
            this.method_18380(class_4050.field_18076);
            this.method_18382();
        }

        SyncNpcSittingPoseS2CPacket.send(player, this.method_5628(), this.isSitting());

        SyncNpcSizeS2CPacket.send(player, this.method_5628(), this.getNpcSize());

        SyncNpcHomeYawS2CPacket.send(player, this.method_5628(), this.getHomeYaw());
        class_2487 data = new class_2487();
        this.method_5652(data);
        ApplyNpcDataS2CPacket.send(player, this.method_5667(), data);
    }

    private class_2960 resolveItemIdentifier(String s) {
        if (s == null) return null;
        String value = s.trim();
        if (value.isEmpty()) return null;

        // Text with a colon is parsed and must exist in the registry. Otherwise the first registry
        // entry whose path equals the text is used, for example "diamond" matches an id with the
        // path diamond. When several namespaces share a path, registry order decides which one is
        // chosen.
        if (value.indexOf(':') >= 0) {
            class_2960 id = class_2960.method_12829(value);
            if (id == null) return null;
            if (!class_7923.field_41178.method_10250(id)) return null;
            return id;
        }

        for (class_2960 id : class_7923.field_41178.method_10235()) {
            if (value.equals(id.method_12832())) return id;
        }
        return null;
    }
}
