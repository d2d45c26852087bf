/*
 * Tags Pokémon entities spawned for NPC battles with a shared marker tag, an owner tag carrying
 * the NPC's UUID and an optional type tag, and makes their Pokémon uncatchable. A world-tick sweep
 * discards tagged entities whose owner cannot be found in battle nearby. cleanupForNpc removes
 * entities around an NPC that carry its owner tag or whose Pokémon UUID belongs to the NPC's
 * configured team. Every failure is swallowed, so none of these calls throws to the caller.
 */
package net.briretra.kantonpcs.util;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_3218;

public final class NpcBattleSummonGuards {
    public static final String TYPE_BATTLE_NPC = "battle";
    public static final String TYPE_RIVAL_NPC = "rival";

    private static final String TAG_NPC_BATTLE_SUMMON = "kantonpcs_npc_battle_summon";
    private static final String OWNER_TAG_PREFIX = "kantonpcs_npc_battle_owner_";
    private static final String TYPE_TAG_PREFIX = "kantonpcs_npc_battle_type_";

    /**
     * Counted against one counter shared by all worlds.
     */
    private static final int CLEANUP_INTERVAL_TICKS = 100;
    private static final double OWNER_LOOKUP_RANGE = 128.0D;

    private static int cleanupTicker = 0;

    private NpcBattleSummonGuards() {}

    /**
     * Has no repeat guard, so each call adds another listener. END_WORLD_TICK fires once per
     * world, so the counter rises once per world per server tick. With three worlds it reaches 100
     * after about 34 server ticks, and only the world whose tick hits 100 is swept that time.
     */
    public static void register() {
        ServerTickEvents.END_WORLD_TICK.register(world -> {
            cleanupTicker++;
            if (cleanupTicker < CLEANUP_INTERVAL_TICKS) {
                return;
            }
            cleanupTicker = 0;
            cleanupStaleTaggedSummons(world);
        });
    }

    public static void markBattleNpcSummon(PokemonEntity entity, UUID npcUuid) {
        markSummon(entity, npcUuid, TYPE_BATTLE_NPC);
    }

    public static void markRivalNpcSummon(PokemonEntity entity, UUID npcUuid) {
        markSummon(entity, npcUuid, TYPE_RIVAL_NPC);
    }

    /**
     * A failure fetching or tagging one Pokémon is ignored so the rest of the list is still
     * marked. A Pokémon with no entity reaches markSummon as null and is skipped there.
     */
    public static void markActorPokemon(Iterable<BattlePokemon> pokemonList, UUID npcUuid, String type) {
        if (pokemonList == null || npcUuid == null) {
            return;
        }
        for (BattlePokemon battlePokemon : pokemonList) {
            if (battlePokemon == null) {
                continue;
            }
            try {
                PokemonEntity entity = battlePokemon.getEntity();
                markSummon(entity, npcUuid, type);
            } catch (Throwable ignored) {
            }
        }
    }

    public static void cleanupForNpc(class_1297 npc, Iterable<Pokemon> configuredTeam, double radius) {
        if (npc == null || npc.method_37908() == null || npc.method_37908().field_9236) {
            return;
        }
        if (!(npc.method_37908() instanceof class_3218 world)) {
            return;
        }

        // An empty team set makes hasPokemonUuid false, leaving only the owner tag to match.
        Set<UUID> teamUuids = collectTeamUuids(configuredTeam);
        UUID npcUuid = npc.method_5667();
        class_238 box = npc.method_5829().method_1014(radius);

        try {
            List<PokemonEntity> nearby = world.method_8390(
                    PokemonEntity.class,
                    box,
                    entity -> isOwnedByNpc(entity, npcUuid) || hasPokemonUuid(entity, teamUuids)
            );
            for (PokemonEntity entity : nearby) {
                discard(entity);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The owner tag is the prefix followed by the UUID's text form, which getOwnerUuid parses
     * back. A null or blank type adds no type tag.
     */
    private static void markSummon(PokemonEntity entity, UUID npcUuid, String type) {
        if (entity == null || npcUuid == null) {
            return;
        }

        try {
            entity.method_5780(TAG_NPC_BATTLE_SUMMON);
            entity.method_5780(OWNER_TAG_PREFIX + npcUuid);
            if (type != null && !type.isBlank()) {
                entity.method_5780(TYPE_TAG_PREFIX + type);
            }

            // Nested so a failure applying uncatchable does not abort marking, since the tags are
            // already added by then.
            try {
                NpcCaptureGuards.applyUncatchable(entity.getPokemon());
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
        }
    }

    // Removes tagged summons whose owning NPC is no longer nearby and in battle.
    private static void cleanupStaleTaggedSummons(class_3218 world) {
        try {
            for (class_1297 raw : world.method_27909()) {
                if (!(raw instanceof PokemonEntity entity) || !isNpcBattleSummon(entity)) {
                    continue;
                }
                UUID ownerUuid = getOwnerUuid(entity);
                // A summon with no parseable owner tag is discarded outright. One with an owner
                // stays only while that owner is found in battle within range.
                if (ownerUuid != null && hasActiveOwnerNpc(world, entity, ownerUuid)) {
                    continue;
                }
                discard(entity);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Searches a 128-block-wide margin around the summon, first for BattleNPCEntity, then for
     * RivalNPCEntity. An exception in the first search falls through to the second, and one in the
     * second returns false, so the summon is removed.
     */
    private static boolean hasActiveOwnerNpc(class_3218 world, PokemonEntity entity, UUID ownerUuid) {
        class_238 box = entity.method_5829().method_1014(OWNER_LOOKUP_RANGE);

        try {
            if (!world.method_8390(BattleNPCEntity.class, box,
                    npc -> ownerUuid.equals(npc.method_5667()) && npc.isInBattle()).isEmpty()) {
                return true;
            }
        } catch (Throwable ignored) {
        }

        try {
            return !world.method_8390(RivalNPCEntity.class, box,
                    npc -> ownerUuid.equals(npc.method_5667()) && npc.isInBattle()).isEmpty();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isNpcBattleSummon(PokemonEntity entity) {
        try {
            return entity.method_5752().contains(TAG_NPC_BATTLE_SUMMON);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isOwnedByNpc(PokemonEntity entity, UUID npcUuid) {
        if (entity == null || npcUuid == null) {
            return false;
        }
        try {
            return entity.method_5752().contains(OWNER_TAG_PREFIX + npcUuid);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static UUID getOwnerUuid(PokemonEntity entity) {
        try {
            // The first tag with the owner prefix decides. A malformed UUID throws
            // IllegalArgumentException, which is caught and ends the loop with null even if a
            // later tag were valid.
            for (String tag : entity.method_5752()) {
                if (tag != null && tag.startsWith(OWNER_TAG_PREFIX)) {
                    return UUID.fromString(tag.substring(OWNER_TAG_PREFIX.length()));
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static Set<UUID> collectTeamUuids(Iterable<Pokemon> configuredTeam) {
        Set<UUID> uuids = new HashSet<>();
        // Null input yields an empty set rather than null, so callers need no check.
        if (configuredTeam == null) {
            return uuids;
        }
        for (Pokemon pokemon : configuredTeam) {
            if (pokemon == null) {
                continue;
            }
            try {
                uuids.add(pokemon.getUuid());
            } catch (Throwable ignored) {
            }
        }
        return uuids;
    }

    private static boolean hasPokemonUuid(PokemonEntity entity, Set<UUID> uuids) {
        if (entity == null || uuids == null || uuids.isEmpty()) {
            return false;
        }
        try {
            Pokemon pokemon = entity.getPokemon();
            return pokemon != null && uuids.contains(pokemon.getUuid());
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void discard(PokemonEntity entity) {
        if (entity == null) {
            return;
        }
        try {
            entity.method_31472();
        } catch (Throwable ignored) {
        }
    }
}
