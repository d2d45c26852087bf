/*
 * Post-processes each decision of a StrongBattleAI so a trainer side acts more steadily. Every
 * choose call asks the delegate first. Forced switches then pass straight through. Voluntary
 * switches are vetoed during per-Pokémon and per-actor countdowns, and a scored move is used in
 * their place. A chosen move is checked against repeat streaks, per-move cooldowns, type
 * immunities and resisted matchups, and may be swapped for a better-scoring move from the same
 * moveset. All memory lives in UUID-keyed maps on the instance, and each countdown advances only
 * when choose runs.
 */
package net.briretra.kantonpcs.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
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
import com.cobblemon.mod.common.battles.ai.StrongBattleAI;
import com.cobblemon.mod.common.battles.ai.strongBattleAI.AIUtility;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.net.messages.client.battle.BattleHealthChangePacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Wraps the strong battle AI and damps erratic behaviour: limits voluntary switching
 * and avoids repeating status, utility and recovery moves or moves that do nothing.
 */
public class StableTrainerBattleAI implements BattleAI {

    /**
     * Ticks once per unforced decision of that Pokémon. Because tickMapValue drops an entry at 1,
     * a value of 3 vetoes switching for the first three decisions after a send-out (3, 2, 1, then
     * removed).
     */
    private static final int NO_VOLUNTARY_SWITCH_TURNS_AFTER_SEND_OUT = 3;
    /**
     * Actor-wide countdown set on every accepted switch. It ticks on the same calls as the
     * per-Pokémon countdown, so it also blocks the actor's next three voluntary switches.
     */
    private static final int VOLUNTARY_SWITCH_COOLDOWN_TURNS = 3;
    /**
     * Streak counts start at 1 on first use, so a limit of 1 flags a status or utility move
     * whenever it would be chosen twice in a row.
     */
    private static final int STATUS_REPEAT_LIMIT = 1;
    /**
     * Recovery moves are flagged at a streak of 2 at any HP, or at a streak of 1 once HP is at
     * least 30%.
     */
    private static final int HEAL_REPEAT_LIMIT = 2;
    /**
     * Counted in this Pokémon's move choices, not battle turns. The value is stored after ticking,
     * so a utility or status move stays on cooldown for the next four choices.
     */
    private static final int UTILITY_MOVE_COOLDOWN_TURNS = 4;
    /**
     * With the same timing, a recovery move stays on cooldown for the next two choices.
     */
    private static final int RECOVERY_MOVE_COOLDOWN_TURNS = 2;

    /**
     * Self-sacrificing moves that scoreMove penalises by 10,000, so any ordinary candidate
     * outscores them.
     */
    private static final Set<String> DANGEROUS_FALLBACK_MOVES = Set.of(
        "explosion",
        "selfdestruct",
        "memento",
        "healingwish",
        "lunardance"
    );

    /**
     * Recovery moves score by current HP, use their own repeat rule and take the shorter cooldown.
     * Lookups use normalizeMoveId output, so entries are written lowercase without separators.
     */
    private static final Set<String> SELF_RECOVERY_MOVES = Set.of(
        "healorder",
        "milkdrink",
        "recover",
        "rest",
        "roost",
        "slackoff",
        "softboiled"
    );

    /**
     * This and the following sets drive isNoEffectAgainstTarget: a status move listed here counts
     * as wasted on a target of the named type.
     */
    private static final Set<String> POISON_STATUS_MOVES = Set.of(
        "poisongas",
        "poisonpowder",
        "toxic",
        "toxicthread"
    );

    private static final Set<String> BURN_STATUS_MOVES = Set.of(
        "willowisp"
    );

    private static final Set<String> PARALYSIS_STATUS_MOVES = Set.of(
        "glare",
        "stunspore",
        "thunderwave"
    );

    /**
     * thunderwave is also in the paralysis set, so it counts as wasted on both electric and ground
     * targets.
     */
    private static final Set<String> GROUND_BLOCKED_STATUS_MOVES = Set.of(
        "thunderwave"
    );

    private static final Set<String> GRASS_IMMUNE_POWDER_MOVES = Set.of(
        "cottonspore",
        "poisonpowder",
        "powder",
        "ragepowder",
        "sleeppowder",
        "spore",
        "stunspore"
    );

    /**
     * Field, hazard, screen and protection moves. They are flagged on their first immediate
     * repeat, lose 18 points in scoreMove and get the four-choice cooldown.
     */
    private static final Set<String> UTILITY_REPEAT_SENSITIVE_MOVES = Set.of(
        "reflect",
        "lightscreen",
        "auroraveil",
        "tailwind",
        "trickroom",
        "spikes",
        "stealthrock",
        "stickyweb",
        "toxicspikes",
        "protect",
        "detect",
        "banefulbunker",
        "obstruct",
        "spikyshield",
        "silktrap",
        "quickguard",
        "wideguard",
        "craftyshield",
        "safeguard",
        "mist",
        "substitute"
    );

    /**
     * Makes every initial decision; this class only overrides or passes on its answers.
     */
    private final StrongBattleAI delegate;
    /**
     * Pokémon UUID to the remaining switch-veto ticks after that Pokémon entered.
     */
    private final Map<UUID, Integer> noVoluntarySwitchTurnsByPokemon = new HashMap<>();
    /**
     * Actor UUID to the remaining switch-veto ticks after the actor's last switch.
     */
    private final Map<UUID, Integer> voluntarySwitchCooldownByActor = new HashMap<>();
    /**
     * Compacted id of the most recent move chosen per Pokémon, compared against memoryMoveId
     * output.
     */
    private final Map<UUID, String> lastMoveByPokemon = new HashMap<>();
    /**
     * How many consecutive choices picked the move stored in lastMoveByPokemon.
     */
    private final Map<UUID, Integer> repeatedMoveCountByPokemon = new HashMap<>();
    /**
     * Per Pokémon, a map from compacted move id to the number of that Pokémon's move choices it
     * stays on cooldown.
     */
    private final Map<UUID, Map<String, Integer>> moveCooldownsByPokemon = new HashMap<>();

    /**
     * The skill level is handed unchanged to the wrapped StrongBattleAI.
     */
    public StableTrainerBattleAI(int skill) {
        this.delegate = new StrongBattleAI(skill);
    }

    @Override
    public ShowdownActionResponse choose(
        ActiveBattlePokemon activeBattlePokemon,
        PokemonBattle battle,
        BattleSide aiSide,
        ShowdownMoveset moveset,
        boolean forceSwitch
    ) {
        ShowdownActionResponse response = delegate.choose(activeBattlePokemon, battle, aiSide, moveset, forceSwitch);
        UUID actorId = activeBattlePokemon.getActor().getUuid();

        // Forced replacements and emptied slots skip every veto. A switch here still starts both
        // countdowns for the incoming Pokémon and the actor, while any other answer clears the
        // actor countdown. Neither switch nor move memory is ticked on this path.
        if (forceSwitch || activeBattlePokemon.isGone()) {
            if (response instanceof SwitchActionResponse switchResponse) {
                rememberFreshSendOut(switchResponse.getNewPokemonId());
                voluntarySwitchCooldownByActor.put(actorId, VOLUNTARY_SWITCH_COOLDOWN_TURNS);
            } else {
                clearActorSwitchCooldown(actorId);
            }
            return response;
        }

        UUID activePokemonId = getActivePokemonId(activeBattlePokemon);
        if (response instanceof SwitchActionResponse switchResponse) {
            // A vetoed switch still spends one tick so the countdowns run out. Because the
            // delegate's answer was a switch, the move comes from chooseFallbackMove rather than
            // from the delegate.
            if (shouldBlockVoluntarySwitch(actorId, activePokemonId)) {
                tickSwitchMemory(actorId, activePokemonId);
                ShowdownActionResponse fallback = chooseFallbackMove(activeBattlePokemon, moveset);
                rememberChosenMove(activePokemonId, fallback);
                return fallback;
            }

            // No tick happens on an accepted switch, so both countdowns start at their full value
            // from the actor's next decision.
            rememberFreshSendOut(switchResponse.getNewPokemonId());
            voluntarySwitchCooldownByActor.put(actorId, VOLUNTARY_SWITCH_COOLDOWN_TURNS);
            return response;
        }

        // Order matters: stabilizeMoveResponse reads repeat and cooldown state from before this
        // choice, and rememberChosenMove updates it afterwards. Swapping the two would make every
        // move look like an immediate repeat of itself.
        response = stabilizeMoveResponse(activeBattlePokemon, moveset, response);
        tickSwitchMemory(actorId, activePokemonId);
        rememberChosenMove(activePokemonId, response);
        return response;
    }

    @Override
    public void onHealthChange(BattleHealthChangePacket packet) {
        // Forwarded so the delegate's own health tracking keeps seeing battle updates.
        delegate.onHealthChange(packet);
    }

    private boolean shouldBlockVoluntarySwitch(UUID actorId, UUID activePokemonId) {
        // A null Pokémon id skips the per-Pokémon check, leaving only the actor countdown.
        if (activePokemonId != null && noVoluntarySwitchTurnsByPokemon.getOrDefault(activePokemonId, 0) > 0) {
            return true;
        }

        return voluntarySwitchCooldownByActor.getOrDefault(actorId, 0) > 0;
    }

    private void rememberFreshSendOut(UUID pokemonId) {
        if (pokemonId != null) {
            // Overwrites any leftover count, so a Pokémon sent in again restarts at the full veto.
            noVoluntarySwitchTurnsByPokemon.put(pokemonId, NO_VOLUNTARY_SWITCH_TURNS_AFTER_SEND_OUT);
        }
    }

    private void tickSwitchMemory(UUID actorId, UUID activePokemonId) {
        if (activePokemonId != null) {
            tickMapValue(noVoluntarySwitchTurnsByPokemon, activePokemonId);
        }

        tickMapValue(voluntarySwitchCooldownByActor, actorId);
    }

    private void clearActorSwitchCooldown(UUID actorId) {
        voluntarySwitchCooldownByActor.remove(actorId);
    }

    /**
     * A missing key reads as 0, so removal is a no-op. Example: 3 becomes 2, 2 becomes 1, and 1 is
     * removed rather than stored as 0.
     */
    private void tickMapValue(Map<UUID, Integer> map, UUID key) {
        int value = map.getOrDefault(key, 0);
        if (value <= 1) {
            map.remove(key);
        } else {
            map.put(key, value - 1);
        }
    }

    private UUID getActivePokemonId(ActiveBattlePokemon activeBattlePokemon) {
        BattlePokemon battlePokemon = activeBattlePokemon.getBattlePokemon();
        // A null id here disables all per-Pokémon memory for the call: no veto lookup, no repeat
        // streak, no cooldowns.
        return battlePokemon == null ? null : battlePokemon.getUuid();
    }

    private ShowdownActionResponse stabilizeMoveResponse(
        ActiveBattlePokemon activeBattlePokemon,
        ShowdownMoveset moveset,
        ShowdownActionResponse response
    ) {
        // Only move answers backed by a moveset are adjusted. Switches, passes and other responses
        // are returned as they are.
        if (!(response instanceof MoveActionResponse moveResponse) || moveset == null) {
            return response;
        }

        InBattleMove selectedMove = findMoveById(moveset, moveResponse.getMoveName());
        // An unknown move or one that must be used keeps the delegate's choice, since there is
        // nothing safe to substitute.
        if (selectedMove == null || selectedMove.mustBeUsed()) {
            return response;
        }

        MoveTemplate selectedTemplate = getMoveTemplate(selectedMove);
        UUID pokemonId = getActivePokemonId(activeBattlePokemon);
        String selectedMemoryId = memoryMoveId(selectedMove.getId());
        // The streak count belongs to the last move, so it is only meaningful when repeated is
        // true, which the && below enforces.
        int repeatCount = pokemonId == null
            ? 0
            : repeatedMoveCountByPokemon.getOrDefault(pokemonId, 0);
        boolean repeated = pokemonId != null
            && selectedMemoryId.equals(lastMoveByPokemon.get(pokemonId));

        // Four independent triggers. Any one of them sends the move to chooseReplacementMove; if
        // none fires, the delegate's move stands.
        boolean selectedShouldAvoidRepeat = repeated && shouldAvoidRepeat(
            selectedMove,
            selectedTemplate,
            activeBattlePokemon,
            repeatCount
        );
        boolean selectedIsOnCooldown = pokemonId != null && isMoveOnCooldown(pokemonId, selectedMove, selectedTemplate);
        boolean selectedHasNoEffect = isNoEffectAgainstAvailableEnemies(
            activeBattlePokemon,
            selectedMove,
            selectedTemplate
        );
        boolean selectedHasBadMatchup = shouldAvoidBadMatchup(
            activeBattlePokemon,
            selectedMove,
            selectedTemplate
        );

        if (!selectedShouldAvoidRepeat && !selectedIsOnCooldown && !selectedHasNoEffect && !selectedHasBadMatchup) {
            return response;
        }

        // Repeat and cooldown share one flag because both select the same lenient replacement
        // threshold.
        InBattleMove replacement = chooseReplacementMove(
            activeBattlePokemon,
            moveset,
            selectedMove,
            selectedHasNoEffect,
            selectedHasBadMatchup,
            selectedShouldAvoidRepeat || selectedIsOnCooldown
        );
        // A null replacement means no candidate beat the thresholds, so the delegate's move is
        // kept.
        return replacement == null ? response : createMoveResponse(activeBattlePokemon, replacement);
    }

    private boolean shouldAvoidRepeat(
        InBattleMove move,
        MoveTemplate template,
        ActiveBattlePokemon activeBattlePokemon,
        int repeatCount
    ) {
        // Set lookups use the normalized id, while streaks use the compacted one. The order below
        // decides which rule applies: recovery first, then utility, then generic status, then
        // damaging.
        String id = normalizeMoveId(move.getId());
        double hpPercent = getCurrentHpPercent(activeBattlePokemon);

        if (SELF_RECOVERY_MOVES.contains(id)) {
            // Example: recover used once (streak 1) at 50% HP is flagged; at 20% HP one more use
            // is allowed, and the move is flagged at streak 2.
            return repeatCount >= HEAL_REPEAT_LIMIT
                || (repeatCount >= STATUS_REPEAT_LIMIT && hpPercent >= 0.30);
        }

        if (UTILITY_REPEAT_SENSITIVE_MOVES.contains(id)) {
            return repeatCount >= STATUS_REPEAT_LIMIT;
        }

        if (isStatusMove(template)) {
            return repeatCount >= STATUS_REPEAT_LIMIT;
        }

        // Damaging and other moves are flagged only at a streak of 3, so the fourth consecutive
        // pick triggers a replacement search.
        return repeatCount >= 3;
    }

    private boolean shouldAvoidBadMatchup(
        ActiveBattlePokemon activeBattlePokemon,
        InBattleMove move,
        MoveTemplate template
    ) {
        // Only damaging moves can have a bad matchup. Status moves and unknown templates return
        // false.
        if (template == null || template.getPower() <= 0.0) {
            return false;
        }

        double effectiveness = estimateBestEffectiveness(activeBattlePokemon, move, template);
        // Zero is excluded because full immunity is handled by the no-effect check. Enemy-free
        // targeting yields 1.0 and is never flagged.
        return effectiveness > 0.0 && effectiveness < 1.0;
    }

    /**
     * Scores every other usable, non-forced move and returns the best one only if it clears the
     * threshold for the trigger. Example: a repeated non-utility status move scores 10 - 140 - 80
     * = -210. A neutral 80-power move without STAB scores 88, which exceeds -235, so it replaces
     * it.
     */
    private InBattleMove chooseReplacementMove(
        ActiveBattlePokemon activeBattlePokemon,
        ShowdownMoveset moveset,
        InBattleMove selectedMove,
        boolean selectedNoEffect,
        boolean selectedBadMatchup,
        boolean selectedRepeated
    ) {
        InBattleMove bestMove = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        // The selected move matches itself, so its score includes the self-match penalty on top of
        // any repeat penalty.
        double selectedScore = scoreMove(activeBattlePokemon, selectedMove, selectedMove, selectedRepeated);

        try {
            for (InBattleMove move : moveset.getMoves()) {
                // Skipping the selected move itself keeps it from competing with its own penalised
                // score.
                if (move == null || !move.canBeUsed() || move.mustBeUsed() || moveIdsMatch(move.getId(), selectedMove.getId())) {
                    continue;
                }

                MoveTemplate template = getMoveTemplate(move);
                UUID pokemonId = getActivePokemonId(activeBattlePokemon);
                boolean repeated = pokemonId != null
                    && memoryMoveId(move.getId()).equals(lastMoveByPokemon.get(pokemonId));
                // A candidate still on cooldown takes the same penalty as an immediate repeat.
                if (pokemonId != null && isMoveOnCooldown(pokemonId, move, template)) {
                    repeated = true;
                }

                double score = scoreMove(activeBattlePokemon, move, selectedMove, repeated);
                if (score > bestScore) {
                    bestScore = score;
                    bestMove = move;
                }
            }
        } catch (Throwable ignored) {
            // Any exception while scanning aborts the search, and the delegate's move is kept.
            return null;
        }

        if (bestMove == null) {
            return null;
        }

        // Scores at or below -900 carry an immunity or dangerous-move penalty, so a wasted move is
        // swapped for any candidate free of those penalties.
        if (selectedNoEffect && bestScore > -900.0) {
            return bestMove;
        }

        // The remaining checks run in order. A resisted move needs a clear 8-point gain, a repeat
        // or cooldown is swapped even for a candidate up to 25 points worse, and otherwise a
        // 10-point gain is required.
        if (selectedBadMatchup && bestScore > selectedScore + 8.0) {
            return bestMove;
        }

        if (selectedRepeated && bestScore > selectedScore - 25.0) {
            return bestMove;
        }

        return bestScore > selectedScore + 10.0 ? bestMove : null;
    }

    /**
     * Builds a heuristic score from base power scaled by effectiveness plus flat bonuses and
     * penalties. Example: a 90-power STAB move at 2x scores 180 + 70 + 15 = 265; at 0.5x without
     * STAB it scores 45 - 17.5 = 27.5.
     */
    private double scoreMove(
        ActiveBattlePokemon activeBattlePokemon,
        InBattleMove move,
        InBattleMove selectedMove,
        boolean repeated
    ) {
        String id = normalizeMoveId(move.getId());
        MoveTemplate template = getMoveTemplate(move);
        double score = 0.0;

        if (DANGEROUS_FALLBACK_MOVES.contains(id)) {
            score -= 10_000.0;
        }

        if (template == null) {
            // With no template, only the dangerous-move penalty can apply, so unknown moves score
            // 0 or -10,000.
            return score;
        }

        double power = template.getPower();
        double effectiveness = estimateBestEffectiveness(activeBattlePokemon, move, template);
        boolean status = isStatusMove(template);
        boolean recovery = SELF_RECOVERY_MOVES.contains(id);
        boolean utility = UTILITY_REPEAT_SENSITIVE_MOVES.contains(id);
        boolean noEffect = isNoEffectAgainstAvailableEnemies(activeBattlePokemon, move, template);

        if (power > 0.0) {
            // The 0.15 floor keeps even an immune move's power term positive. Example: 90 power at
            // 0x gives 13.5 before the 1,000-point penalty below.
            score += power * Math.max(0.15, effectiveness);
            if (effectiveness > 1.0) {
                score += 35.0 * effectiveness;
            }
            if (effectiveness == 1.0) {
                score += 8.0;
            }
            if (effectiveness > 0.0 && effectiveness < 1.0) {
                score -= 35.0 * (1.0 - effectiveness);
            }
            if (effectiveness == 0.0) {
                score -= 1_000.0;
            }
            if (hasStab(activeBattlePokemon, template)) {
                score += 15.0;
            }
        } else if (recovery) {
            // Recovery scores by HP bands: below 25% gains 55, below 40% gains 25, and otherwise
            // it loses 85, which makes healing near full health unattractive.
            double hpPercent = getCurrentHpPercent(activeBattlePokemon);
            score += hpPercent < 0.25 ? 55.0 : hpPercent < 0.40 ? 25.0 : -85.0;
        } else if (status) {
            // Non-damaging status moves get a small base, lower for utility moves. Other
            // zero-power moves get 5.
            score += utility ? 4.0 : 10.0;
        } else {
            score += 5.0;
        }

        // A move that is wasted on every enemy target loses 1,000 points. This pushes it under the
        // -900 cutoff in chooseReplacementMove.
        if (noEffect) {
            score -= 1_000.0;
        }

        if (utility) {
            score -= 18.0;
        }

        if (repeated) {
            // Repeating a recovery or status move costs far more (140) than repeating an attacking
            // move (30).
            score -= recovery || status ? 140.0 : 30.0;
        }

        if (selectedMove != null && moveIdsMatch(id, selectedMove.getId())) {
            // Only active when a selected move is given, which keeps a candidate sharing the
            // vetoed move's id from winning back by a small margin.
            score -= recovery || status ? 80.0 : 10.0;
        }

        return score;
    }

    private ShowdownActionResponse chooseFallbackMove(ActiveBattlePokemon activeBattlePokemon, ShowdownMoveset moveset) {
        // Without a moveset there is nothing to pick, so the turn is passed.
        if (moveset == null) {
            return PassActionResponse.INSTANCE;
        }

        InBattleMove forcedMove = findForcedMove(moveset);
        if (forcedMove != null) {
            return createMoveResponse(activeBattlePokemon, forcedMove);
        }

        InBattleMove bestMove = findBestUsableFallbackMove(activeBattlePokemon, moveset);
        if (bestMove == null) {
            // When no usable move scores, struggle is sent with a null target and null third
            // argument.
            return new MoveActionResponse("struggle", null, null);
        }

        return createMoveResponse(activeBattlePokemon, bestMove);
    }

    private InBattleMove findForcedMove(ShowdownMoveset moveset) {
        try {
            // The first move that must be used wins regardless of score. Any exception during the
            // scan yields null, and the scored search runs instead.
            for (InBattleMove move : moveset.getMoves()) {
                if (move.mustBeUsed()) {
                    return move;
                }
            }
        } catch (Throwable ignored) {
            return null;
        }

        return null;
    }

    /**
     * Scores with no selected move and no repeat flag, so streaks and cooldowns do not count here.
     * An exception stops the scan but keeps the best move found so far.
     */
    private InBattleMove findBestUsableFallbackMove(ActiveBattlePokemon activeBattlePokemon, ShowdownMoveset moveset) {
        InBattleMove bestMove = null;
        double bestScore = Double.NEGATIVE_INFINITY;

        try {
            for (InBattleMove move : moveset.getMoves()) {
                if (move == null || !move.canBeUsed()) {
                    continue;
                }

                double score = scoreMove(activeBattlePokemon, move, null, false);
                if (score > bestScore) {
                    bestScore = score;
                    bestMove = move;
                }
            }
        } catch (Throwable ignored) {}

        return bestMove;
    }

    private InBattleMove findMoveById(ShowdownMoveset moveset, String moveId) {
        // Matching goes through moveIdsMatch, so the response's move name may differ in case,
        // namespace prefix or separators from the moveset id.
        String normalized = normalizeMoveId(moveId);

        try {
            for (InBattleMove move : moveset.getMoves()) {
                if (move != null && moveIdsMatch(move.getId(), normalized)) {
                    return move;
                }
            }
        } catch (Throwable ignored) {
            return null;
        }

        return null;
    }

    /**
     * The registry lookup uses the normalized id. Unknown names or lookup exceptions give null,
     * which the scorers treat as "no template".
     */
    private MoveTemplate getMoveTemplate(InBattleMove move) {
        if (move == null) {
            return null;
        }

        try {
            MoveTemplate template = Moves.INSTANCE.getByName(normalizeMoveId(move.getId()));
            return template;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private MoveTemplate getMoveTemplateById(String moveId) {
        try {
            return Moves.INSTANCE.getByName(normalizeMoveId(moveId));
        } catch (Throwable ignored) {
            return null;
        }
    }

    private boolean isStatusMove(MoveTemplate template) {
        // A move counts as status only when its damage category name equals status, ignoring case.
        // A missing category gives false.
        return template != null
            && template.getDamageCategory() != null
            && "status".equalsIgnoreCase(template.getDamageCategory().getName());
    }

    private double estimateBestEffectiveness(
        ActiveBattlePokemon activeBattlePokemon,
        InBattleMove move,
        MoveTemplate template
    ) {
        // Non-damaging moves and unknown templates count as neutral (1.0), so matchup logic never
        // penalises them.
        if (template == null || template.getPower() <= 0.0) {
            return 1.0;
        }

        List<ActiveBattlePokemon> targets = findEnemyTargets(activeBattlePokemon, move);
        if (targets.isEmpty()) {
            return 1.0;
        }

        // Starts at 0 and takes the maximum, so a move is only "resisted" or "immune" if that
        // holds for every enemy target.
        double best = 0.0;
        for (ActiveBattlePokemon target : targets) {
            best = Math.max(best, estimateEffectiveness(activeBattlePokemon, target, template));
        }

        return best;
    }

    private boolean isNoEffectAgainstAvailableEnemies(
        ActiveBattlePokemon activeBattlePokemon,
        InBattleMove move,
        MoveTemplate template
    ) {
        // Returns true only when at least one enemy target exists and every one of them is
        // unaffected. An empty target list gives false.
        if (template == null) {
            return false;
        }

        List<ActiveBattlePokemon> targets = findEnemyTargets(activeBattlePokemon, move);
        if (targets.isEmpty()) {
            return false;
        }

        for (ActiveBattlePokemon target : targets) {
            if (!isNoEffectAgainstTarget(activeBattlePokemon, target, move, template)) {
                return false;
            }
        }

        return true;
    }

    private boolean isNoEffectAgainstTarget(
        ActiveBattlePokemon activeBattlePokemon,
        ActiveBattlePokemon target,
        InBattleMove move,
        MoveTemplate template
    ) {
        // A damaging move is wasted exactly when its type multiplier against this target is 0.
        if (template.getPower() > 0.0) {
            return estimateEffectiveness(activeBattlePokemon, target, template) == 0.0;
        }

        String id = normalizeMoveId(move.getId());

        if (POISON_STATUS_MOVES.contains(id)) {
            return targetHasType(target, "poison") || targetHasType(target, "steel");
        }

        if (BURN_STATUS_MOVES.contains(id)) {
            return targetHasType(target, "fire");
        }

        if (PARALYSIS_STATUS_MOVES.contains(id) && targetHasType(target, "electric")) {
            return true;
        }

        if (GROUND_BLOCKED_STATUS_MOVES.contains(id) && targetHasType(target, "ground")) {
            return true;
        }

        if (GRASS_IMMUNE_POWDER_MOVES.contains(id) && targetHasType(target, "grass")) {
            return true;
        }

        return "leechseed".equals(id) && targetHasType(target, "grass");
    }

    /**
     * Multiplies the delegate utility's multiplier for each of the target's types. Example: 2.0
     * against one type and 0.5 against the other gives 1.0. A null move type, no known types or an
     * exception all return 1.0.
     */
    private double estimateEffectiveness(
        ActiveBattlePokemon activeBattlePokemon,
        ActiveBattlePokemon target,
        MoveTemplate template
    ) {
        double multiplier = 1.0;

        try {
            ElementalType moveType = getEffectiveMoveType(activeBattlePokemon, template);
            if (moveType == null) {
                return multiplier;
            }

            for (ElementalType targetType : getTargetTypes(target)) {
                multiplier *= AIUtility.INSTANCE.getDamageMultiplier(moveType, targetType);
            }
        } catch (Throwable ignored) {
            return 1.0;
        }

        return multiplier;
    }

    /**
     * The effective type may depend on the user's Pokémon, which can be null. If that lookup
     * throws, the base elemental type is used.
     */
    private ElementalType getEffectiveMoveType(ActiveBattlePokemon activeBattlePokemon, MoveTemplate template) {
        Pokemon pokemon = getEffectedPokemon(activeBattlePokemon);

        try {
            return template.getEffectiveElementalType(pokemon);
        } catch (Throwable ignored) {
            return template.getElementalType();
        }
    }

    private Iterable<ElementalType> getTargetTypes(ActiveBattlePokemon target) {
        Pokemon pokemon = getEffectedPokemon(target);
        // With no Pokémon the list is empty, so effectiveness defaults to 1.0 and every type check
        // is false.
        return pokemon == null ? List.of() : pokemon.getTypes();
    }

    private boolean targetHasType(ActiveBattlePokemon target, String typeName) {
        for (ElementalType type : getTargetTypes(target)) {
            // Type names are normalized and compared to the lowercase literals passed in, such as
            // "poison".
            if (type != null && normalizeType(type.getName()).equals(typeName)) {
                return true;
            }
        }

        return false;
    }

    private boolean hasStab(ActiveBattlePokemon activeBattlePokemon, MoveTemplate template) {
        ElementalType moveType = getEffectiveMoveType(activeBattlePokemon, template);
        if (moveType == null) {
            return false;
        }

        Pokemon pokemon = getEffectedPokemon(activeBattlePokemon);
        if (pokemon == null) {
            return false;
        }

        try {
            for (ElementalType type : pokemon.getTypes()) {
                // Matches by identity first, then by normalized name, so separate instances of the
                // same type still give STAB.
                if ((type != null && type == moveType)
                    || (type != null && normalizeType(type.getName()).equals(normalizeType(moveType.getName())))) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
            return false;
        }

        return false;
    }

    /**
     * Uses the move's own target list first. If that list is non-empty but holds no living enemy,
     * an empty list is returned without trying the multi-target list.
     */
    private List<ActiveBattlePokemon> findEnemyTargets(ActiveBattlePokemon activeBattlePokemon, InBattleMove move) {
        try {
            List<?> targetList = move.getTarget().getTargetList().invoke(activeBattlePokemon);
            if (targetList != null && !targetList.isEmpty()) {
                return targetList.stream()
                    .filter(ActiveBattlePokemon.class::isInstance)
                    .map(ActiveBattlePokemon.class::cast)
                    .filter(candidate -> !candidate.isAllied(activeBattlePokemon) && candidate.hasPokemon())
                    .toList();
            }
        } catch (Throwable ignored) {}

        // Fall back to the multi-target list when the move's own target list is unavailable.
        try {
            List<?> targetList = activeBattlePokemon.getMultiTargetList(move.getTarget());
            if (targetList != null && !targetList.isEmpty()) {
                return targetList.stream()
                    .filter(ActiveBattlePokemon.class::isInstance)
                    .map(ActiveBattlePokemon.class::cast)
                    .filter(candidate -> !candidate.isAllied(activeBattlePokemon) && candidate.hasPokemon())
                    .toList();
            }
        } catch (Throwable ignored) {}

        return List.of();
    }

    /**
     * Exceptions are turned into null, which callers treat as "type unknown".
     */
    private Pokemon getEffectedPokemon(ActiveBattlePokemon activeBattlePokemon) {
        try {
            BattlePokemon battlePokemon = activeBattlePokemon.getBattlePokemon();
            return battlePokemon == null ? null : battlePokemon.getEffectedPokemon();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns a fraction from 0 to 1, not a percentage. Example: 45 of 150 HP gives 0.30. Missing
     * data or a zero maximum counts as full health, so recovery scores -85 and the repeat rule
     * uses its high-HP branch.
     */
    private double getCurrentHpPercent(ActiveBattlePokemon activeBattlePokemon) {
        try {
            BattlePokemon battlePokemon = activeBattlePokemon.getBattlePokemon();
            if (battlePokemon == null || battlePokemon.getMaxHealth() <= 0) {
                return 1.0;
            }

            return (double) battlePokemon.getHealth() / (double) battlePokemon.getMaxHealth();
        } catch (Throwable ignored) {
            return 1.0;
        }
    }

    /**
     * Updates repeat and cooldown memory for a chosen move. Example: recover chosen sets its
     * cooldown to 2. The next choice sees 2 and then ticks to 1, the choice after sees 1 and then
     * ticks it away, and the fourth choice is free.
     */
    private void rememberChosenMove(UUID activePokemonId, ShowdownActionResponse response) {
        if (activePokemonId == null || !(response instanceof MoveActionResponse moveResponse)) {
            return;
        }

        // Ticking before storing the new cooldown keeps the just-chosen move at its full count.
        tickMoveCooldowns(activePokemonId);

        String moveId = memoryMoveId(moveResponse.getMoveName());
        String lastMove = lastMoveByPokemon.get(activePokemonId);

        // The same compacted id extends the streak. Any other id restarts it at 1.
        if (moveId.equals(lastMove)) {
            repeatedMoveCountByPokemon.put(
                activePokemonId,
                repeatedMoveCountByPokemon.getOrDefault(activePokemonId, 0) + 1
            );
        } else {
            lastMoveByPokemon.put(activePokemonId, moveId);
            repeatedMoveCountByPokemon.put(activePokemonId, 1);
        }

        MoveTemplate template = getMoveTemplateById(moveResponse.getMoveName());
        int cooldown = getMoveCooldownTurns(moveResponse.getMoveName(), template);
        if (cooldown > 0) {
            moveCooldownsByPokemon.computeIfAbsent(activePokemonId, ignored -> new HashMap<>())
                .put(moveId, cooldown);
        }
    }

    private boolean isMoveOnCooldown(UUID pokemonId, InBattleMove move, MoveTemplate template) {
        Map<String, Integer> cooldowns = moveCooldownsByPokemon.get(pokemonId);
        if (cooldowns == null || cooldowns.isEmpty()) {
            return false;
        }

        // Only cooldown-eligible moves are checked, so damaging moves never count as on cooldown.
        return getMoveCooldownTurns(move.getId(), template) > 0
            && cooldowns.getOrDefault(memoryMoveId(move.getId()), 0) > 0;
    }

    private int getMoveCooldownTurns(String moveId, MoveTemplate template) {
        String id = normalizeMoveId(moveId);

        // Recovery is tested before the status check, so recovery moves get 2 even if their
        // category is status.
        if (SELF_RECOVERY_MOVES.contains(id)) {
            return RECOVERY_MOVE_COOLDOWN_TURNS;
        }

        if (UTILITY_REPEAT_SENSITIVE_MOVES.contains(id) || isStatusMove(template)) {
            return UTILITY_MOVE_COOLDOWN_TURNS;
        }

        return 0;
    }

    private void tickMoveCooldowns(UUID pokemonId) {
        Map<String, Integer> cooldowns = moveCooldownsByPokemon.get(pokemonId);
        if (cooldowns == null || cooldowns.isEmpty()) {
            return;
        }

        // Decrements each entry in place and removes those that reach 0, so a value of 1 expires
        // on this tick.
        cooldowns.entrySet().removeIf(entry -> {
            int nextValue = entry.getValue() - 1;
            if (nextValue <= 0) {
                return true;
            }

            entry.setValue(nextValue);
            return false;
        });

        if (cooldowns.isEmpty()) {
            // Drops empty per-Pokémon maps so the early-return check above stays cheap.
            moveCooldownsByPokemon.remove(pokemonId);
        }
    }

    private MoveActionResponse createMoveResponse(ActiveBattlePokemon activeBattlePokemon, InBattleMove move) {
        // The response carries the move id as stored in the moveset, a target PNX that may be
        // null, and a null third argument.
        String targetPnx = findTargetPnx(activeBattlePokemon, move);
        return new MoveActionResponse(move.getId(), targetPnx, null);
    }

    /**
     * Picks the first listed target that is not allied and still has a Pokémon. Missing lists or
     * exceptions give null.
     */
    private String findTargetPnx(ActiveBattlePokemon activeBattlePokemon, InBattleMove move) {
        try {
            List<?> targetList = move.getTarget().getTargetList().invoke(activeBattlePokemon);
            if (targetList == null || targetList.isEmpty()) {
                return null;
            }

            Targetable fallback = null;

            for (Object target : targetList) {
                if (!(target instanceof Targetable targetable)) {
                    continue;
                }

                if (!targetable.isAllied(activeBattlePokemon) && targetable.hasPokemon()) {
                    return targetable.getPNX();
                }
            }

            // No living enemy found: aim at the first listed target.
            if (fallback == null && targetList.get(0) instanceof Targetable firstTarget) {
                fallback = firstTarget;
            }

            return fallback == null ? null : fallback.getPNX();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private boolean moveIdsMatch(String first, String second) {
        String normalizedFirst = normalizeMoveId(first);
        String normalizedSecond = normalizeMoveId(second);
        // The compact comparison also covers ids that differ only by underscores, hyphens, dots or
        // apostrophes.
        return normalizedFirst.equals(normalizedSecond)
            || compactMoveId(normalizedFirst).equals(compactMoveId(normalizedSecond));
    }

    /**
     * Example: "Will-O-Wisp" normalizes to "will-o-wisp" and compacts to "willowisp". This form
     * keys the streak and cooldown maps.
     */
    private String memoryMoveId(String id) {
        return compactMoveId(normalizeMoveId(id));
    }

    /**
     * Null becomes an empty string, so lookups never throw on a missing id.
     */
    private String compactMoveId(String id) {
        if (id == null) {
            return "";
        }

        return id.replace("_", "")
            .replace("-", "")
            .replace(".", "")
            .replace("'", "");
    }

    /**
     * Trims the id, lowercases it with the root locale and turns spaces into underscores. Example:
     * "ns:Thunder Wave" becomes "thunder_wave". A colon at the very end is kept, because nothing
     * would follow it.
     */
    private String normalizeMoveId(String id) {
        if (id == null) {
            return "";
        }

        String normalized = id.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        // Strip a namespace prefix such as "namespace:move".
        int colonIndex = normalized.indexOf(':');
        if (colonIndex >= 0 && colonIndex + 1 < normalized.length()) {
            normalized = normalized.substring(colonIndex + 1);
        }

        return normalized;
    }

    /**
     * Same casing and spacing rules as move ids, but no prefix stripping.
     */
    private String normalizeType(String type) {
        if (type == null) {
            return "";
        }

        return type.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }
}
