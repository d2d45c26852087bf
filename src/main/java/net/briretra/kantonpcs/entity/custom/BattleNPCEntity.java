/*
 * Runs a trainer-style Pokémon battle NPC. Its single goal, DetectAndChasePlayerGoal, watches for
 * an eligible player in front of it. It then either opens a start dialog at once or, when seeking
 * is on, walks to a tile beside that player first. Only after tryStartBattleAfterDialog finds the
 * entry left by queueBattleStartAfterDialog does startBattle run. Each method_5773 call drives the
 * chase, freezes movement while a per-player dialog lock is valid, watches the opponent during
 * battle and walks or snaps the NPC back home. onBattleResult and onBattleEnd record wins and
 * rewards and clear all engagement state. Settings live in BattleNPCConfig, while winners, rematch
 * unlock times, seek settings and the raw reward text are saved beside it in NBT.
 */
package net.briretra.kantonpcs.entity.custom;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.battles.BattleRegistry;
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
import net.briretra.kantonpcs.network.packet.custom.SyncBattleNPCDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncNpcHomeYawS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncNpcSittingPoseS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncNpcSizeS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncPlayerMoneyS2CPacket;
import net.briretra.kantonpcs.util.BattleUtils;
import net.briretra.kantonpcs.util.IFrozenPlayer;
import net.briretra.kantonpcs.util.KPermissions;
import net.briretra.kantonpcs.util.NpcBattleDistanceForfeitGuard;
import net.briretra.kantonpcs.util.NpcBattleSummonGuards;
import net.briretra.kantonpcs.util.NpcCaptureGuards;
import net.briretra.kantonpcs.util.NpcDialogBattleProtection;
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
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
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

/**
 * Engagement is gated three ways: the wall-clock cooldown nextEngageAtMs, the flag inBattle, and
 * the per-player dialog maps that hasProtectedDialogLock scans.
 */
public class BattleNPCEntity extends class_1314 {
    /**
     * Set to true by markStartDialogSent. While it is true for a player, canSendStartDialog
     * refuses that player, and its key set is one of the two that hasProtectedDialogLock checks.
     */
    private final Map<UUID, Boolean> startDialogActive = new HashMap<>();

    private final BattleNPCConfig config;
    /**
     * Reward text as entered, trimmed. It may carry a bracketed suffix or a comma list, and
     * giveConfiguredReward uses it in preference to the single id held by config. It is saved
     * under RewardItemRaw.
     */
    private String rewardItemRaw = "";

    private boolean chasingPlayer = false;
    private boolean returningHome = false;
    /**
     * Player currently being chased or engaged. It is cleared whenever a chase ends, a start
     * dialog is sent on arrival, or a battle ends.
     */
    private class_3222 targetPlayer = null;
    /**
     * Players counted as having beaten this NPC. hasPlayerWon keeps them out of detection and
     * routes their interaction to the post-battle dialog.
     */
    private final Set<UUID> winners = new HashSet<>();
    /**
     * Wall-clock milliseconds at which each win expires. cleanupExpiredRematches and
     * expireRematchIfReady remove the entry and the win together.
     */
    private final Map<UUID, Long> rematchCooldowns = new HashMap<>();
    /**
     * Filled by tryStartBattleAfterDialog and emptied by onBattleEnd and resetNpc.
     */
    private final Set<UUID> battledPlayers = new HashSet<>();
    /**
     * Players whose start dialog should lead to a battle once it completes.
     * tryStartBattleAfterDialog does nothing for a player without an entry here.
     */
    private final Map<UUID, Boolean> pendingDialogCompletion = new HashMap<>();
    /**
     * World time (method_8510) of the last start dialog per player. It drives the 40-tick resend
     * gap in canSendStartDialog and the START_DIALOG_TIMEOUT_TICKS expiry in
     * isDialogLockStillValid.
     */
    private final Map<UUID, Long> lastStartDialogAtTick = new HashMap<>();
    /**
     * World time at which a player's lock first looked invalid (absent, dead or out of range). It
     * starts the grace window in isWithinDialogInvalidGrace.
     */
    private final Map<UUID, Long> dialogInvalidSinceTick = new HashMap<>();
    /**
     * Milliseconds added to System.currentTimeMillis() after a chase is cancelled, a battle ends,
     * or returnHome runs.
     */
    private static final long ENGAGE_COOLDOWN_MS = 16000L;
    private static final long START_DIALOG_TIMEOUT_TICKS = 1200L;
    private static final long START_DIALOG_INVALID_GRACE_TICKS = 40L;
    /**
     * Compared with method_5858, a squared distance, so the dialog stays valid within a radius of
     * 6.
     */
    private static final double START_DIALOG_MAX_DISTANCE_SQ = 36.0;
    /**
     * Squared distance, so the opponent is forced to forfeit beyond a radius of 32.
     */
    private static final double TRAINER_BATTLE_FORFEIT_DISTANCE_SQ = 1024.0;
    /**
     * Squared distance of 1.5, used by idle recovery to decide the NPC is away from home.
     */
    private static final double SEEK_ARRIVAL_DIST_SQ = 2.25;
    /**
     * Squared distance of 0.85 from the seek stop tile's centre, within which the NPC counts as
     * arrived.
     */
    private static final double SEEK_STOP_ARRIVAL_DIST_SQ = 0.7225;
    /**
     * Wall-clock deadline read by isOnCooldown. Zero, as after resetNpc, means no cooldown.
     */
    private long nextEngageAtMs = 0L;
    private boolean inBattle = false;
    /**
     * Makes the distance forfeit attempt run at most once per battle. startBattle and onBattleEnd
     * reset it.
     */
    private boolean distanceForfeitTriggered = false;
    /**
     * Set only by handleOpponentDisconnectAndTeleport. When the NPC next reaches home, it is
     * consumed and the engage cooldown becomes exactly 4000 ms from that moment.
     */
    private boolean postBattleReturnCooldownPending = false;
    @Nullable
    private class_243 lastStablePos = null;
    private boolean blockRodVelocityThisTick = false;
    /**
     * World time until which isRodGuardActive holds the NPC in place. Each touching hook sets it 3
     * ticks ahead.
     */
    private long rodGuardUntilTick = 0L;
    private boolean spawnYawPending = false;
    /**
     * Yaw chosen in method_5943. method_5773 keeps re-applying it until field_6012 reaches 3.
     */
    private float spawnSnappedYaw = 0.0f;
    /**
     * Held on the entity rather than in config. It is saved under SeekRange and never set below 1.
     */
    private int seekRange = 8;
    @Nullable
    private UUID currentOpponentUuid = null;
    /**
     * When it reaches zero the opponent check runs and the counter is set back to 20, so the check
     * runs on every 21st update. startBattle zeroes it so the first check comes on the next
     * update.
     */
    private int battleWatchCooldownTicks = 0;
    /**
     * World time at which a chase gives up. Zero means no deadline has been set.
     */
    private long chaseExpireTick = 0L;
    @Nullable
    private class_243 lastKnownTargetPos = null;
    /**
     * True after the chased player disconnects. The NPC then walks to lastKnownTargetPos instead
     * of a live target.
     */
    private boolean chasingToLastKnown = false;
    /**
     * Progress score kept by ensureMovingTo: plus 5 for each failed path search, minus 1 for each
     * call while navigation is running, and reset when close or when a path is found.
     */
    private int chaseNoProgressTicks = 0;

    /**
     * Counts consecutive updates in which navigation has finished. Any update with an active path
     * resets it.
     */
    private int idleRecoveryTicks = 0;

    /**
     * The config starts with its own defaults. Saved values arrive later through method_5749,
     * readFromConfig or method_5943.
     */
    public BattleNPCEntity(class_1299<? extends class_1314> entityType, class_1937 world) {
        super(entityType, world);
        this.config = new BattleNPCConfig();
    }

    /**
     * Starts from the method_26828 builder and overrides three attributes with 20.0, 0.25 and 1.0.
     */
    public static class_5132.class_5133 createBattleNPCAttributes() {
        return class_1314.method_26828()
                .method_26868(class_5134.field_23716, 20.0)
                .method_26868(class_5134.field_23719, 0.25)
                .method_26868(class_5134.field_23721, 1.0);
    }

    /**
     * Picks MALE, then FEMALE, then GENDERLESS, taking the first the species allows. For example,
     * a female-only species gets FEMALE. A null set, an empty match or any Throwable from the
     * species lookup all fall back to MALE.
     */
    private static Gender defaultGenderFor(Species species) {
        try {
            Set<Gender> allowed = species.getPossibleGenders();
            if (allowed != null) {
                if (allowed.contains(Gender.MALE))
                    return Gender.MALE;
                if (allowed.contains(Gender.FEMALE))
                    return Gender.FEMALE;
                if (allowed.contains(Gender.GENDERLESS))
                    return Gender.GENDERLESS;
            }
        } catch (Throwable ignored) {
        }
        return Gender.MALE;
    }

    /**
     * Builds a level 10, non-shiny charmander and heals it last, so it starts at full health for
     * that level. If the species is not registered, an unconfigured new Pokemon() is returned
     * instead and a warning is logged.
     */
    public Pokemon generateDefaultPokemon() {
        PokemonSpecies species = PokemonSpecies.INSTANCE;
        Species species1 = species.getByName("charmander");
        if (species1 == null) {
            KantoNpcs.LOGGER.warn("Default Pokémon species not found!");
            return new Pokemon();
        }

        Pokemon pokemon = new Pokemon();
        pokemon.setSpecies(species1);
        pokemon.setLevel(10);
        pokemon.setShiny(false);
        pokemon.setGender(defaultGenderFor(species1));
        pokemon.heal();

        return pokemon;
    }

    /**
     * Returns true for every damage source except the two types field_42347 and field_44869.
     * method_5643 below admits only those same two.
     */
    @Override
    public boolean method_5679(class_1282 source) {
        if (!source.method_49708(class_8111.field_42347) && !source.method_49708(class_8111.field_44869)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Sources of any other type return false without reaching super, so only the two listed
        // types can apply damage.
        if (!source.method_49708(class_8111.field_42347) && !source.method_49708(class_8111.field_44869)) {
            return false;
        }
        return super.method_5643(source, amount);
    }

    /**
     * Empty body, so whatever the inherited method would do with strength, x and z is skipped.
     */
    public void method_6005(double strength, double x, double z) {
    }

    @Override
    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 damageSource) {
        // Always false, and super is never called, so the fall distance and multiplier are
        // ignored.
        return false;
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    public boolean method_5931() {
        return false;
    }

    /**
     * Empty body, so the delta values passed in are dropped.
     */
    @Override
    public void method_5762(double deltaX, double deltaY, double deltaZ) {
    }

    @Override
    public boolean method_5675() {
        return false;
    }

    @Override
    protected void method_5959() {
        // The NPC's only goal, at priority 1 in field_6201. All player detection starts from it.
        this.field_6201.method_6277(1, new DetectAndChasePlayerGoal(this));
    }

    @Override
    @Nullable
    public class_1315 method_5943(class_5425 world, class_1266 difficulty,
            class_3730 spawnReason, @Nullable class_1315 entityData) {
        // The yaw the NPC will face at spawn. It is kept as the home yaw and re-applied by
        // method_5773 for the first updates.
        float faceYaw;
        // A kantonpcs_init_facing tag means the current yaw was set on purpose, so it is only
        // wrapped and kept. Otherwise the NPC turns to face the nearest class_3222 in the world.
        if (this.method_5752().contains("kantonpcs_init_facing")) {
            faceYaw = class_3532.method_15393(this.method_36454());
        } else {
            class_3222 nearest = null;
            double bestDistSq = Double.MAX_VALUE;
            for (class_1657 worldPlayer : world.method_18456()) {
                if (worldPlayer instanceof class_3222 serverPlayer) {
                    double d = serverPlayer.method_5858(this);
                    if (d < bestDistSq) {
                        bestDistSq = d;
                        nearest = serverPlayer;
                    }
                }
            }

            if (nearest != null) {
                class_243 npcPos = this.method_19538();
                class_243 pp = nearest.method_19538();
                double dx = pp.field_1352 - npcPos.field_1352;
                double dz = pp.field_1350 - npcPos.field_1350;
                // Converts the offset to a yaw as atan2(dz, dx) in degrees minus 90. For a player
                // straight along +z (dx 0, dz 1), atan2 gives 90 and the yaw is 0. For a player
                // along +x, atan2 gives 0 and the yaw is -90.
                faceYaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
                faceYaw = class_3532.method_15393(faceYaw);
            } else {
                faceYaw = class_3532.method_15393(this.method_36454());
            }
        }

        // The yaw goes through all three setters and method_5808 so that every stored rotation
        // agrees.
        this.method_36456(faceYaw);
        this.method_5847(faceYaw);
        this.method_5636(faceYaw);
        this.method_5808(this.method_23317(), this.method_23318(), this.method_23321(), faceYaw, this.method_36455());
        this.spawnSnappedYaw = faceYaw;
        // method_5773 re-applies spawnSnappedYaw until field_6012 reaches 3, undoing any rotation
        // the first updates would apply.
        this.spawnYawPending = true;
        // The spawn block becomes home and the chosen yaw becomes the home yaw. setHomeYaw also
        // sends it to tracking players when field_9236 is false.
        this.config.setHomePos(this.method_24515());
        this.setHomeYaw(faceYaw);
        this.method_5665(class_2561.method_43470(this.config.getNpcName()));
        this.method_5971();
        // Seeds the fishing-hook pin point so the rod guard has a position even before the first
        // update.
        this.lastStablePos = this.method_19538();
        return super.method_5943(world, difficulty, spawnReason, entityData);
    }

    /**
     * Compares wall-clock time, not world time, so the cooldown keeps running while the world is
     * paused or unloaded.
     */
    private boolean isOnCooldown() {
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
        // When field_9236 is true, the method returns field_5811 at once, so none of the handlers
        // below run on that side.
        if (this.method_37908().field_9236) {
            return class_1269.field_5811;
        }

        // The preset capture handler and then the admin delete handler each get the first chance.
        // Any result other than field_5811 ends the interaction with that result.
        class_1269 presetResult = NPCPresetUseEntityHandler.tryCapturePreset(player, hand, this);
        if (presetResult != class_1269.field_5811) {
            return presetResult;
        }

        class_1269 deleteResult = RemoveNpcUseEntityHandler.tryDeleteWithAdminTool(player, hand, this);
        if (deleteResult != class_1269.field_5811) {
            return deleteResult;
        }

        // A sneaking editor holding class_1802.field_8077 in the main hand removes the NPC.
        // Because this check comes before the data sync below, that item deletes rather than
        // opening the editor.
        if (player instanceof class_3222 editor) {
            if (KPermissions.canEditNpcs(editor) && player.method_5715()
                    && player.method_6047().method_31574(class_1802.field_8077)) {
                this.method_31472();
                player.method_7353(class_2561.method_43470("Battle NPC deleted."), false);
                return class_1269.field_5812;
            }
        }

        // A sneaking editor using hand field_5808 gets the full NBT from method_5652, so the
        // editor sees winners, rematch times and seek settings along with the config.
        if (hand == class_1268.field_5808 && player instanceof class_3222 editPlayer) {
            if (KPermissions.canEditNpcs(editPlayer) && player.method_5715()) {
                class_2487 nbt = new class_2487();
                this.method_5652(nbt);
                SyncBattleNPCDataS2CPacket.send(editPlayer, this.method_5667(), nbt);
                return class_1269.field_5812;
            }
        }

        // Only players who are neither sneaking nor method_7337 and who have already won get the
        // post-battle dialog here. Everyone else falls through to field_5812 with no effect,
        // because battles start only from the goal.
        if (!player.method_7337() && !player.method_5715() && player instanceof class_3222 winner) {
            if (this.hasPlayerWon(winner.method_5667())) {
                String dialog = this.resolvePostDialog(winner);
                NpcDialogBattleProtection.open(winner);
                OpenBattleDialogScreenS2CPacket.send(winner, this.method_5667(), dialog);
            }
        }

        return class_1269.field_5812;
    }

    @Override
    public void method_5773() {
        // Re-applies the spawn yaw while spawnYawPending is set. The flag clears once field_6012
        // reaches 3, so rotation applied during the first few updates is overwritten.
        if (!this.method_37908().field_9236 && this.spawnYawPending) {
            this.method_36456(this.spawnSnappedYaw);
            this.method_5847(this.spawnSnappedYaw);
            this.method_5636(this.spawnSnappedYaw);
            this.method_5808(this.method_23317(), this.method_23318(), this.method_23321(), this.spawnSnappedYaw,
                    this.method_36455());
            if (this.field_6012 >= 3) {
                this.spawnYawPending = false;
            }
        }

        this.blockRodVelocityThisTick = false;
        // While the rod guard runs, velocity is zeroed and the NPC is put back at lastStablePos
        // before super.method_5773. The following movement therefore starts from the pinned point,
        // and field_6017 is reset to 0.
        if (this.isRodGuardActive() && this.lastStablePos != null) {
            super.method_18799(class_243.field_1353);
            this.method_5808(this.lastStablePos.field_1352, this.lastStablePos.field_1351, this.lastStablePos.field_1350,
                    this.method_36454(), this.method_36455());
            this.field_6017 = 0.0f;
            this.blockRodVelocityThisTick = true;
        }

        // Hooks are scanned both before and after super.method_5773, because a hook can reach the
        // NPC during that update. Either scan finding one counts.
        boolean hookBefore = this.handleFishingHooksAroundThis();
        class_243 posBefore = this.method_19538();
        super.method_5773();

        // On every 20th value of field_6012, expired rematch entries and stale dialog locks are
        // pruned, rather than on each update.
        if (!this.method_37908().field_9236 && this.field_6012 % 20 == 0) {
            this.cleanupExpiredRematches();
            this.cleanupStaleDialogLocks();
        }

        if (this.method_60953()) {
            this.method_5932(true, true);
        }

        boolean hookAfter = this.handleFishingHooksAroundThis();
        boolean hadHook = hookBefore || hookAfter;

        // With no hook and no guard, the current position becomes the new stable point. Otherwise
        // the update's movement is undone by restoring lastStablePos, falling back to the position
        // before super if none was recorded.
        if (!hadHook && !this.isRodGuardActive()) {
            this.lastStablePos = this.method_19538();
        } else {
            this.blockRodVelocityThisTick = true;
            if (this.lastStablePos == null) {
                this.lastStablePos = posBefore;
            }
            this.method_18799(class_243.field_1353);
            this.method_5808(this.lastStablePos.field_1352, this.lastStablePos.field_1351, this.lastStablePos.field_1350,
                    this.method_36454(), this.method_36455());
            this.field_6017 = 0.0f;
        }

        class_243 home = this.getHomePosVec();
        // Arrival at home counts when navigation reports done (method_6357) or the NPC is within a
        // squared distance of 0.1 of home. A path that stops short therefore still ends in a snap
        // to the lock anchor or home.
        if (this.isReturningHome() && home != null) {
            double distanceSq = this.method_5707(home);
            if (this.method_5942().method_6357() || distanceSq < 0.1) {
                this.method_5942().method_6340();
                this.method_18799(class_243.field_1353);
                // Gives the method_5962 controller the NPC's own position at speed 0. Any
                // Throwable from it is ignored.
                try {
                    this.method_5962().method_6239(this.method_23317(), this.method_23318(), this.method_23321(), 0.0);
                } catch (Throwable ignored) {
                }

                // With position lock on and an anchor stored, the anchor wins over home. The home
                // yaw is applied in both branches.
                if (this.isLockPos() && this.hasLockAnchor()) {
                    class_243 anchor = this.getLockAnchor();
                    this.method_5808(anchor.field_1352, anchor.field_1351, anchor.field_1350, this.getHomeYaw(),
                            this.method_36455());
                    float hy = this.getHomeYaw();
                    this.method_36456(hy);
                    this.method_5847(hy);
                    this.method_5636(hy);
                } else {
                    this.method_5808(home.field_1352, home.field_1351, home.field_1350, this.getHomeYaw(),
                            this.method_36455());
                    float hy = this.getHomeYaw();
                    this.method_36456(hy);
                    this.method_5847(hy);
                    this.method_5636(hy);
                }

                this.setReturningHome(false);
                this.lastStablePos = this.method_19538();
                // The post-disconnect cooldown of 4000 ms starts only once the NPC is actually
                // home, replacing the longer cooldown set by returnHome.
                if (this.postBattleReturnCooldownPending) {
                    this.postBattleReturnCooldownPending = false;
                    this.nextEngageAtMs = System.currentTimeMillis() + 4000L;
                }
            }
        }

        if (!this.method_37908().field_9236) {
            // A valid dialog lock stops navigation and velocity on every update. enforceIdleFacing
            // then turns the NPC back to its home yaw once it is still.
            if (this.hasProtectedDialogLock()) {
                this.stopMovementForDialogLock();
            }
            this.enforceIdleFacing();
        }

        // Battle watch. Every 21st update, the opponent is looked up by UUID in the server's
        // player list. If they are offline, no longer in a battle, or no opponent id is recorded,
        // the battle is ended on this side.
        if (!this.method_37908().field_9236 && this.inBattle) {
            if (this.battleWatchCooldownTicks > 0) {
                this.battleWatchCooldownTicks--;
            } else {
                this.battleWatchCooldownTicks = 20;

                UUID oppId = this.currentOpponentUuid;
                if (oppId != null) {
                    class_3218 sw = (class_3218) this.method_37908();
                    class_3222 opp = sw.method_8503().method_3760().method_14602(oppId);
                    if (opp != null && this.isPlayerInBattle(opp)) {
                        // The distance forfeit is attempted once. If BattleUtils cannot force it,
                        // the NPC cleans up and ends the battle on its own.
                        if (!this.distanceForfeitTriggered && this.shouldForceDistanceForfeit(opp)) {
                            this.distanceForfeitTriggered = true;
                            boolean forced = BattleUtils.forcePlayerForfeit(opp, this.method_5476().getString());
                            if (!forced) {
                                this.cleanupNpcBattleSummons();
                                this.onBattleEnd();
                            }
                        }
                    } else {
                        this.cleanupNpcBattleSummons();
                        this.onBattleEnd();
                    }
                } else {
                    this.cleanupNpcBattleSummons();
                    this.onBattleEnd();
                }
            }
        }

        if (!this.method_37908().field_9236 && this.chasingPlayer) {
            long now = this.method_37908().method_8510();

            // A deadline is only set here when the target is gone, the chase is not heading to a
            // last known position, and none was set yet. The goal already sets one 200 ticks ahead
            // at detection, so a chase that starts at world time 1000 is abandoned at 1200 unless
            // the NPC arrives first.
            if ((this.targetPlayer == null || !this.targetPlayer.method_5805()) && !this.chasingToLastKnown
                    && this.chaseExpireTick == 0L) {
                this.chaseExpireTick = now + 200L;
            }

            boolean expired = this.chaseExpireTick > 0L && now >= this.chaseExpireTick;

            if (this.targetPlayer != null && this.targetPlayer.method_5805()) {
                // Tracks the target's latest position on every update while it is alive, ready for
                // a later walk to last known position.
                this.lastKnownTargetPos = this.targetPlayer.method_19538();
            }

            if (expired) {
                this.cancelChaseAndReturnHome();
            } else {
                if (this.targetPlayer != null && this.targetPlayer.method_5805()) {
                    double range = Math.max(1.0, (double) this.getSeekRange());
                    double rangeSq = range * range;

                    class_243 seekStop = this.computeSeekStopPos(this.targetPlayer);
                    double distSq = this.method_5707(seekStop);

                    // Arrival means within 0.85 of the centre of the stop tile chosen by
                    // computeSeekStopPos.
                    boolean arrived = distSq <= SEEK_STOP_ARRIVAL_DIST_SQ;

                    // Arriving while the cooldown runs neither sends the dialog nor ends the
                    // chase. The else branch then keeps the NPC at the tile through
                    // ensureMovingTo.
                    if (arrived && !this.isOnCooldown()) {
                        // The chase ends on arrival even when canSendStartDialog refuses. This is
                        // what keeps the goal's tick and this update from both sending a dialog.
                        if (this.canSendStartDialog(this.targetPlayer)) {
                            String dialog = this.resolveStartDialog(this.targetPlayer);
                            // The pending entry is created before the dialog packet goes out, so a
                            // completion handled after sending finds it.
                            this.queueBattleStartAfterDialog(this.targetPlayer);

                            OpenBattleDialogScreenS2CPacket.send(this.targetPlayer, this.method_5667(), dialog);

                            // Marks the lock and resets the engage cooldown to 1000 ms, then
                            // freezes movement so the NPC stands still during the dialog.
                            this.markStartDialogSent(this.targetPlayer);
                            this.stopMovementForDialogLock();
                        }
                        this.chasingPlayer = false;
                        this.targetPlayer = null;
                    } else {
                        this.ensureMovingTo(this.computeSeekStopPos(this.targetPlayer));
                    }

                } else {
                    // After a disconnect, the NPC walks to the last known position and goes home
                    // once within a distance of 1 of it. With no last known position it goes home
                    // at once.
                    if (this.chasingToLastKnown && this.lastKnownTargetPos != null) {
                        double d2 = this.method_5707(this.lastKnownTargetPos);
                        if (d2 <= 1.0D) {
                            this.cancelChaseAndReturnHome();
                        } else {
                            this.ensureMovingTo(this.lastKnownTargetPos);
                        }
                    } else {
                        this.cancelChaseAndReturnHome();
                    }
                }
            }
        }

        if (!this.method_37908().field_9236) {
            // Idle recovery. If the NPC has stood still for 220 consecutive updates with no
            // battle, chase, return or dialog lock, and is farther than 1.5 from home, it walks
            // home. For example, being pushed 3 blocks away gives a squared distance of 9, above
            // 2.25.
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
                    double d2 = this.method_5707(hp);

                    if (d2 > SEEK_ARRIVAL_DIST_SQ && this.idleRecoveryTicks >= 220) {
                        this.returnHome();
                        this.idleRecoveryTicks = 0;
                    }
                }
            }
        }
    }

    /**
     * Picks the block beside the player on the side facing the NPC, along whichever axis has the
     * larger offset, with ties going to x. For an NPC at block (10,64,3) and a player at (5,64,4):
     * dx is 5 and dz is -1, so ox is 1 and the preferred tile is (6,64,4).
     */
    private class_243 computeSeekStopPos(class_3222 player) {
        // With a null player the NPC's own position is returned. With a null world the player's
        // position is returned.
        if (player == null || this.method_37908() == null)
            return (player != null) ? player.method_19538() : this.method_19538();

        class_2338 playerPos = player.method_24515();
        class_2338 npcPos = this.method_24515();

        int dx = npcPos.method_10263() - playerPos.method_10263();
        int dz = npcPos.method_10260() - playerPos.method_10260();

        int ox = 0, oz = 0;
        if (Math.abs(dx) >= Math.abs(dz)) {
            ox = (dx == 0) ? 0 : (dx > 0 ? 1 : -1);
        } else {
            oz = (dz == 0) ? 0 : (dz > 0 ? 1 : -1);
        }

        class_2338 preferred = playerPos.method_10069(ox, 0, oz);

        // If the preferred tile is blocked, the four neighbours are tried in the fixed order +x,
        // -x, +z, -z. When the NPC stands on the player's block, the preferred tile equals
        // playerPos and is skipped.
        class_2338[] candidates = new class_2338[] {
                preferred,
                playerPos.method_10069(1, 0, 0),
                playerPos.method_10069(-1, 0, 0),
                playerPos.method_10069(0, 0, 1),
                playerPos.method_10069(0, 0, -1)
        };

        for (class_2338 cand : candidates) {
            if (cand.equals(playerPos))
                continue;
            if (isValidSeekStopPos(cand)) {
                // Returns the centre of the tile via method_24953, so the arrival radius is
                // measured from there.
                return class_243.method_24953(cand);
            }
        }

        // With no usable tile, the NPC heads for the player's own position.
        return player.method_19538();
    }

    /**
     * A tile is usable when its block's collision shape at pos is empty (method_1110) and the
     * block beneath passes method_26212. A null world rejects every tile.
     */
    private boolean isValidSeekStopPos(class_2338 pos) {
        if (this.method_37908() == null)
            return false;

        if (!this.method_37908().method_8320(pos).method_26220(this.method_37908(), pos).method_1110())
            return false;

        class_2338 below = pos.method_10074();
        return this.method_37908().method_8320(below).method_26212(this.method_37908(), below);
    }

    /**
     * Navigation only starts a fresh path when none is running and the destination is farther than
     * 1. A running path is left alone, so this can be called on every update without restarting
     * it.
     */
    private void ensureMovingTo(class_243 dest) {
        if (dest == null)
            return;

        double d2 = this.method_5707(dest);
        boolean far = d2 > 1.0D;

        if (far && this.method_5942().method_6357()) {
            class_11 path = this.method_5942().method_6352(dest.field_1352, dest.field_1351, dest.field_1350, 0);
            if (path != null) {
                this.method_5942().method_6334(path, 1.0D);
                this.chaseNoProgressTicks = 0;
            } else {
                // A failed path search adds 5 and each call while moving removes 1, so repeated
                // failures outweigh slow progress.
                this.chaseNoProgressTicks += 5;
            }
        } else if (far) {
            this.chaseNoProgressTicks = Math.max(0, this.chaseNoProgressTicks - 1);
        } else {
            this.chaseNoProgressTicks = 0;
        }

        // When the score passes 40 and the destination is more than 3 away, a new path is forced
        // even while one is running. For example, nine failed searches in a row reach 45.
        if (this.chaseNoProgressTicks > 40 && d2 > 9.0D) {
            class_11 path = this.method_5942().method_6352(dest.field_1352, dest.field_1351, dest.field_1350, 0);
            if (path != null) {
                this.method_5942().method_6334(path, 1.0D);
                this.chaseNoProgressTicks = 0;
            }
        }
    }

    private boolean isRodGuardActive() {
        // Compares world time, so the guard lasts three world ticks from the last touching hook.
        return this.method_37908() != null && this.method_37908().method_8510() < this.rodGuardUntilTick;
    }

    /**
     * When not in battle, not returning home and not navigating, the NPC snaps to its home yaw if
     * it is off by more than 1.5 degrees. For example, with a home yaw of 90 and a current yaw of
     * 85, the wrapped delta is 5, so it snaps.
     */
    private void enforceIdleFacing() {
        boolean navigating = !this.method_5942().method_6357();

        if (!this.inBattle && !this.returningHome && !navigating) {
            float desired = this.getHomeYaw();
            float current = this.method_36454();
            float delta = class_3532.method_15393(desired - current);
            if (Math.abs(delta) > 1.5f) {
                this.method_36456(desired);
                this.method_5847(desired);
                this.method_5636(desired);
                this.method_5808(this.method_23317(), this.method_23318(), this.method_23321(), desired,
                        this.method_36455());
            }
        }
    }

    /**
     * Finds class_1536 entities with a non-null method_24921 owner inside the NPC's box grown by
     * 14. A hook counts only if its owner is a class_3222 and it either reports the NPC through
     * method_26957 or its box, grown by 0.4, overlaps the NPC's.
     */
    private boolean handleFishingHooksAroundThis() {
        boolean found = false;
        List<class_1536> hooks = this.method_37908().method_8390(class_1536.class,
                this.method_5829().method_1014(14.0D), candidate -> candidate.method_24921() != null);
        if (hooks.isEmpty())
            return false;

        for (class_1536 hook : hooks) {
            class_1297 owner = hook.method_24921();
            if (owner instanceof class_3222 player) {
                boolean touches = hook.method_26957() == this
                        || hook.method_5829().method_1014(0.4D).method_994(this.method_5829());
                if (!touches)
                    continue;
                try {
                    // Each touching hook starts a 3-tick guard, puts a 20-tick cooldown on the
                    // owner's rods and is removed with method_31472. The return value tells
                    // method_5773 whether to pin the NPC.
                    this.rodGuardUntilTick = this.method_37908().method_8510() + 3L;
                } catch (Exception ignored) {
                }
                this.applyRodCooldown(player, 20);
                hook.method_31472();
                found = true;
            }
        }
        return found;
    }

    /**
     * Both hands are checked separately, so a rod in either hand gets the cooldown. Exceptions
     * from the cooldown manager are ignored per hand.
     */
    private void applyRodCooldown(class_3222 player, int ticks) {
        class_1799 main = player.method_6047();
        class_1799 off = player.method_6079();
        if (isAnyRod(main.method_7909())) {
            try {
                player.method_7357().method_7906(main.method_7909(), ticks);
            } catch (Exception ignored) {
            }
        }
        if (isAnyRod(off.method_7909())) {
            try {
                player.method_7357().method_7906(off.method_7909(), ticks);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Matches class_1802.field_8378 by identity, and items in the cobblemon namespace only when
     * their path is poke_rod, great_rod or ultra_rod.
     */
    private boolean isAnyRod(class_1792 item) {
        if (item == class_1802.field_8378)
            return true;
        class_2960 id = class_7923.field_41178.method_10221(item);
        if (id == null)
            return false;
        if (!"cobblemon".equals(id.method_12836()))
            return false;
        String p = id.method_12832();
        return "poke_rod".equals(p) || "great_rod".equals(p) || "ultra_rod".equals(p);
    }

    public void returnHome() {
        // While a dialog lock is valid, returning home is replaced by standing still, so the NPC
        // cannot walk away mid-dialog.
        if (this.hasProtectedDialogLock()) {
            this.stopMovementForDialogLock();
            return;
        }

        // The max keeps any longer cooldown already set, so this only ever extends the deadline to
        // at least 16000 ms from now.
        this.nextEngageAtMs = Math.max(this.nextEngageAtMs, System.currentTimeMillis() + ENGAGE_COOLDOWN_MS);
        class_243 home = this.getHomePosVec();
        if (home != null) {
            class_11 path = this.method_5942().method_6352(home.field_1352, home.field_1351, home.field_1350, 0);
            // With no path, the NPC teleports home instead of leaving returningHome set with
            // nowhere to go. With no home, only the cooldown changes.
            if (path != null) {
                this.method_5942().method_6334(path, 1.0D);
                this.setReturningHome(true);
            } else {
                this.teleportHomeSafe();
            }
        }
    }

    /**
     * Used when no path home exists or a chased player disconnects. It refuses during a dialog
     * lock and when home or the world is missing or method_31481 reports true.
     */
    private void teleportHomeSafe() {
        if (this.hasProtectedDialogLock()) {
            this.stopMovementForDialogLock();
            return;
        }

        class_243 home = this.getHomePosVec();
        if (home == null || this.method_37908() == null || this.method_31481()) {
            return;
        }

        try {
            this.method_5942().method_6340();
        } catch (Exception ignored) {
        }
        this.method_18799(class_243.field_1353);

        if (this.isLockPos() && this.hasLockAnchor()) {
            class_243 anchor = this.getLockAnchor();
            this.method_5808(anchor.field_1352, anchor.field_1351, anchor.field_1350, this.getHomeYaw(),
                    this.method_36455());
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

        this.setReturningHome(false);
        this.lastStablePos = this.method_19538();
        // Consumes the pending post-disconnect cooldown the same way the home arrival code in
        // method_5773 does.
        if (this.postBattleReturnCooldownPending) {
            this.postBattleReturnCooldownPending = false;
            this.nextEngageAtMs = System.currentTimeMillis() + 4000L;
        }
    }

    /**
     * Forfeit is forced when the player is removed, dead or in another world, or farther than 32.
     * For example, 33 away gives 1089, above 1024.
     */
    private boolean shouldForceDistanceForfeit(class_3222 player) {
        if (player == null || player.method_31481() || !player.method_5805()) {
            return true;
        }
        if (player.method_37908() != this.method_37908()) {
            return true;
        }
        return this.method_5858(player) > TRAINER_BATTLE_FORFEIT_DISTANCE_SQ;
    }

    /**
     * Unfreezes the target and closes its overlay before clearing chase state. The cooldown is set
     * to exactly 16000 ms, and returnHome's max leaves it the same or later.
     */
    private void cancelChaseAndReturnHome() {
        if (this.targetPlayer != null) {
            CloseFreezeOverlayS2CPacket.send(this.targetPlayer);
        }
        if (this.targetPlayer instanceof IFrozenPlayer fp) {
            fp.setFrozen(false);
        }
        this.chasingPlayer = false;
        this.chasingToLastKnown = false;
        this.targetPlayer = null;
        this.lastKnownTargetPos = null;
        this.chaseExpireTick = 0L;
        this.chaseNoProgressTicks = 0;
        this.nextEngageAtMs = System.currentTimeMillis() + ENGAGE_COOLDOWN_MS;
        this.returnHome();
    }

    /**
     * The freeze overlay is closed and the player unfrozen before any check, so both happen even
     * when no battle starts.
     * No battle starts while the player is already in a battle, the NPC is in one, or the engage
     * cooldown is running. inBattle and the opponent id are set before BattleUtils.startBattle is
     * called.
     */
    private void startBattle(class_3222 player) {
        // The overlay closes and the player is unfrozen before any check, so a refused battle
        // never leaves the player frozen.
        CloseFreezeOverlayS2CPacket.send(player);
        if (player instanceof IFrozenPlayer frozenPlayer) {
            frozenPlayer.setFrozen(false);
        }
        if (isPlayerInBattle(player)) {
            return;
        }

        if (this.inBattle || this.isOnCooldown()) {
            return;
        }

        class_243 npcPos = this.method_19538();
        class_243 playerPos = player.method_19538();
        double dx = playerPos.field_1352 - npcPos.field_1352;
        double dz = playerPos.field_1350 - npcPos.field_1350;

        // The NPC turns only when the horizontal offset is not about zero, using the same yaw
        // formula as method_5943. A player straight above or below therefore leaves the yaw
        // unchanged.
        if (dx * dx + dz * dz > 1e-6) {
            float faceYaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
            faceYaw = class_3532.method_15393(faceYaw);
            this.method_36456(faceYaw);
            this.method_5847(faceYaw);
            this.method_5636(faceYaw);
            this.method_5808(this.method_23317(), this.method_23318(), this.method_23321(), faceYaw,
                    this.method_36455());
        }

        this.currentOpponentUuid = player.method_5667();
        // Zeroing the watch counter makes the first opponent check run on the next update.
        // Resetting the forfeit flag allows a new forfeit attempt in this battle.
        this.battleWatchCooldownTicks = 0;
        this.distanceForfeitTriggered = false;
        this.inBattle = true;
        BattleUtils.startBattle(this, player);
    }

    /**
     * A player is in a battle when BattleRegistry has any battle listing them, not only one with
     * this NPC.
     */
    private boolean isPlayerInBattle(class_3222 player) {
        BattleRegistry registry = BattleRegistry.INSTANCE;
        return registry.getBattleByParticipatingPlayer(player) != null;
    }

    /**
     * Removes the three lock entries for one player. lastStartDialogAtTick is left in place, so
     * callers that need a full reset remove it themselves.
     */
    private void clearPlayerDialogLock(UUID playerId) {
        if (playerId == null) {
            return;
        }
        pendingDialogCompletion.remove(playerId);
        startDialogActive.remove(playerId);
        dialogInvalidSinceTick.remove(playerId);
    }

    /**
     * Decides whether one player's dialog lock should still hold the NPC. With no pending or
     * active entry it is invalid and the grace record is dropped.
     */
    private boolean isDialogLockStillValid(UUID playerId) {
        if (playerId == null || this.method_37908() == null || this.method_37908().field_9236) {
            return false;
        }

        if (!pendingDialogCompletion.containsKey(playerId) && !Boolean.TRUE.equals(startDialogActive.get(playerId))) {
            dialogInvalidSinceTick.remove(playerId);
            return false;
        }

        long now = this.method_37908().method_8510();
        class_3218 serverWorld = (class_3218) this.method_37908();
        class_3222 player = serverWorld.method_8503().method_3760().method_14602(playerId);

        // An absent, removed, dead or other-world player, or one farther than 6, keeps the lock
        // only within the grace window that starts at the first such check.
        if (player == null || player.method_31481() || !player.method_5805()
                || player.method_37908() != this.method_37908()) {
            return isWithinDialogInvalidGrace(playerId, now);
        }

        if (this.method_5858(player) > START_DIALOG_MAX_DISTANCE_SQ) {
            return isWithinDialogInvalidGrace(playerId, now);
        }

        // Once the player is back in range, the grace record is cleared. The lock then holds until
        // START_DIALOG_TIMEOUT_TICKS after the start dialog: for a dialog sent at 5000 and checked
        // at 6300, the age of 1300 exceeds 1200 and the lock is invalid. A queued player with no
        // recorded start time stays valid while in range.
        dialogInvalidSinceTick.remove(playerId);
        Long startedAt = lastStartDialogAtTick.get(playerId);
        if (startedAt != null) {
            long ageTicks = now - startedAt;
            if (ageTicks > START_DIALOG_TIMEOUT_TICKS) {
                return false;
            }
        }
        return true;
    }

    /**
     * True if any tracked player has a valid lock. Each check may start a grace record in
     * dialogInvalidSinceTick, but it is put only once, so repeated calls in the same update do not
     * move the start.
     */
    private boolean hasProtectedDialogLock() {
        if (this.method_37908() == null || this.method_37908().field_9236) {
            return false;
        }

        for (UUID playerId : pendingDialogCompletion.keySet()) {
            if (isDialogLockStillValid(playerId)) {
                return true;
            }
        }

        for (UUID playerId : startDialogActive.keySet()) {
            if (isDialogLockStillValid(playerId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The first call records now and returns true. Later calls return true while fewer than 40
     * ticks have passed, so a lock first invalid at 100 holds through 139 and fails at 140.
     */
    private boolean isWithinDialogInvalidGrace(UUID playerId, long now) {
        Long invalidSince = dialogInvalidSinceTick.get(playerId);
        if (invalidSince == null) {
            dialogInvalidSinceTick.put(playerId, now);
            return true;
        }
        return (now - invalidSince.longValue()) < START_DIALOG_INVALID_GRACE_TICKS;
    }

    /**
     * Stops navigation, zeroes velocity and tells the method_5962 controller to stay at the
     * current position at speed 0. Throwables from that last call are ignored.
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
     * Ends one player's lock, using playerId when given and the player's own id otherwise, so
     * cleanupStaleDialogLocks can clear players who are offline. It drops the lock entries and
     * start time, frees the chase target if it is that player, unfreezes them and closes their
     * overlay.
     */
    private void abortDialogLock(@Nullable class_3222 player, @Nullable UUID playerId, boolean applyCooldown) {
        UUID resolvedId = playerId != null ? playerId : (player != null ? player.method_5667() : null);

        if (resolvedId != null) {
            this.clearPlayerDialogLock(resolvedId);
            lastStartDialogAtTick.remove(resolvedId);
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

        // The max keeps any longer cooldown, so a one-second floor never shortens the 16000 ms set
        // elsewhere.
        if (applyCooldown) {
            this.nextEngageAtMs = Math.max(this.nextEngageAtMs, System.currentTimeMillis() + 1_000L);
        }

        // The NPC returns home only when it is neither battling nor chasing. returnHome itself
        // still stands still if another player's lock is valid.
        if (!this.inBattle && !this.chasingPlayer && !this.chasingToLastKnown) {
            this.returnHome();
        }
    }

    /**
     * Fuller abort, used when the target has entered some other battle. Besides the lock it ends
     * the engage protection, clears all chase fields and stops navigation. With applyCooldown,
     * nextEngageAtMs is set to exactly one second from now rather than maxed.
     */
    private void abortSeekForPlayer(@Nullable class_3222 player, boolean applyCooldown) {
        UUID playerId = player != null ? player.method_5667() : null;

        if (playerId != null) {
            clearPlayerDialogLock(playerId);
            lastStartDialogAtTick.remove(playerId);
        }

        if (player != null) {
            NpcDialogBattleProtection.endEngage(player);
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

        this.chasingPlayer = false;
        this.chasingToLastKnown = false;
        this.lastKnownTargetPos = null;
        this.chaseExpireTick = 0L;
        this.chaseNoProgressTicks = 0;
        this.method_5942().method_6340();

        if (applyCooldown) {
            this.nextEngageAtMs = System.currentTimeMillis() + 1_000L;
        }

        this.returnHome();
    }

    private void cleanupStaleDialogLocks() {
        if (this.method_37908() == null || this.method_37908().field_9236) {
            return;
        }

        // The keys are copied into a new set first, because abortDialogLock removes entries from
        // both maps during the loop.
        Set<UUID> tracked = new HashSet<>();
        tracked.addAll(pendingDialogCompletion.keySet());
        tracked.addAll(startDialogActive.keySet());

        if (tracked.isEmpty()) {
            return;
        }

        class_3218 serverWorld = (class_3218) this.method_37908();
        for (UUID playerId : tracked) {
            // The player may be null when offline. abortDialogLock then works from the id alone
            // and skips the unfreeze and packet.
            class_3222 player = serverWorld.method_8503().method_3760().method_14602(playerId);
            if (!isDialogLockStillValid(playerId)) {
                abortDialogLock(player, playerId, true);
            }
        }
    }

    public void onBattleResult(class_3222 player, boolean playerWon) {
        // Callers without an amulet coin flag get the non-doubled money reward.
        this.onBattleResult(player, playerWon, false);
    }

    public void onBattleResult(class_3222 player, boolean playerWon, boolean amuletCoinActive) {
        try {
            // firstWin is read before markPlayerWon records the win. Items and money go out on the
            // first win, or on every win when rewardResetAlways is on. The victory command runs on
            // every win.
            if (playerWon) {
                UUID pid = player.method_5667();
                boolean resetAlways = this.isRewardResetAlways();
                boolean firstWin = !this.hasPlayerWon(pid);
                this.markPlayerWon(pid);
                if (firstWin || resetAlways) {
                    this.giveConfiguredReward(player, amuletCoinActive);
                }
                this.runConfiguredRewardCommand(player);
                // With reset-always on, the win is cleared straight after the reward, so the
                // player can be detected and battled again. hasPlayerWon also ignores winners in
                // that mode.
                if (resetAlways) {
                    this.clearPlayerWin(pid);
                }
            }
        } catch (Exception e) {
            KantoNpcs.LOGGER.warn("Failed to mark battle result for player {}: {}",
                    player.method_5477().getString(), e.getMessage());
        }
    }

    /**
     * Tears down all engagement state after a battle: stops distance watching, removes summons,
     * makes the team catchable again, heals it and clears every dialog map for all players, not
     * only the opponent. It finishes with a 16000 ms cooldown and a return home.
     */
    public void onBattleEnd() {
        NpcBattleDistanceForfeitGuard.unwatch(this.currentOpponentUuid);
        this.cleanupNpcBattleSummons();

        try {
            NpcCaptureGuards.clearUncatchable(this.getNpcPokemons());
        } catch (Exception ignored) {
        }
        if (this.targetPlayer != null) {
            NpcDialogBattleProtection.clear(this.targetPlayer);
        }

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
        this.nextEngageAtMs = System.currentTimeMillis() + ENGAGE_COOLDOWN_MS;
        this.returnHome();
        // Setting the flag after returnHome keeps it set even when returnHome teleported instead
        // of pathing. The next update then sees navigation finished and snaps the NPC to home with
        // the home yaw.
        this.setReturningHome(true);
    }

    public void handleOpponentDisconnect(UUID playerId) {
        if (playerId == null)
            return;

        // A disconnect of the current opponent ends the battle like any other. A disconnect of the
        // chased player switches the chase to that player's last position.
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
            // The deadline is only pushed forward, to at least 200 ticks from now, so a disconnect
            // cannot shorten a running chase.
            long now = this.method_37908() != null ? this.method_37908().method_8510() : 0L;
            if (this.chaseExpireTick <= now) {
                this.chaseExpireTick = now + 200L;
            }
        }
    }

    public void handleOpponentDisconnectAndTeleport(UUID playerId) {
        if (playerId == null)
            return;

        // Unlike onBattleEnd, the battle case neither heals the team nor clears dialog maps. It
        // flags the 4000 ms cooldown to start once the NPC is home and walks back.
        if (this.inBattle && playerId.equals(this.currentOpponentUuid)) {
            this.cleanupNpcBattleSummons();
            this.chasingPlayer = false;
            this.targetPlayer = null;
            this.chasingToLastKnown = false;
            this.lastKnownTargetPos = null;
            this.inBattle = false;
            this.currentOpponentUuid = null;
            this.postBattleReturnCooldownPending = true;
            this.returnHome();
            return;
        }

        // A chase of the disconnected player ends at once with a 16000 ms cooldown and a teleport
        // home rather than a walk.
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
        // Passes the team and a radius of 96 to NpcBattleSummonGuards.
        NpcBattleSummonGuards.cleanupForNpc(this, this.getNpcPokemons(), 96.0D);
    }

    private void healNpcTeam() {
        // Null entries are skipped. Any exception stops the loop and is ignored, so later team
        // members may stay unhealed.
        try {
            for (Pokemon pokemon : this.getNpcPokemons()) {
                if (pokemon != null) {
                    pokemon.heal();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Full reset: wins and rematch times are wiped, the team is healed and every chase, battle and
     * dialog field is cleared. nextEngageAtMs of 0 lets the NPC engage at once, and it is moved to
     * its anchor or home immediately without pathing.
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
                this.method_5808(anchor.field_1352, anchor.field_1351, anchor.field_1350, this.getHomeYaw(),
                        this.method_36455());
                float hy = this.getHomeYaw();
                this.method_36456(hy);
                this.method_5847(hy);
                this.method_5636(hy);
            } else {
                this.method_5808(home.field_1352, home.field_1351, home.field_1350, this.getHomeYaw(),
                        this.method_36455());
                float hy = this.getHomeYaw();
                this.method_36456(hy);
                this.method_5847(hy);
                this.method_5636(hy);
            }
            // The stable point follows the new position, so the rod guard does not pull the NPC
            // back to where it stood before the reset.
            this.lastStablePos = this.method_19538();
        } else {
            this.lastStablePos = this.method_19538();
        }
    }

    public boolean isReturningHome() {
        return this.returningHome;
    }

    public void setReturningHome(boolean returningHome) {
        this.returningHome = returningHome;
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // Config and RewardItemRaw are only written when method_5682 is available, since config
        // needs method_30611 from it. Winners, rematch times and seek settings are written in
        // every case.
        if (this.method_5682() != null) {

            this.config.writeToNbt(nbt, this.method_5682().method_30611());

            try {
                nbt.method_10582("RewardItemRaw", this.rewardItemRaw == null ? "" : this.rewardItemRaw);
            } catch (Throwable ignored) {
            }
        }

        // Winners are stored as a list of UUID strings, which method_5749 reads back with type 8.
        class_2499 winnerList = new class_2499();
        for (UUID id : this.winners) {
            winnerList.add(class_2519.method_23256(id.toString()));
        }
        nbt.method_10566("Winners", winnerList);
        this.writeRematchCooldowns(nbt);

        // Seek range is written from the entity field, not from config, because the field is where
        // it is kept.
        nbt.method_10556("SeekPlayer", this.willSeekPlayer());
        nbt.method_10569("SeekRange", this.getSeekRange());
    }

    /** Both writers store each winner's rematch unlock time under RematchCooldowns. */
    private void writeRematchCooldowns(class_2487 nbt) {
        class_2499 rematchList = new class_2499();
        for (Map.Entry<UUID, Long> entry : this.rematchCooldowns.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            class_2487 rematchTag = new class_2487();
            rematchTag.method_10582("PlayerUuid", entry.getKey().toString());
            rematchTag.method_10544("UnlockAt", entry.getValue());
            rematchList.add(rematchTag);
        }
        nbt.method_10566("RematchCooldowns", rematchList);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        try {
            // RewardItemRaw is read before super and the config so that a failure here, ignored by
            // the catch, does not stop the rest of the load.
            if (nbt.method_10545("RewardItemRaw")) {
                this.rewardItemRaw = nbt.method_10558("RewardItemRaw");
            }
        } catch (Throwable ignored) {
        }
        super.method_5749(nbt);

        // The registry manager comes from RegistryManagerUtil instead of method_5682, so loading
        // does not depend on method_5682 being available.
        class_5455 registryManager = RegistryManagerUtil.getDynamicRegistryManager(this);

        this.config.readFromNbt(nbt, registryManager);

        // The visible name is refreshed from the loaded config.
        this.method_5665(class_2561.method_43470(this.config.getNpcName()));

        this.winners.clear();
        // 9 = list tag, 8 = string tag
        if (nbt.method_10573("Winners", 9)) {
            class_2499 list = nbt.method_10554("Winners", 8);
            for (int i = 0; i < list.size(); i++) {
                try {
                    // A malformed UUID string is skipped on its own, and the rest of the list
                    // still loads.
                    this.winners.add(UUID.fromString(list.method_10608(i)));
                } catch (Exception ignored) {
                }
            }
        }
        this.rematchCooldowns.clear();
        // 10 = compound tag, 4 = long tag
        if (nbt.method_10573("RematchCooldowns", 9)) {
            class_2499 list = nbt.method_10554("RematchCooldowns", 10);
            for (int i = 0; i < list.size(); i++) {
                class_2487 rematchTag = list.method_10602(i);
                // An entry needs both PlayerUuid and a long UnlockAt. Anything else is dropped.
                if (rematchTag.method_10545("PlayerUuid") && rematchTag.method_10573("UnlockAt", 4)) {
                    try {
                        this.rematchCooldowns.put(UUID.fromString(rematchTag.method_10558("PlayerUuid")),
                                rematchTag.method_10537("UnlockAt"));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // Rematch entries whose wall-clock time has passed are pruned at once, so a win that
        // expired while the NPC was unloaded is gone on load.
        this.cleanupExpiredRematches();

        if (nbt.method_10545("SeekPlayer")) {
            this.setSeekPlayer(nbt.method_10577("SeekPlayer"));
        }

        if (nbt.method_10545("SeekRange")) {
            // The stored range is floored to 1 here, and setSeekRange floors it again.
            this.setSeekRange(Math.max(1, nbt.method_10550("SeekRange")));
        }

        // Re-applying sitting and size through their setters sets the pose and sends both to
        // tracking players when field_9236 is false.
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

    /**
     * Stores the size and, when field_9236 is false, sends it to every player returned by
     * PlayerLookup.tracking.
     */
    public void setNpcSize(float npcSize) {
        this.config.setNpcSize(npcSize);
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
     * Builds a new vector on each call and returns null when no anchor is stored.
     */
    public class_243 getLockAnchor() {
        return this.config.hasLockAnchor()
                ? new class_243(this.config.getLockX(), this.config.getLockY(), this.config.getLockZ())
                : null;
    }

    public void setLockAnchor(class_243 v) {
        // A null vector is ignored, so this cannot clear an anchor.
        if (v != null)
            this.config.setLockAnchor(v.field_1352, v.field_1351, v.field_1350);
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

    /**
     * Stores the yaw and, when field_9236 is false, sends it to every tracking player. The yaw is
     * used both by enforceIdleFacing and by every snap home.
     */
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
     * Refuses when the player's start dialog is active or a battle is pending for them, when the
     * last start dialog was under 40 ticks ago, or when the cooldown runs. For example, a last
     * dialog at 1000 refuses at 1030 and allows at 1040.
     */
    private boolean canSendStartDialog(class_3222 player) {
        if (Boolean.TRUE.equals(startDialogActive.get(player.method_5667()))) {
            return false;
        }

        if (this.method_37908() == null) {
            return false;
        }

        long now = this.method_37908().method_8510();
        Long last = lastStartDialogAtTick.get(player.method_5667());

        boolean pending = pendingDialogCompletion.containsKey(player.method_5667());

        return !pending && (last == null || now - last >= 40L) && !isOnCooldown();
    }

    private void markStartDialogSent(class_3222 player) {
        // The active flag is set even when the world is null. The start time and the 1000 ms
        // cooldown are only recorded when it is not.
        startDialogActive.put(player.method_5667(), true);
        if (this.method_37908() == null) {
            return;
        }

        long now = this.method_37908().method_8510();
        lastStartDialogAtTick.put(player.method_5667(), now);
        dialogInvalidSinceTick.remove(player.method_5667());
        // This overwrites nextEngageAtMs instead of taking the max.
        this.nextEngageAtMs = System.currentTimeMillis() + 1_000L;
    }

    /**
     * Looks up the dialog by the player's stored language and joins the start lines with [n]. For
     * example, lines Hi and Battle! become Hi[n]Battle!. Null or empty lines give an empty string.
     */
    public String resolveStartDialog(class_3222 player) {
        String lang = PlayerLanguageStorage.getLanguage(player.method_5667());
        ResolvedDialogSegments resolved = DialogRepository.get(config.getDialogId(), lang);
        List<String> lines = resolved.start();
        if (lines == null || lines.isEmpty())
            return "";
        return String.join("[n]", lines);
    }

    /**
     * Same join as resolveStartDialog, applied to the end segment.
     */
    public String resolveEndDialog(class_3222 player) {
        String lang = PlayerLanguageStorage.getLanguage(player.method_5667());
        ResolvedDialogSegments resolved = DialogRepository.get(config.getDialogId(), lang);
        List<String> lines = resolved.end();
        if (lines == null || lines.isEmpty())
            return "";
        return String.join("[n]", lines);
    }

    /**
     * Same join, applied to the post segment shown to players who have already won.
     */
    public String resolvePostDialog(class_3222 player) {
        String lang = PlayerLanguageStorage.getLanguage(player.method_5667());
        ResolvedDialogSegments resolved = DialogRepository.get(config.getDialogId(), lang);
        List<String> lines = resolved.post();
        if (lines == null || lines.isEmpty())
            return "";
        return String.join("[n]", lines);
    }

    /**
     * Copies ten settings into the given config. Home, lock anchor, team, rewards and seek
     * settings are not copied.
     */
    public void writeCustomDataToNbt(BattleNPCConfig config) {
        config.setNpcName(getNpcName());
        config.setNpcSize(getNpcSize());
        config.setNpcType(getNpcType());
        config.setNpcSkin(getNpcSkin());
        config.setDialogId(getDialogId());
        config.setSitting(isSitting());
        config.setBattleType(getBattleType());
        config.setOnVictoryCommand(getOnVictoryCommand());
        config.setRewardResetAlways(isRewardResetAlways());
        config.setRematchCooldownSeconds(getRematchCooldownSeconds());
    }

    /**
     * Applies the same ten settings through the entity's setters. Size and sitting are therefore
     * sent to tracking players, and enabling reset-always wipes wins.
     */
    public void readFromConfig(BattleNPCConfig config) {
        setNpcName(config.getNpcName());
        setNpcSize(config.getNpcSize());
        setNpcType(config.getNpcType());
        setNpcSkin(config.getNpcSkin());
        setDialogId(config.getDialogId());
        setSitting(config.isSitting());
        setBattleType(config.getBattleType());
        setOnVictoryCommand(config.getOnVictoryCommand());
        setRewardResetAlways(config.isRewardResetAlways());
        setRematchCooldownSeconds(config.getRematchCooldownSeconds());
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
        // Values below 1 become 1, so the detection box is never empty.
        this.seekRange = Math.max(1, range);
    }

    public boolean isSitting() {
        return this.config.isSitting();
    }

    /**
     * Updates the pose to field_40118 or field_18076 and calls method_18382 after it. The change
     * is then sent to tracking players, all only when field_9236 is false.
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
        // Must run before tryStartBattleAfterDialog, which returns early for players without this
        // entry.
        pendingDialogCompletion.put(player.method_5667(), true);
    }

    /**
     * Acts only on a queued player. If they are already in any battle, the seek is aborted with a
     * one-second cooldown. If they have already won, the post dialog is shown instead. Otherwise
     * the lock is cleared and startBattle runs.
     */
    public void tryStartBattleAfterDialog(class_3222 player) {
        UUID pid = player.method_5667();
        if (!pendingDialogCompletion.containsKey(pid)) {
            return;
        }

        if (isPlayerInBattle(player)) {
            abortSeekForPlayer(player, true);
            return;
        }

        if (this.hasPlayerWon(pid)) {
            String postDialog = this.resolvePostDialog(player);
            OpenBattleDialogScreenS2CPacket.send(player, this.method_5667(), postDialog);
            clearPlayerDialogLock(pid);
            lastStartDialogAtTick.remove(pid);
            return;
        }

        KantoNpcs.LOGGER.info("Starting battle with player {}", player.method_5477().getString());
        clearPlayerDialogLock(pid);
        lastStartDialogAtTick.remove(pid);
        this.startBattle(player);
        battledPlayers.add(pid);
    }

    public boolean isPendingDialog(class_3222 player) {
        return this.pendingDialogCompletion.containsKey(player.method_5667());
    }

    /**
     * False in reset-always mode. Otherwise, when field_9236 is false, the win is first checked
     * for expiry, so a win can disappear here. For example, with a 60-second cooldown, a win
     * recorded 61 seconds ago for a player not currently in battle with this NPC is removed and
     * false is returned.
     */
    public boolean hasPlayerWon(UUID playerId) {
        if (this.isRewardResetAlways()) {
            return false;
        }

        if (!this.winners.contains(playerId)) {
            return false;
        }

        if (this.method_37908() != null && !this.method_37908().field_9236) {
            this.expireRematchIfReady(playerId);
        }

        return this.winners.contains(playerId);
    }

    /**
     * The unlock time is now plus seconds times 1000L, computed as a long, so 300 seconds gives
     * now plus 300000. A cooldown of 0 or less removes the unlock time and leaves the win
     * standing.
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
        if (playerId == null) {
            return;
        }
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
     * Returns whether the win still holds. A cooldown of 0 or less drops the unlock time but keeps
     * the win, and a win without an unlock time is kept.
     */
    private boolean expireRematchIfReady(UUID playerId) {
        if (playerId == null) {
            return false;
        }

        int cooldownSeconds = this.getRematchCooldownSeconds();
        if (cooldownSeconds <= 0) {
            this.rematchCooldowns.remove(playerId);
            return false;
        }

        Long unlockAt = this.rematchCooldowns.get(playerId);
        if (unlockAt == null) {
            // Wins without a recorded unlock time stay active.
            return true;
        }

        if (System.currentTimeMillis() < unlockAt) {
            return true;
        }

        // A win whose time has passed is still kept while its holder is the current opponent in
        // battle, so it does not vanish mid-battle.
        if (this.inBattle && playerId.equals(this.currentOpponentUuid)) {
            return true;
        }

        this.rematchCooldowns.remove(playerId);
        this.winners.remove(playerId);
        return false;
    }

    private void cleanupExpiredRematches() {
        if (this.rematchCooldowns.isEmpty()) {
            return;
        }

        // With the cooldown turned off, all unlock times are dropped and the wins stay.
        if (this.getRematchCooldownSeconds() <= 0) {
            this.rematchCooldowns.clear();
            return;
        }

        long now = System.currentTimeMillis();
        // Removal goes through the iterator because removing from the map inside the loop would
        // throw ConcurrentModificationException. The same battle exemption as expireRematchIfReady
        // applies.
        Iterator<Map.Entry<UUID, Long>> iterator = this.rematchCooldowns.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> entry = iterator.next();
            UUID playerId = entry.getKey();
            Long unlockAt = entry.getValue();

            if (playerId == null || unlockAt == null) {
                iterator.remove();
                continue;
            }

            if (now < unlockAt) {
                continue;
            }

            if (this.inBattle && playerId.equals(this.currentOpponentUuid)) {
                continue;
            }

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

    /**
     * The raw text wins when it is not blank. Otherwise the id held by config is returned.
     */
    public String getRewardItemId() {
        String v = (this.rewardItemRaw == null ? "" : this.rewardItemRaw);
        if (v.isBlank()) {
            return this.config.getRewardItemId();
        }
        return v;
    }

    /**
     * The trimmed text is kept as raw. Validation uses only the part before any [. An empty id
     * clears the config's id.
     */
    public boolean setRewardItemId(String id) {
        String v = (id == null ? "" : id.trim());
        this.rewardItemRaw = v;
        if (v.isEmpty()) {
            return this.config.setRewardItemId("");
        }
        String base = v;
        int ib = v.indexOf('[');
        if (ib >= 0) {
            base = v.substring(0, ib).trim();
        }
        // In a comma list every part must resolve, and the first resolved id goes to config. For
        // example, apple, bread stores the first registry id whose path is apple. An empty part
        // such as in apple,,bread fails the whole call.
        if (base.indexOf(',') >= 0) {
            String[] parts = base.split(",");
            String first = null;
            for (String part : parts) {
                String t = (part == null ? "" : part.trim());
                if (t.isEmpty())
                    return false;
                class_2960 rid = resolveItemIdentifier(t);
                if (rid == null)
                    return false;
                if (first == null)
                    first = rid.toString();
            }
            return this.config.setRewardItemId(first == null ? "" : first);
        }
        class_2960 rid = resolveItemIdentifier(base);
        if (rid == null)
            return false;
        return this.config.setRewardItemId(rid.toString());
    }

    /**
     * Negative configured amounts read as 0.
     */
    public int getMoneyReward() {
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
        // Turning reset-always on wipes existing wins and unlock times when field_9236 is false.
        if (rewardResetAlways && this.method_37908() != null && !this.method_37908().field_9236) {
            this.clearWins();
        }
    }

    protected void runConfiguredRewardCommand(class_3222 player) {
        if (player == null || player.method_5682() == null) {
            return;
        }

        String raw = this.getOnVictoryCommand();
        if (raw == null || raw.isBlank()) {
            return;
        }

        // The command text is split on commas. Each part is trimmed and one leading / is removed,
        // and blank parts are skipped.
        String[] commands = raw.split(",");
        for (String part : commands) {
            String cmd = part == null ? "" : part.trim();
            if (cmd.isEmpty()) {
                continue;
            }

            if (cmd.startsWith("/")) {
                cmd = cmd.substring(1).trim();
            }
            if (cmd.isEmpty()) {
                continue;
            }

            // Each command runs as the player at the player's position, wrapped as execute as name
            // at @s run cmd, from a server source at level 4. A failure is logged and the
            // remaining commands still run.
            String wrapped = "execute as " + player.method_7334().getName() + " at @s run " + cmd;
            try {
                player.method_5682().method_3734().method_44252(
                        player.method_5682().method_3739().method_9217().method_9206(4),
                        wrapped);
            } catch (Exception e) {
                KantoNpcs.LOGGER.warn("Failed to run on-victory command for {}: {}",
                        player.method_5477().getString(), e.getMessage());
            }
        }
    }

    private void giveConfiguredReward(class_3222 player, boolean amuletCoinActive) {
        try {
            // Three delivery forms. Text containing [ is handed to one give command as written. A
            // comma list gives one of each resolved item. Any other text gives one of a single
            // item.
            String raw = (this.rewardItemRaw != null && !this.rewardItemRaw.isBlank()) ? this.rewardItemRaw
                    : this.config.getRewardItemId();
            if (raw != null && !raw.isBlank()) {
                if (raw.indexOf('[') >= 0) {
                    MinecraftServer server = player.method_5682();
                    if (server != null) {
                        class_2168 source = server.method_3739().method_9217().method_9206(4);
                        String cmd = "give " + player.method_7334().getName() + " " + raw.trim();
                        server.method_3734().method_44252(source, cmd);
                    }
                } else if (raw.indexOf(',') >= 0) {
                    String[] parts = raw.split(",");
                    for (String part : parts) {
                        String t = (part == null ? "" : part.trim());
                        if (t.isEmpty())
                            continue;
                        class_2960 rid = resolveItemIdentifier(t);
                        if (rid == null)
                            continue;
                        // Unknown ids and items resolving to class_1802.field_8162 are skipped.
                        class_1792 item = class_7923.field_41178.method_10223(rid);
                        if (item == null || item == class_1802.field_8162)
                            continue;
                        class_1799 stack = new class_1799(item, 1);
                        boolean inserted = player.method_31548().method_7394(stack);
                        // Whatever method_7394 could not insert is left in the stack and dropped
                        // for the player with method_7329.
                        if (!inserted || !stack.method_7960()) {
                            player.method_7329(stack, false, true);
                        }
                    }
                } else {
                    class_2960 rid = resolveItemIdentifier(raw.trim());
                    if (rid != null) {
                        class_1792 item = class_7923.field_41178.method_10223(rid);
                        if (item != null && item != class_1802.field_8162) {
                            class_1799 stack = new class_1799(item, 1);
                            boolean ok = player.method_31548().method_7394(stack);
                            if (!ok || !stack.method_7960()) {
                                player.method_7329(stack, false, true);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            KantoNpcs.LOGGER.warn("Failed to deliver item reward to {}: {}", player.method_7334().getName(),
                    e.getMessage());
        }

        // Money is handled in its own try, so a failure delivering items does not block it.
        try {
            int amount = Math.max(0, this.config.getMoneyReward());
            if (amuletCoinActive && amount > 0) {
                // The amulet coin doubles the amount and caps it at Integer.MAX_VALUE instead of
                // overflowing. For example, 1500 becomes 3000, while 1500000000 becomes
                // 2147483647.
                amount = amount > (Integer.MAX_VALUE / 2) ? Integer.MAX_VALUE : amount * 2;
            }
            if (amount > 0) {
                PlayerMoneyManager.addMoney(player, amount);
                // The client's money display is updated with the new total read back from
                // PlayerMoneyManager.
                SyncPlayerMoneyS2CPacket.send(player, PlayerMoneyManager.getMoney(player));
                String messageKey = amuletCoinActive
                        ? "message.kantonpcs.battle.money_reward_received_amulet_coin"
                        : "message.kantonpcs.battle.money_reward_received";
                player.method_7353(class_2561.method_43469(messageKey,
                        class_2561.method_43470("$" + amount).method_27692(class_124.field_1065))
                        .method_27692(class_124.field_1054), false);
            }
        } catch (Exception e) {
            KantoNpcs.LOGGER.warn("Failed to deliver money reward to {}: {}", player.method_7334().getName(),
                    e.getMessage());
        }
    }

    /**
     * Finds an eligible player, then either opens the start dialog at once or begins a chase,
     * depending on willSeekPlayer. It reads and writes the NPC's private chase fields directly.
     */
    private static class DetectAndChasePlayerGoal extends class_1352 {
        private final BattleNPCEntity npc;

        public DetectAndChasePlayerGoal(BattleNPCEntity npc) {
            this.npc = npc;
            // Claims only the field_18405 control flag.
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        /**
         * A player counts as able to battle when their party yields at least one BattlePokemon.
         */
        private boolean hasBattlePokemon(class_3222 player) {
            List<BattlePokemon> playerBattlePokemons = PokemonPartyUtils
                    .wrapAsBattlePokemons(PokemonPartyUtils.getPlayerParty(player));
            return !playerBattlePokemons.isEmpty();
        }

        private boolean isPlayerInBattle(class_3222 player) {
            BattleRegistry registry = BattleRegistry.INSTANCE;
            return registry.getBattleByParticipatingPlayer(player) != null;
        }

        /**
         * Decides whether to start the goal. It does nothing in battle, on cooldown, during a
         * dialog lock, or while already chasing a target.
         */
        @Override
        public boolean method_6264() {
            if (this.npc.inBattle || this.npc.isOnCooldown()) {
                return false;
            }

            if (this.npc.hasProtectedDialogLock()) {
                return false;
            }

            if (this.npc.chasingPlayer && this.npc.targetPlayer != null) {
                return false;
            }

            double range = Math.max(1.0, (double) this.npc.getSeekRange());
            // The search box spans seekRange horizontally and 3 above and below the NPC.
            class_238 box = new class_238(
                    this.npc.method_23317() - range, this.npc.method_23318() - 3.0, this.npc.method_23321() - range,
                    this.npc.method_23317() + range, this.npc.method_23318() + 3.0, this.npc.method_23321() + range);

            // A candidate must be in line of sight, must not have won, must have a battle Pokémon
            // and must not be in any battle. The first match in list order is taken.
            List<class_3222> players = this.npc.method_37908().method_8390(class_3222.class, box,
                    player -> this.isPlayerInLineOfSight(player)
                            && !this.npc.hasPlayerWon(player.method_5667())
                            && this.hasBattlePokemon(player)
                            && !this.isPlayerInBattle(player));

            if (!players.isEmpty()) {
                class_3222 detectedPlayer = players.get(0);

                // Without seeking, the dialog opens on the spot and false is returned, so the goal
                // itself never starts. The engage protection ends and dialog protection opens in
                // its place.
                if (!this.npc.willSeekPlayer()) {
                    if (this.npc.canSendStartDialog(detectedPlayer)) {
                        String dialog = this.npc.resolveStartDialog(detectedPlayer);
                        this.npc.queueBattleStartAfterDialog(detectedPlayer);
                        NpcDialogBattleProtection.endEngage(detectedPlayer);
                        NpcDialogBattleProtection.open(detectedPlayer);
                        OpenBattleDialogScreenS2CPacket.send(detectedPlayer, this.npc.method_5667(), dialog);
                        this.npc.markStartDialogSent(detectedPlayer);
                        this.npc.stopMovementForDialogLock();
                    }
                    return false;
                }

                // Seeking starts a chase with a deadline 200 ticks ahead, freezes the player and
                // opens their overlay. method_5773 and method_6268 then move the NPC.
                this.npc.chasingPlayer = true;
                this.npc.targetPlayer = detectedPlayer;
                long now = this.npc.method_37908() != null ? this.npc.method_37908().method_8510() : 0L;
                this.npc.chaseExpireTick = now + 200L;
                this.npc.lastKnownTargetPos = detectedPlayer.method_19538();
                this.npc.chasingToLastKnown = false;
                this.npc.chaseNoProgressTicks = 0;

                if (detectedPlayer instanceof IFrozenPlayer frozenPlayer) {
                    frozenPlayer.setFrozen(true);
                }
                OpenFreezeOverlayS2CPacket.send(detectedPlayer);
                NpcDialogBattleProtection.beginEngage(detectedPlayer);
                return true;
            }

            KantoNpcs.LOGGER.debug("[DEBUG] No valid players detected.");
            return false;
        }

        /**
         * Runs once at goal start. A queued dialog leaves it idle. A seeking NPC starts pathing.
         * Otherwise a won player gets the post dialog, and anyone else gets a start dialog queued
         * without markStartDialogSent.
         */
        @Override
        public void method_6269() {
            if (this.npc.inBattle || this.npc.isOnCooldown()) {
                return;
            }

            if (this.npc.targetPlayer != null) {
                if (this.npc.isPendingDialog(this.npc.targetPlayer)) {
                    return;
                }

                if (this.npc.willSeekPlayer()) {
                    this.moveToPlayer();
                } else {
                    if (this.npc.hasPlayerWon(this.npc.targetPlayer.method_5667())) {
                        String post = this.npc.resolvePostDialog(this.npc.targetPlayer);
                        NpcDialogBattleProtection.endEngage(this.npc.targetPlayer);
                        NpcDialogBattleProtection.open(this.npc.targetPlayer);
                        OpenBattleDialogScreenS2CPacket.send(this.npc.targetPlayer, this.npc.method_5667(), post);
                        this.npc.chasingPlayer = false;
                        this.npc.targetPlayer = null;
                        return;
                    }

                    String dialog = this.npc.resolveStartDialog(this.npc.targetPlayer);
                    this.npc.queueBattleStartAfterDialog(this.npc.targetPlayer);

                    NpcDialogBattleProtection.endEngage(this.npc.targetPlayer);
                    NpcDialogBattleProtection.open(this.npc.targetPlayer);

                    OpenBattleDialogScreenS2CPacket.send(this.npc.targetPlayer, this.npc.method_5667(), dialog);

                    this.npc.stopMovementForDialogLock();

                    this.npc.chasingPlayer = false;
                    this.npc.targetPlayer = null;
                }
            }
        }

        /**
         * Runs per tick of the goal. The cooldown and battle checks are repeated because
         * onBattleEnd or an arrival can change them between calls.
         */
        @Override
        public void method_6268() {
            if (this.npc.inBattle || this.npc.isOnCooldown()) {
                return;
            }

            if (this.npc.targetPlayer != null && this.npc.chasingPlayer) {
                // The engage protection is refreshed on every call while the chase lasts.
                NpcDialogBattleProtection.pulseEngage(this.npc.targetPlayer);
            }

            if (this.npc.targetPlayer != null && this.npc.targetPlayer.method_5805()) {
                // A target who has joined another battle ends the seek with a one-second cooldown.
                if (isPlayerInBattle(this.npc.targetPlayer)) {
                    this.npc.abortSeekForPlayer(this.npc.targetPlayer, true);
                    return;
                }

                if (this.npc.isPendingDialog(this.npc.targetPlayer)) {
                    return;
                }

                double range = Math.max(1.0, (double) this.npc.getSeekRange());
                double rangeSq = range * range;

                class_243 seekStop = this.npc.computeSeekStopPos(this.npc.targetPlayer);
                double distSq = this.npc.method_5707(seekStop);

                // A target who has won in the meantime gets the post dialog, is unfrozen, and the
                // NPC goes home with a 16000 ms cooldown set after returnHome.
                if (this.npc.hasPlayerWon(this.npc.targetPlayer.method_5667())) {
                    String dialog = this.npc.resolvePostDialog(this.npc.targetPlayer);
                    NpcDialogBattleProtection.endEngage(this.npc.targetPlayer);
                    NpcDialogBattleProtection.open(this.npc.targetPlayer);
                    OpenBattleDialogScreenS2CPacket.send(this.npc.targetPlayer, this.npc.method_5667(), dialog);

                    if (this.npc.targetPlayer instanceof IFrozenPlayer frozenTarget) {
                        frozenTarget.setFrozen(false);
                    }

                    this.npc.chasingPlayer = false;
                    this.npc.targetPlayer = null;

                    this.npc.returnHome();
                    this.npc.nextEngageAtMs = System.currentTimeMillis() + ENGAGE_COOLDOWN_MS;
                    return;
                }

                // Same arrival radius and dialog sequence as in method_5773. Whichever runs first
                // sets startDialogActive, so canSendStartDialog stops the other from sending a
                // second dialog.
                boolean arrived = distSq <= SEEK_STOP_ARRIVAL_DIST_SQ;
                if (arrived) {
                    if (isPlayerInBattle(this.npc.targetPlayer)) {
                        this.npc.abortSeekForPlayer(this.npc.targetPlayer, true);
                        return;
                    }

                    if (this.npc.canSendStartDialog(this.npc.targetPlayer)) {
                        String dialog = this.npc.resolveStartDialog(this.npc.targetPlayer);
                        this.npc.queueBattleStartAfterDialog(this.npc.targetPlayer);
                        NpcDialogBattleProtection.endEngage(this.npc.targetPlayer);
                        NpcDialogBattleProtection.open(this.npc.targetPlayer);

                        OpenBattleDialogScreenS2CPacket.send(this.npc.targetPlayer, this.npc.method_5667(), dialog);
                        this.npc.markStartDialogSent(this.npc.targetPlayer);
                        this.npc.stopMovementForDialogLock();
                    }
                    this.npc.chasingPlayer = false;
                    this.npc.targetPlayer = null;
                } else {
                    this.moveToPlayer();
                }
            }
        }

        @Override
        public boolean method_6266() {
            // Continues while chasing and the target is alive, or there is no target but a last
            // known position is being pursued. It stops once the target has won. With no target,
            // the won check runs on a freshly generated UUID.
            return this.npc.chasingPlayer
                    && (this.npc.targetPlayer != null
                            ? this.npc.targetPlayer.method_5805()
                            : this.npc.chasingToLastKnown)
                    && !this.npc
                            .hasPlayerWon(this.npc.targetPlayer != null ? this.npc.targetPlayer.method_5667()
                                    : UUID.randomUUID());
        }

        /**
         * Re-plans a path to the seek stop tile on every call. If no path exists, the current
         * navigation is left as it is and a debug line is logged.
         */
        private void moveToPlayer() {
            if (this.npc.targetPlayer == null || this.npc.hasPlayerWon(this.npc.targetPlayer.method_5667())) {
                this.npc.chasingPlayer = false;
                this.npc.targetPlayer = null;
                this.npc.returnHome();
                this.npc.nextEngageAtMs = System.currentTimeMillis() + ENGAGE_COOLDOWN_MS;
                return;
            }

            class_243 seekStop = this.npc.computeSeekStopPos(this.npc.targetPlayer);
            class_11 path = this.npc.method_5942().method_6352(seekStop.field_1352, seekStop.field_1351,
                    seekStop.field_1350, 0);
            if (path != null) {
                this.npc.method_5942().method_6334(path, 1.0D);
            } else {
                KantoNpcs.LOGGER.debug("[DEBUG] Failed to find a path to the player.");
            }
        }

        private boolean isPlayerInLineOfSight(class_3222 player) {
            class_243 npcPos = this.npc.method_19538();
            class_243 playerPos = player.method_19538();
            class_243 lookVec = this.npc.method_5828(1.0F);
            class_243 flatLook = new class_243(lookVec.field_1352, 0.0, lookVec.field_1350);
            // Both vectors are flattened to the horizontal plane. A zero-length one, such as a
            // player straight above, fails the check.
            if (flatLook.method_1027() < 1.0E-6) {
                return false;
            }
            flatLook = flatLook.method_1029();

            class_243 toPlayer = playerPos.method_1020(npcPos);
            class_243 flatToPlayer = new class_243(toPlayer.field_1352, 0.0, toPlayer.field_1350);
            if (flatToPlayer.method_1027() < 1.0E-6) {
                return false;
            }
            flatToPlayer = flatToPlayer.method_1029();

            double dotProduct = flatLook.method_1026(flatToPlayer);
            // A dot product above 0.98 means the player is within about 11.5 degrees of the NPC's
            // horizontal look direction.
            boolean isFacingPlayer = dotProduct > 0.98;
            if (!isFacingPlayer) {
                return false;
            }

            // Rays start at the NPC's eye height and go to the player's eye, mid-height and just
            // above the feet. The first whose result type is field_1333 counts as sight, so a
            // player half behind a wall can still be seen.
            class_243 start = npcPos.method_1031(0.0, this.npc.method_5751(), 0.0);
            class_243 endEye = playerPos.method_1031(0.0, player.method_5751(), 0.0);
            class_3965 hitResult = this.npc.method_37908().method_17742(new class_3959(start, endEye,
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this.npc));
            if (hitResult.method_17783() == class_239.class_240.field_1333) {
                return true;
            }

            class_243 endMid = playerPos.method_1031(0.0, player.method_17682() * 0.5, 0.0);
            hitResult = this.npc.method_37908().method_17742(new class_3959(start, endMid,
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this.npc));
            if (hitResult.method_17783() == class_239.class_240.field_1333) {
                return true;
            }

            class_243 endFeet = playerPos.method_1031(0.0, 0.1, 0.0);
            hitResult = this.npc.method_37908().method_17742(new class_3959(start, endFeet,
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this.npc));
            return hitResult.method_17783() == class_239.class_240.field_1333;
        }
    }

    @Override
    public void method_5837(class_3222 player) {
        super.method_5837(player);

        // When field_9236 is true, nothing beyond super runs.
        if (this.method_37908().field_9236) {
            return;
        }

        // A sitting NPC is set to field_18076 and then back to field_40118, with method_18382
        // after each. A standing one is set to field_18076.
        if (this.isSitting()) {
            this.method_18380(class_4050.field_18076);
            this.method_18382();

            this.method_18380(class_4050.field_40118);
            this.method_18382();
        } else {
            this.method_18380(class_4050.field_18076);
            this.method_18382();
        }

        // The receiving player gets pose, size and home yaw, then the full NBT from method_5652.
        SyncNpcSittingPoseS2CPacket.send(player, this.method_5628(), this.isSitting());
        SyncNpcSizeS2CPacket.send(player, this.method_5628(), this.getNpcSize());
        SyncNpcHomeYawS2CPacket.send(player, this.method_5628(), this.getHomeYaw());

        class_2487 data = new class_2487();
        this.method_5652(data);
        ApplyNpcDataS2CPacket.send(player, this.method_5667(), data);
    }

    /**
     * An id containing a colon is parsed and must exist in the item registry. A bare path is
     * matched against every registry id, and the first id with that path in iteration order wins.
     * Null, empty or unknown input gives null.
     */
    private class_2960 resolveItemIdentifier(String s) {
        if (s == null)
            return null;
        String v = s.trim();
        if (v.isEmpty())
            return null;

        if (v.indexOf(':') >= 0) {
            class_2960 id = class_2960.method_12829(v);
            if (id == null)
                return null;
            if (!class_7923.field_41178.method_10250(id))
                return null;
            return id;
        }

        for (class_2960 id : class_7923.field_41178.method_10235()) {
            if (v.equals(id.method_12832()))
                return id;
        }
        return null;
    }

    /**
     * Writes the winners with their rematch unlock times, as method_5652 does, so an editor's save
     * that reads this data back keeps both. Failures while writing the config are swallowed.
     */
    public void writeCustomDataToNbt(class_2487 nbt, class_5455 registryManager) {
        // Unlike method_5652, the config is written with the given registry manager whether or not
        // method_5682 is available.
        super.method_5652(nbt);

        try {
            this.config.writeToNbt(nbt, registryManager);
        } catch (Throwable ignored) {
        }
        try {
            nbt.method_10582("RewardItemRaw", this.rewardItemRaw == null ? "" : this.rewardItemRaw);
        } catch (Throwable ignored) {
        }
        class_2499 winnerList = new class_2499();
        for (UUID id : this.winners) {
            winnerList.add(class_2519.method_23256(id.toString()));
        }
        nbt.method_10566("Winners", winnerList);
        this.writeRematchCooldowns(nbt);
        nbt.method_10556("SeekPlayer", this.willSeekPlayer());
        nbt.method_10569("SeekRange", this.getSeekRange());
    }
}
