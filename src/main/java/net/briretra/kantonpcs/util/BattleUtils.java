package net.briretra.kantonpcs.util;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.BattleStartResult;
import com.cobblemon.mod.common.battles.ErroredBattleStart;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import kotlin.Unit;
import net.briretra.kantonpcs.KantoNpcs;
import net.briretra.kantonpcs.battles.BattleNPCActor;
import net.briretra.kantonpcs.battles.RivalNPCActor;
import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.entity.custom.util.BattleType;
import net.briretra.kantonpcs.network.packet.custom.OpenBattleDialogScreenS2CPacket;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Joins the battle and rival NPCs to Cobblemon: builds the NPC's actor around its team, starts the
 * battle against the player's party in the NPC's format, watches the distance, and hands the
 * result back to the NPC when Cobblemon reports the battle's end.
 */
public final class BattleUtils {
    /**
     * Skill handed to StableTrainerBattleAI, which passes it on to Cobblemon's strong AI (0 to 5).
     */
    private static final int NPC_AI_SKILL = 5;

    /**
     * The victory listener is subscribed once, on the first battle an NPC starts, and serves every
     * NPC battle after that.
     */
    private static boolean victoryListenerRegistered = false;

    private BattleUtils() {}

    /**
     * The caller has already set inBattle and the opponent id. When the battle cannot start, the
     * player is told and the NPC's battle is ended at once instead of waiting for its battle watch.
     */
    public static void startBattle(BattleNPCEntity npc, class_3222 player) {
        start(npc, player, "battle", () -> new BattleNPCActor(npc, buildNpcTeam(npc.getNpcPokemons()), NPC_AI_SKILL),
                npc.getBattleType(), npc::onBattleEnd);
    }

    /**
     * The rival's team was already picked by the player's starter and set on the entity before this
     * call (RivalNPCEntity.loadRivalTeamFromStorage), so the entity's current team is used as is.
     */
    public static void startBattleRival(RivalNPCEntity npc, class_3222 player) {
        start(npc, player, "rival battle", () -> new RivalNPCActor(npc, buildNpcTeam(npc.getNpcPokemons()), NPC_AI_SKILL),
                npc.getBattleType(), npc::onBattleEnd);
    }

    /** What startBattle and startBattleRival share; kind names the battle in the log. */
    private static void start(class_1297 npc, class_3222 player, String kind, Supplier<AIBattleActor> npcActor,
                              BattleType battleType, Runnable onBattleEnd) {
        String trainerName = npc.method_5476().getString();

        boolean started = false;
        try {
            ensureVictoryListener();
            started = startAgainstPlayer(player, npcActor.get(), battleType, trainerName);
        } catch (Throwable t) {
            KantoNpcs.LOGGER.warn("Failed to start {} between {} and {}: {}",
                    kind, trainerName, player.method_5477().getString(), t.toString());
        }

        if (started) {
            NpcBattleDistanceForfeitGuard.watch(player, npc.method_5667(), npc.method_19538(), trainerName);
        } else {
            player.method_7353(class_2561.method_43470("The battle against " + trainerName + " could not start."), false);
            onBattleEnd.run();
        }
    }

    /**
     * Asks Cobblemon for the player's side to lose the battle, and tells the player why. Returns
     * false, with nothing sent, when the player is in no running battle or has no actor in it; the
     * callers then stop the battle themselves.
     */
    public static boolean forcePlayerForfeit(class_3222 player, String trainerName) {
        try {
            PokemonBattle battle = BattleRegistry.INSTANCE.getBattleByParticipatingPlayer(player);
            if (battle == null || battle.getEnded()) {
                return false;
            }

            PlayerBattleActor playerActor = findPlayerActor(battle, player.method_5667());
            if (playerActor == null) {
                return false;
            }

            String name = trainerName == null || trainerName.isBlank() ? "the trainer" : trainerName;
            battle.writeShowdownAction(">forcelose " + playerActor.getShowdownId());
            player.method_7353(class_2561.method_43470(
                    "You moved too far from " + name + " and forfeited the battle."
            ), false);
            return true;
        } catch (Throwable t) {
            KantoNpcs.LOGGER.warn("Failed to force a forfeit for player {}: {}",
                    player.method_5477().getString(), t.toString());
            return false;
        }
    }

    /**
     * The player takes side 1 with the party Pokémon that can still fight, the NPC side 2.
     */
    private static boolean startAgainstPlayer(class_3222 player, AIBattleActor npcActor, BattleType battleType,
                                              String trainerName) {
        List<BattlePokemon> playerTeam = PokemonPartyUtils.wrapAsBattlePokemons(PokemonPartyUtils.getPlayerParty(player));
        PlayerBattleActor playerActor = new PlayerBattleActor(player.method_5667(), playerTeam);

        BattleStartResult result = BattleRegistry.INSTANCE.startBattle(
                formatFor(battleType),
                new BattleSide(playerActor),
                new BattleSide(npcActor),
                false
        );

        if (result instanceof SuccessfulBattleStart) {
            return true;
        }
        if (result instanceof ErroredBattleStart errored) {
            KantoNpcs.LOGGER.warn("Battle between {} and {} did not start: {}",
                    trainerName, player.method_5477().getString(), errored.getErrors());
        }
        return false;
    }

    /**
     * NOT_SET battles in singles.
     */
    private static BattleFormat formatFor(BattleType battleType) {
        return switch (battleType) {
            case DOUBLES -> BattleFormat.Companion.getGEN_9_DOUBLES();
            case TRIPLES -> BattleFormat.Companion.getGEN_9_TRIPLES();
            default -> BattleFormat.Companion.getGEN_9_SINGLES();
        };
    }

    /**
     * The NPC's own Pokémon fight, not copies: they are healed first, so a team left hurt by an
     * earlier battle starts full, and the NPC heals them again in onBattleEnd.
     */
    private static List<BattlePokemon> buildNpcTeam(Iterable<Pokemon> configuredTeam) {
        List<Pokemon> team = new ArrayList<>();
        for (Pokemon pokemon : configuredTeam) {
            pokemon.heal();
            team.add(pokemon);
        }
        return PokemonPartyUtils.wrapAsBattlePokemons(team);
    }

    private static PlayerBattleActor findPlayerActor(PokemonBattle battle, UUID playerId) {
        for (BattleActor actor : battle.getActors()) {
            if (actor instanceof PlayerBattleActor playerActor && playerId.equals(playerActor.getUuid())) {
                return playerActor;
            }
        }
        return null;
    }

    private static void ensureVictoryListener() {
        if (victoryListenerRegistered) {
            return;
        }
        victoryListenerRegistered = true;
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, event -> {
            onBattleVictory(event);
            return Unit.INSTANCE;
        });
    }

    /**
     * Battles without one of the mod's actors are ignored. For each NPC in the battle, every online
     * player in it gets the result first (rewards on a win, doubled money with a participating
     * Amulet Coin), then the NPC ends its battle, and a winner is shown the NPC's end dialog.
     */
    private static void onBattleVictory(BattleVictoryEvent event) {
        for (BattleActor actor : event.getBattle().getActors()) {
            try {
                if (actor instanceof BattleNPCActor npcActor) {
                    BattleNPCEntity npc = npcActor.getEntity();
                    finishBattle(event, npc, npc::onBattleResult, npc::onBattleEnd, npc::resolveEndDialog);
                } else if (actor instanceof RivalNPCActor rivalActor) {
                    RivalNPCEntity rival = rivalActor.getEntity();
                    finishBattle(event, rival, rival::onBattleResult, rival::onBattleEnd, rival::resolveEndDialog);
                }
            } catch (Throwable t) {
                KantoNpcs.LOGGER.warn("Failed to handle the end of an NPC battle: {}", t.toString());
            }
        }
    }

    /** What the battle and rival NPCs share at the end of their battle. */
    private static void finishBattle(BattleVictoryEvent event, class_1297 npc, ResultHandler onBattleResult,
                                     Runnable onBattleEnd, Function<class_3222, String> endDialog) {
        List<PlayerResult> results = collectPlayerResults(event, npc.method_5682());
        for (PlayerResult result : results) {
            onBattleResult.accept(result.player(), result.won(), result.amuletCoinActive());
        }
        onBattleEnd.run();
        for (PlayerResult result : results) {
            if (result.won()) {
                openEndDialog(result.player(), npc.method_5667(), endDialog.apply(result.player()));
            }
        }
    }

    /** The NPC's onBattleResult(player, won, amuletCoinActive). */
    private interface ResultHandler {
        void accept(class_3222 player, boolean won, boolean amuletCoinActive);
    }

    /**
     * Players who are offline get no result. The Amulet Coin only counts for a player who won.
     */
    private static List<PlayerResult> collectPlayerResults(BattleVictoryEvent event, MinecraftServer server) {
        List<PlayerResult> results = new ArrayList<>();
        for (BattleActor actor : event.getBattle().getActors()) {
            if (!(actor instanceof PlayerBattleActor playerActor)) {
                continue;
            }
            class_3222 player = server.method_3760().method_14602(playerActor.getUuid());
            if (player == null) {
                continue;
            }
            boolean won = event.getWinners().contains(playerActor);
            boolean amuletCoinActive = won && AmuletCoinBattleHelper.playerHasParticipatingAmuletCoin(playerActor);
            results.add(new PlayerResult(player, won, amuletCoinActive));
        }
        return results;
    }

    /**
     * An NPC with no end lines shows nothing.
     */
    private static void openEndDialog(class_3222 player, UUID npcUuid, String dialog) {
        if (dialog == null || dialog.isBlank()) {
            return;
        }
        NpcDialogBattleProtection.open(player);
        OpenBattleDialogScreenS2CPacket.send(player, npcUuid, dialog);
    }

    private record PlayerResult(class_3222 player, boolean won, boolean amuletCoinActive) {
    }
}
