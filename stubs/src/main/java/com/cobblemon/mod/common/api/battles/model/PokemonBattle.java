// Stand-in for Cobblemon's PokemonBattle (not the real library). It simulates nothing: it holds
// its sides and actors, sends out and switches Pokémon, and ends when the host says who won
// (end) or when it is stopped, sending each actor what a real battle sends and firing Cobblemon's
// victory event.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.net.NetworkPacket;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.PassActionResponse;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.SwitchActionResponse;
import com.cobblemon.mod.common.battles.Targetable;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.messages.client.battle.BattleEndPacket;
import com.cobblemon.mod.common.net.messages.client.battle.BattleInitializePacket;
import com.cobblemon.mod.common.net.messages.client.battle.BattleSwitchPokemonPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final BattleFormat format;
    private final BattleSide side1;
    private final BattleSide side2;
    private MinecraftServer server;
    private boolean ended;

    public PokemonBattle(BattleFormat format, BattleSide side1, BattleSide side2) {
        this.format = format;
        this.side1 = side1;
        this.side2 = side2;
        setup(side1, 1);
        setup(side2, 2);
        for (BattleActor actor : getActors()) {
            if (server == null && actor instanceof EntityBackedBattleActor<?> backed && !(actor instanceof PlayerBattleActor)) {
                class_1309 entity = backed.getEntity();
                if (entity != null) server = entity.method_37908().method_8503();
            }
        }
    }

    private void setup(BattleSide side, int firstNumber) {
        side.setBattle(this);
        int number = firstNumber;
        for (BattleActor actor : side.getActors()) {
            actor.setupForBattle(this, side, "p" + number, format.getSlotsPerActor());
            number += 2;
        }
    }

    /** Sends out each actor's first Pokémon able to fight, then tells every actor. */
    public void start() {
        for (BattleActor actor : getActors()) {
            List<BattlePokemon> able = new ArrayList<>();
            for (BattlePokemon p : actor.getPokemonList()) if (p.getHealth() > 0) able.add(p);
            List<ActiveBattlePokemon> slots = actor.getActivePokemon();
            for (int i = 0; i < slots.size() && i < able.size(); i++) sendOut(slots.get(i), able.get(i));
        }
        broadcast(new BattleInitializePacket());
    }

    public UUID getBattleId() { return battleId; }

    public BattleSide getSide1() { return side1; }

    public BattleSide getSide2() { return side2; }

    /** The server of the battle's non-player actors, used to find its players. */
    public MinecraftServer getServer() { return server; }

    public boolean getEnded() { return ended; }

    public List<BattleActor> getActors() {
        List<BattleActor> out = new ArrayList<>(List.of(side1.getActors()));
        out.addAll(List.of(side2.getActors()));
        return out;
    }

    public List<ActiveBattlePokemon> getActivePokemon() {
        List<ActiveBattlePokemon> out = new ArrayList<>(side1.getActivePokemon());
        out.addAll(side2.getActivePokemon());
        return out;
    }

    public List<UUID> getPlayerUUIDs() {
        List<UUID> out = new ArrayList<>();
        for (BattleActor actor : getActors()) out.addAll(actor.getPlayerUUIDs());
        return out;
    }

    private void broadcast(NetworkPacket<?> packet) {
        for (BattleActor actor : getActors()) actor.sendUpdate(packet);
    }

    /**
     * Puts the Pokémon in the slot, recalling the one there: it faces the opposing Pokémon that
     * are out, and its entity appears at its actor's send-out position.
     */
    private void sendOut(ActiveBattlePokemon slot, BattlePokemon pokemon) {
        BattlePokemon old = slot.getBattlePokemon();
        if (old != null) {
            old.setSentOut(false);
            if (old.getEntity() != null) old.getEntity().recallWithAnimation();
        }
        slot.setBattlePokemon(pokemon);
        pokemon.setSentOut(true);
        for (ActiveBattlePokemon other : getActivePokemon()) {
            BattlePokemon o = other.getBattlePokemon();
            if (o != null && !other.isAllied(slot)) {
                pokemon.getFacedOpponents().add(o);
                o.getFacedOpponents().add(pokemon);
            }
        }
        if (slot.getActor() instanceof EntityBackedBattleActor<?> backed) {
            class_1309 owner = backed.getEntity();
            if (owner != null && owner.method_37908() instanceof class_3218 world) {
                class_243 pos = backed.getInitialPos();
                CobblemonEntities.spawn(world, pokemon.getEffectedPokemon(), pos != null ? pos : owner.method_19538());
            }
        }
    }

    /** Checks an actor's answer to a request and carries it out; an illegal answer throws. */
    public void carryOut(ActiveBattlePokemon active, ShowdownMoveset moveset, boolean forceSwitch,
                         ShowdownActionResponse response) {
        if (ended) throw new IllegalStateException("The battle has ended");
        List<BattlePokemon> canSwitchIn = new ArrayList<>();
        for (BattlePokemon p : active.getActor().getPokemonList()) {
            if (p.getHealth() > 0 && !p.isSentOut()) canSwitchIn.add(p);
        }
        if (response instanceof SwitchActionResponse switchResponse) {
            for (BattlePokemon p : canSwitchIn) {
                if (p.getUuid().equals(switchResponse.getNewPokemonId())) {
                    sendOut(active, p);
                    broadcast(new BattleSwitchPokemonPacket());
                    return;
                }
            }
            throw new IllegalStateException("Illegal switch: " + response);
        }
        if (response instanceof MoveActionResponse moveResponse) {
            if (forceSwitch || moveset == null) throw new IllegalStateException("A switch is required, not " + response);
            for (InBattleMove move : moveset.getMoves()) {
                if (!move.getId().equals(moveResponse.getMoveName())) continue;
                if (!move.canBeUsed()) throw new IllegalStateException("Move cannot be used: " + response);
                if (moveResponse.getTargetPnx() != null) {
                    List<Targetable> targets = move.getTarget().getTargetList().invoke(active);
                    boolean known = false;
                    if (targets != null) for (Targetable t : targets) known |= t.getPNX().equals(moveResponse.getTargetPnx());
                    if (!known) throw new IllegalStateException("Illegal target: " + response);
                }
                // In this stub a chosen move only takes one PP from the matching known move, and
                // no turn is run, unlike Cobblemon, where Showdown resolves the chosen actions.
                for (Move known : active.getBattlePokemon().getEffectedPokemon().getMoveSet().getMoves()) {
                    if (known.getName().equals(move.getId())) known.setCurrentPp(known.getCurrentPp() - 1);
                }
                return;
            }
            throw new IllegalStateException("Move not offered: " + response);
        }
        if (response == PassActionResponse.INSTANCE && (forceSwitch || moveset == null) && canSwitchIn.isEmpty()) {
            return;
        }
        throw new IllegalStateException("Illegal choice: " + response);
    }

    /** The host ends the battle with this side as the winner: Cobblemon's victory event, then the end. */
    public void end(BattleSide winners) {
        if (ended) return;
        ended = true;
        CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(this, List.of(winners.getActors())));
        finish();
    }

    /**
     * Showdown's commands that decide a battle, as Cobblemon hands them on: ">forcelose pN" (that
     * actor's side loses) and ">forcewin pN" (that actor's side wins). Any other is refused.
     */
    public void writeShowdownAction(String... messages) {
        for (String message : messages) {
            String[] parts = message.trim().split("\\s+");
            BattleActor actor = null;
            for (BattleActor a : getActors()) if (parts.length == 2 && a.getShowdownId().equals(parts[1])) actor = a;
            // Here any other message, or one that names no pN of this battle, throws, unlike
            // Cobblemon, which passes the messages on to its Showdown simulator.
            if (actor == null || !(parts[0].equals(">forcelose") || parts[0].equals(">forcewin"))) {
                throw new IllegalArgumentException("Not understood by the stand-in battle: " + message);
            }
            end(parts[0].equals(">forcewin") ? actor.getSide() : actor.getSide().getOppositeSide());
        }
    }

    /** Ends the battle with no winner. */
    public void stop() {
        if (ended) return;
        ended = true;
        finish();
    }

    private void finish() {
        broadcast(new BattleEndPacket());
        BattleRegistry.INSTANCE.closeBattle(this);
        for (BattleActor actor : getActors()) {
            for (BattlePokemon pokemon : actor.getPokemonList()) {
                PokemonEntity entity = pokemon.getEntity();
                if (entity != null) {
                    pokemon.getPostBattleEntityOperation().invoke(entity);
                    entity.recallWithAnimation();
                }
            }
        }
    }
}
