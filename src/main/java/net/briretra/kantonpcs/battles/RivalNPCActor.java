/*
 * Wraps a rival NPC entity as a Cobblemon AI battle actor with NPC type and the entity's display
 * name. Every outgoing update tags the party through NpcBattleSummonGuards under the rival label,
 * and a battle-end packet sent while the rival is alive recalls each Pokémon in the field. After
 * the superclass takes the party, the constructor reflects into the inherited list to restore the
 * given order. The send-out point comes from probing level rays behind, to either side of and
 * ahead of the rival, checking the landing blocks, and defaulting to a spot just in front.
 */
package net.briretra.kantonpcs.battles;

import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.api.net.NetworkPacket;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.messages.client.battle.BattleEndPacket;
import com.cobblemon.mod.common.util.LocalizationUtilsKt;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.util.NpcBattleSummonGuards;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RivalNPCActor extends AIBattleActor implements EntityBackedBattleActor<RivalNPCEntity> {
    /**
     * The backing entity; the name, the UUID used for tags, the world and the send-out geometry
     * all come from it.
     */
    private final RivalNPCEntity npcEntity;

    public RivalNPCActor(RivalNPCEntity npc, List<BattlePokemon> pokemonList, int skill) {
        // Each actor gets a new random UUID, and its AI is a StableTrainerBattleAI carrying the
        // skill value.
        super(UUID.randomUUID(), pokemonList, new StableTrainerBattleAI(skill));
        this.npcEntity = npc;

        // This must follow super, because the list being reordered is the one the superclass
        // stored.
        enforcePokemonOrder(pokemonList);
    }

    @NotNull
    @Override
    public ActorType getType() {
        return ActorType.NPC;
    }

    @NotNull
    @Override
    public class_5250 getName() {
        // The name string is read on each call, so the text reflects the entity's name at that
        // moment.
        return class_2561.method_43470(this.npcEntity.method_5476().getString());
    }

    @NotNull
    @Override
    public class_5250 nameOwned(@NotNull String pokemonName) {
        // Builds the owned_pokemon battle text from getName and the given Pokémon name.
        return LocalizationUtilsKt.battleLang("owned_pokemon", getName(), pokemonName);
    }

    @Override
    public void sendUpdate(NetworkPacket<?> packet) {
        // Tagging runs after the superclass send, for every packet type.
        super.sendUpdate(packet);
        // Tags the full party with the rival's UUID and the rival label, repeated on each update.
        NpcBattleSummonGuards.markActorPokemon(getPokemonList(), npcEntity.method_5667(), "rival");
        // Only a BattleEndPacket combined with a true method_5805 check on the rival triggers
        // recall.
        if (packet instanceof BattleEndPacket && this.npcEntity.method_5805()) {
            this.recallAllPokemon();
        }
    }

    private void recallAllPokemon() {
        MinecraftServer server = this.npcEntity.method_37908().method_8503();
        // If the entity's world has no server, nothing is recalled.
        if (server == null) return;
        for (BattlePokemon pokemon : getPokemonList()) {
            // Party members that are not currently present as entities are skipped.
            if (pokemon.getEntity() == null) continue;
            PokemonEntity pokemonEntity = pokemon.getEntity();
            // The tag is refreshed for this Pokémon right before recallWithAnimation.
            NpcBattleSummonGuards.markActorPokemon(List.of(pokemon), this.npcEntity.method_5667(), "rival");
            pokemonEntity.recallWithAnimation();
        }
    }

    @Nullable
    @Override
    public RivalNPCEntity getEntity() {
        return this.npcEntity;
    }

    @Override
    @Nullable
    public class_243 getInitialPos() {
        // Never null in practice, because the helper's last fallback always assigns a point.
        return computePreferredSendOutPos();
    }

    private class_243 computePreferredSendOutPos() {
        RivalNPCEntity npc = this.npcEntity;
        class_1937 world = npc.method_37908();

        class_243 towardPlayer = null;
        // towardPlayer stays null if there is no opponent UUID, no world or server, or no online
        // player with that UUID.
        java.util.UUID opponentId = npc.getCurrentOpponentUuid();
        if (opponentId != null && world != null && world.method_8503() != null) {
            class_3222 opponent = world.method_8503().method_3760().method_14602(opponentId);
            if (opponent != null) {
                class_243 delta = opponent.method_19538().method_1020(npc.method_19538());
                // Keeping only x and z makes forward level; an opponent directly overhead leaves a
                // near-zero vector, which is dropped.
                towardPlayer = new class_243(delta.field_1352, 0.0D, delta.field_1350);
                if (towardPlayer.method_1027() < 1.0E-6D) {
                    towardPlayer = null;
                }
            }
        }

        class_243 forward;
        if (towardPlayer != null) {
            forward = towardPlayer.method_1029();
        } else {
            var dir = npc.method_5735();
            // Without an opponent, the NPC's method_5735 direction supplies x and z; a direction
            // with no horizontal part defaults to (0,0,1).
            forward = new class_243(dir.method_10148(), 0.0D, dir.method_10165());
            if (forward.method_1027() < 1.0E-6D) {
                forward = new class_243(0.0D, 0.0D, 1.0D);
            }
            forward = forward.method_1029();
        }

        class_243 backward = forward.method_1021(-1.0D);
        // This rotates forward a quarter turn: forward (1,0,0) yields left (0,0,1).
        class_243 left = new class_243(-forward.field_1350, 0.0D, forward.field_1352);

        class_243 eye = new class_243(npc.method_23317(), npc.method_23320(), npc.method_23321());
        double maxRange = 3.0D;
        // Directions are tried back, left, right, then front, and each call returns the first
        // workable spot among its three rays.
        class_243 base = tryFindSendOut(world, npc, eye, backward, left, maxRange);
        if (base == null) {
            base = tryFindSendOut(world, npc, eye, left, forward, maxRange);
            if (base == null) {
                base = tryFindSendOut(world, npc, eye, left.method_1021(-1.0D), forward, maxRange);
            }
        }
        if (base == null) {
            base = tryFindSendOut(world, npc, eye, forward, left, maxRange);
        }
        if (base == null) {
            // If every direction fails, the point is 0.8 ahead of the rival's feet, with no block
            // check.
            base = new class_243(npc.method_23317(), npc.method_23318(), npc.method_23321())
                    .method_1019(forward.method_1021(0.8D));
        }
        return base;
    }

    private static class_243 tryFindSendOut(class_1937 world, class_1297 owner, class_243 eye, class_243 primary,
                                      class_243 left, double maxRange) {
        // The side rays add half of left in either direction before normalizing; for primary
        // (1,0,0) and left (0,0,1) that gives (1,0,0.5), about 27 degrees off primary.
        class_243[] rays = new class_243[] {
                primary.method_1029(),
                primary.method_1019(left.method_1021(0.5D)).method_1029(),
                primary.method_1019(left.method_1021(-0.5D)).method_1029()
        };
        for (class_243 dirVec : rays) {
            class_243 end = eye.method_1019(dirVec.method_1021(maxRange));
            // Rays are cast from eye out to maxRange, and the owner is excluded from the trace.
            class_3959 ctx = new class_3959(eye, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, owner);
            class_3965 hit = world.method_17742(ctx);
            double spawnDist;
            if (hit.method_17783() == class_239.class_240.field_1332) {
                double hitDist = eye.method_1022(hit.method_17784());
                // Backs off 0.8 from a hit, with a floor of 0.6: a hit at 3.0 gives 2.2, a hit at
                // 1.0 gives 0.2 raised to 0.6, and a miss uses 2.0.
                spawnDist = Math.max(0.6D, hitDist - 0.8D);
            } else {
                spawnDist = 2.0D;
            }
            spawnDist = class_3532.method_15350(spawnDist, 0.6D, 2.6D);
            // The offset starts at the owner's position rather than eye, which keeps the candidate
            // at the owner's own height.
            class_243 candidate = new class_243(owner.method_23317(), owner.method_23318(), owner.method_23321())
                    .method_1019(dirVec.method_1021(spawnDist));

            class_2338 bp = class_2338.method_49638(candidate);
            class_243 resolved = resolveSendOutCandidate(world, candidate, bp);
            if (resolved != null) return resolved;
            // Blocked candidates are retried one and two blocks higher, each with a point 0.5
            // below the raised block's method_24953 value.
            for (int dy = 1; dy <= 2; dy++) {
                class_2338 test = bp.method_10086(dy);
                class_243 lifted = resolveSendOutCandidate(world, class_243.method_24953(test).method_1031(0.0D, -0.5D, 0.0D), test);
                if (lifted != null) return lifted;
            }
        }
        return null;
    }

    private static class_243 resolveSendOutCandidate(class_1937 world, class_243 fallback, class_2338 pos) {
        // When the block and the one above it are both open, the fallback point is used
        // unmodified.
        if (isOpenForSendOut(world, pos) && isOpenForSendOut(world, pos.method_10084())) {
            return fallback;
        }
        class_265 shape = world.method_8320(pos).method_26220(world, pos);
        // A non-empty, floor-like block with open space above yields its x/z center at the top of
        // its shape; a top of 0.5 in block y=10 gives y 10.5.
        if (!shape.method_1110() && isFloorLikeSendOutBlock(shape)
                && isOpenForSendOut(world, pos.method_10084())) {
            return new class_243(
                    pos.method_10263() + 0.5D,
                    pos.method_10264() + shape.method_1105(class_2350.class_2351.field_11052),
                    pos.method_10260() + 0.5D
            );
        }
        return null;
    }

    private static boolean isOpenForSendOut(class_1937 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        // The block is open when either state check holds or its shape is empty; otherwise it is
        // open exactly when method_51366 is false.
        if (state.method_26215() || state.method_45474()) return true;
        class_265 shape = state.method_26220(world, pos);
        if (shape.method_1110()) return true;
        return !state.method_51366();
    }

    private static boolean isFloorLikeSendOutBlock(class_265 shape) {
        double maxY = shape.method_1105(class_2350.class_2351.field_11052);
        // Floor-like means a top height above 0 and at most 1, plus failing
        // class_2248.method_9614.
        return maxY > 0.0D && maxY <= 1.0D && !class_2248.method_9614(shape);
    }

    // Finds the inherited list holding the party and rewrites it in the given order.
    private void enforcePokemonOrder(List<BattlePokemon> desiredOrder) {
        // Searches this class and each superclass for a List field equal in size to desiredOrder
        // and holding all its entries; the first match is rewritten and the search stops, and any
        // thrown error is ignored so construction continues with the old order.
        try {
            Class<?> klass = this.getClass();
            while (klass != null) {
                for (java.lang.reflect.Field f : klass.getDeclaredFields()) {
                    if (java.util.List.class.isAssignableFrom(f.getType())) {
                        f.setAccessible(true);
                        Object val = f.get(this);
                        if (val instanceof java.util.List<?> raw) {
                            if (raw.size() == desiredOrder.size() && raw.containsAll(desiredOrder)) {
                                java.util.List<BattlePokemon> list = (java.util.List<BattlePokemon>) raw;
                                java.util.List<BattlePokemon> tmp = new java.util.ArrayList<>(desiredOrder.size());
                                // Copying into tmp before clearing matters when the field holds
                                // the same list object that was passed in, since clear would
                                // otherwise wipe the source too.
                                tmp.addAll(desiredOrder);
                                list.clear();
                                list.addAll(tmp);
                                return;
                            }
                        }
                    }
                }
                klass = klass.getSuperclass();
            }
        } catch (Throwable ignored) {
        }
    }
}
