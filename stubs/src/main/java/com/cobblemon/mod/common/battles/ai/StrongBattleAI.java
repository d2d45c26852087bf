// Stand-in for Cobblemon's StrongBattleAI (not the real library): a plain battle AI. Skill 0-1
// picks a random usable move; from 2 it picks the move and foe with most damage by power, type
// effectiveness and same-type bonus; from 3 it also switches out a Pokémon whose moves all do
// little to the foe when a benched one has a super-effective move. When it must switch it sends
// the able Pokémon with the best move against the foe.
package com.cobblemon.mod.common.battles.ai;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.PassActionResponse;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.SwitchActionResponse;
import com.cobblemon.mod.common.battles.Targetable;
import com.cobblemon.mod.common.battles.ai.strongBattleAI.AIUtility;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class StrongBattleAI implements BattleAI {
    private final int skill;

    public StrongBattleAI(int skill) {
        this.skill = skill;
    }

    @Override
    public ShowdownActionResponse choose(ActiveBattlePokemon activeBattlePokemon, PokemonBattle battle, BattleSide aiSide,
                                         ShowdownMoveset moveset, boolean forceSwitch) {
        Pokemon foe = firstFoe(aiSide);
        if (forceSwitch || activeBattlePokemon.isGone()) {
            BattlePokemon next = bestSwitchIn(activeBattlePokemon, foe, 0.0);
            return next == null ? PassActionResponse.INSTANCE : new SwitchActionResponse(next.getUuid());
        }
        if (moveset == null) return PassActionResponse.INSTANCE;

        List<InBattleMove> usable = new ArrayList<>();
        for (InBattleMove move : moveset.getMoves()) if (move.canBeUsed()) usable.add(move);
        if (usable.isEmpty()) return new MoveActionResponse("struggle", null, null);

        Pokemon self = activeBattlePokemon.getBattlePokemon().getEffectedPokemon();
        if (skill <= 1) {
            InBattleMove chosen = usable.get(ThreadLocalRandom.current().nextInt(usable.size()));
            return new MoveActionResponse(chosen.getId(), targetPnx(activeBattlePokemon, chosen, null), null);
        }
        InBattleMove chosen = usable.get(0);
        ActiveBattlePokemon chosenFoe = null;
        double best = Double.NEGATIVE_INFINITY;
        for (InBattleMove move : usable) {
            MoveTemplate template = Moves.INSTANCE.getByName(move.getId());
            for (ActiveBattlePokemon target : foes(aiSide)) {
                double score = score(self, template, target.getBattlePokemon().getEffectedPokemon());
                if (score > best) {
                    best = score;
                    chosen = move;
                    chosenFoe = target;
                }
            }
        }
        if (skill >= 3 && foe != null && bestMoveScore(self, foe, 1.0) == Double.NEGATIVE_INFINITY) {
            BattlePokemon next = bestSwitchIn(activeBattlePokemon, foe, 2.0);
            if (next != null) return new SwitchActionResponse(next.getUuid());
        }
        return new MoveActionResponse(chosen.getId(), targetPnx(activeBattlePokemon, chosen, chosenFoe), null);
    }

    private static List<ActiveBattlePokemon> foes(BattleSide aiSide) {
        List<ActiveBattlePokemon> out = new ArrayList<>();
        for (ActiveBattlePokemon other : aiSide.getOppositeSide().getActivePokemon()) if (!other.isGone()) out.add(other);
        return out;
    }

    private static Pokemon firstFoe(BattleSide aiSide) {
        List<ActiveBattlePokemon> foes = foes(aiSide);
        return foes.isEmpty() ? null : foes.get(0).getBattlePokemon().getEffectedPokemon();
    }

    /** The preferred foe when the move may aim at it, else the first foe it may aim at; null for a move with no chosen target. */
    private static String targetPnx(ActiveBattlePokemon active, InBattleMove move, ActiveBattlePokemon preferred) {
        List<Targetable> targets = move.getTarget().getTargetList().invoke(active);
        if (targets == null) return null;
        if (preferred != null && targets.contains(preferred)) return preferred.getPNX();
        for (Targetable t : targets) if (!t.isAllied(active) && t.hasPokemon()) return t.getPNX();
        return targets.isEmpty() ? null : targets.get(0).getPNX();
    }

    private static double multiplier(ElementalType moveType, Pokemon defender) {
        double m = 1.0;
        for (ElementalType type : defender.getTypes()) m *= AIUtility.INSTANCE.getDamageMultiplier(moveType, type);
        return m;
    }

    /** Expected damage weight of the move against the foe; status moves weigh 1. */
    private static double score(Pokemon user, MoveTemplate move, Pokemon foe) {
        if (move == null || move.getPower() <= 0) return 1.0;
        double score = move.getPower();
        if (foe != null) score *= multiplier(move.getElementalType(), foe);
        if (user.getTypes().contains(move.getElementalType())) score *= 1.5;
        return score;
    }

    /** Best score of the Pokémon's moves with PP whose effectiveness is at least minMultiplier. */
    private static double bestMoveScore(Pokemon user, Pokemon foe, double minMultiplier) {
        double best = Double.NEGATIVE_INFINITY;
        for (Move move : user.getMoveSet().getMoves()) {
            MoveTemplate t = move.getTemplate();
            if (move.getCurrentPp() <= 0 || t.getPower() <= 0 || multiplier(t.getElementalType(), foe) < minMultiplier) continue;
            best = Math.max(best, score(user, t, foe));
        }
        return best;
    }

    /** The able benched Pokémon with the best move against the foe, among those with a move of at least minMultiplier. */
    private static BattlePokemon bestSwitchIn(ActiveBattlePokemon active, Pokemon foe, double minMultiplier) {
        BattlePokemon best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (BattlePokemon candidate : active.getActor().getPokemonList()) {
            if (candidate.getHealth() <= 0 || candidate.isSentOut()) continue;
            double score = foe == null ? 0.0 : bestMoveScore(candidate.getEffectedPokemon(), foe, minMultiplier);
            if (minMultiplier > 0 && score == Double.NEGATIVE_INFINITY) continue;
            if (best == null || score > bestScore) {
                best = candidate;
                bestScore = score;
            }
        }
        return best;
    }
}
