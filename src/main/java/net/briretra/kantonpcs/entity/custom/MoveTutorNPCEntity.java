/*
 * A dialog NPC that teaches one configured move. It inherits the dialog interaction and reward
 * fields from DialogNPCEntity, adds a saved tutorMoveId, and sends its data to sneaking editors
 * through syncTo. tryTeachConfiguredMove turns the configured name into a Cobblemon move template
 * and checks the chosen party slot, the form's learnset and the current moveset. It then adds the
 * move, or benches it when the moveset has no space, and pays the reward. Its
 * tryStartBattleAfterDialog only closes the freeze overlay, so confirming the dialog pays nothing
 * and heals nothing. The NPC never despawns by distance.
 */
package net.briretra.kantonpcs.entity.custom;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.moves.BenchedMove;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.moves.LearnsetQuery;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Locale;
import java.util.UUID;

import net.briretra.kantonpcs.events.NPCPresetUseEntityHandler;
import net.briretra.kantonpcs.events.RemoveNpcUseEntityHandler;
import net.briretra.kantonpcs.network.packet.custom.CloseFreezeOverlayS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncMoveTutorNPCDataS2CPacket;
import net.briretra.kantonpcs.util.KPermissions;
import net.briretra.kantonpcs.util.NpcRewardFieldUtil;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5455;

public class MoveTutorNPCEntity extends DialogNPCEntity {
    /**
     * Behaves exactly like the parent. Answers recorded here are never read or removed, because
     * tryStartBattleAfterDialog is overridden below without calling the parent.
     */
    @Override
    public void setLastAnswerYes(UUID playerId, boolean yes) {
        super.setLastAnswerYes(playerId, yes);
    }

    /**
     * Raw move name as entered. setTutorMoveId and method_5749 keep it non-null, and it is only
     * parsed when a move is taught.
     */
    private String tutorMoveId = "";

    public MoveTutorNPCEntity(class_1299<? extends MoveTutorNPCEntity> type, class_1937 world) {
        super(type, world);
        this.method_5971();
    }

    // === NBT ===
    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // Unlike the parent's keys, this one is read without a method_10545 check or a try block.
        // The null check keeps the field non-null.
        tutorMoveId = nbt.method_10558("tutorMoveId");
        if (tutorMoveId == null) tutorMoveId = "";
    }

    @Override
    public void writeCustomDataToNbt(class_2487 nbt, class_5455 registryManager) {
        super.writeCustomDataToNbt(nbt, registryManager);
        // Both write paths carry tutorMoveId, so syncTo, which uses method_5652, includes it.
        nbt.method_10582("tutorMoveId", tutorMoveId == null ? "" : tutorMoveId);
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10582("tutorMoveId", tutorMoveId == null ? "" : tutorMoveId);
    }

    // === Helpers de acesso/visualização para a tela ===
    public String getTutorMoveId() { return tutorMoveId; }
    public void setTutorMoveId(String moveId){ tutorMoveId = moveId == null ? "" : moveId; }
    /**
     * Sends the same method_5652 data as the dialog editor path, but through
     * SyncMoveTutorNPCDataS2CPacket.
     */
    public void syncTo(class_3222 player){
        class_2487 out = new class_2487();
        this.method_5652(out);
        SyncMoveTutorNPCDataS2CPacket.send(player, this.method_5667(), out);
    }

    @Override
    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        if (this.method_37908().field_9236) return class_1269.field_5811;

        // 1) Admin preset tool.
        class_1269 presetRes = NPCPresetUseEntityHandler.tryCapturePreset(player, hand, this);
        if (presetRes != class_1269.field_5811) return presetRes;

        // 2) Admin tool: delete NPC entity.
        class_1269 del = RemoveNpcUseEntityHandler.tryDeleteWithAdminTool(player, hand, this);
        if (del != class_1269.field_5811) return del;

        // Permissão só para ADM
        if (player instanceof class_3222 sp && (KPermissions.canEditNpcs(sp) && player.method_5715())) {
            syncTo(sp);
            return class_1269.field_5812;
        }

        // Senão, segue o fluxo de diálogo
        return super.method_5992(player, hand);
    }

    // === ensinar configurado ===
    public boolean tryTeachConfiguredMove(class_3222 player, int partyIndex) {
        try {
            String cfg = this.tutorMoveId;
            // A blank config is rejected before the party is touched.
            if (cfg == null || cfg.isBlank()) {
                player.method_7353(class_2561.method_43471("kantonpcs.tutor.move_tutor_without_config"), true);
                return false;
            }

            // Resolve move na API
            MoveTemplate moveTmpl = resolveMoveTemplate(cfg);
            if (moveTmpl == null) {
                player.method_7353(class_2561.method_43470("Invalid move: " + cfg), true);
                return false;
            }

            // Pegar a party
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);

            if (party == null) {
                player.method_7353(class_2561.method_43471("kantonpcs.tutor.party_not_found"), true);
                return false;
            }

            // Out-of-range indices such as -1 or 6 fall back to slot 0 instead of being rejected.
            if (partyIndex < 0 || partyIndex >= 6) {
                partyIndex = 0;
            }

            // Selecionar a slot
            Pokemon slot = party.get(partyIndex);
            if (slot == null) {
                player.method_7353(class_2561.method_43471("kantonpcs.tutor.no_cobblemon_in_selected_slot"), true);
                return false;
            }

            // Check if Pokémon can learn the move via form learnset
            boolean canLearn = LearnsetQuery.Companion.getANY()
                    .canLearn(moveTmpl, slot.getForm().getMoves());

            if (!canLearn) {
                player.method_7353(class_2561.method_43471("kantonpcs.tutor.cobblemon_cannot_learn_move"), true);
                return false;
            }

            // Check if move already learned
            for (Move mv : slot.getMoveSet().getMoves()) {
                // Compares templates by identity, so the check relies on resolveMoveTemplate
                // returning the same instance the moveset holds.
                if (mv != null && mv.getTemplate() == moveTmpl) {
                    player.method_7353(class_2561.method_43471("kantonpcs.tutor.cobblemon_already_knows_move"), true);
                    return false;
                }
            }

            boolean learnedNow = false;
            // With a free slot, the result of add decides success. With a full moveset, the move
            // is benched, always counts as learned, and the player gets an extra message.
            if (slot.getMoveSet().hasSpace()) {
                var move = moveTmpl.create();
                learnedNow = slot.getMoveSet().add(move);
            } else {
                // Moveset cheio -> adiciona aos moves benched
                slot.getBenchedMoves().add(new BenchedMove(moveTmpl, 0));
                learnedNow = true;
                player.method_7353(class_2561.method_43471("kantonpcs.tutor.moveset_full_move_added_on_remember"), true);
            }

            // Feedback to player and server-side reward
            if (learnedNow) {
                player.method_7353(class_2561.method_43469("kantonpcs.tutor.move_learned", moveTmpl.getDisplayName()), true);
                UUID pid = player.method_5667();
                // Unlike the dialog path there is no tick guard, and the win is marked on every
                // lesson. For example, a second lesson without guaranteed rewards teaches the move
                // but gives no items.
                boolean guaranteed = this.isRewardResetAlways();
                boolean first = !this.hasPlayerWon(pid);
                this.markPlayerWon(pid);
                if (first || guaranteed) {
                    // Item/poção e comando configurado
                    this.giveRewardItems(player);
                    this.runConfiguredRewardCommand(player);
                }
                // With guaranteed rewards, the win mark is cleared at once, so every lesson pays.
                if (guaranteed) this.clearPlayerWin(pid);
                return true;
            }

            // Reached only when add on a moveset with free space returns false.
            player.method_7353(class_2561.method_43471("kantonpcs.tutor.failed_to_apply_move"), true);
            return false;

        } catch (Throwable t) {
            player.method_7353(class_2561.method_43471("kantonpcs.tutor.error_while_teaching_move"), true);
            return false;
        }
    }

    /**
     * Example: " Cobblemon:Thunder-Bolt " is trimmed, loses everything up to the first colon, and
     * is lowercased with spaces and hyphens turned into underscores, giving thunder_bolt. A
     * trailing colon, as in "cobblemon:", keeps the whole string. Lookup tries the bare name, then
     * the cobblemon: prefix, and for thunderbolt also thunder_bolt; otherwise it returns null.
     */
    private MoveTemplate resolveMoveTemplate(String rawInput) {
        if (rawInput == null) return null;
        String raw = rawInput.trim();

        // Remove o namespace (cobblemon:some_move)
        int colon = raw.indexOf(':');
        if (colon >= 0 && colon < raw.length() - 1) {
            raw = raw.substring(colon + 1);
        }

        // Normalizar para bater com os identificadores internos
        String base = raw.toLowerCase(Locale.ROOT);
        base = base.replace(' ', '_').replace('-', '_');

        MoveTemplate t = Moves.INSTANCE.getByName(base);
        if (t != null) return t;

        t = Moves.INSTANCE.getByName("cobblemon:" + base);
        if (t != null) return t;

        // Aliases
        if ("thunderbolt".equals(base)) {
            t = Moves.INSTANCE.getByName("thunder_bolt");
            if (t == null) t = Moves.INSTANCE.getByName("cobblemon:thunder_bolt");
        }

        return t;
    }

    @Override
    public boolean method_5974(double distanceSquared) {
        // Nunca despawna por distância.
        return false;
    }

    // =======================
    // === Recompensas ===
    // =======================
    private void giveRewardItems(class_3222 player) {
        try {
            // Makes the same raw-first choice as the parent's private giveConfiguredReward. This
            // copy catches only Exception, so an Error reaches the Throwable catch in
            // tryTeachConfiguredMove after the move has already been applied.
            String raw = (this.getRewardItemRaw() != null && !this.getRewardItemRaw().isBlank())
                ? this.getRewardItemRaw()
                : this.getRewardItemId();
            NpcRewardFieldUtil.deliverRewardField(player, raw, false);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void tryStartBattleAfterDialog(class_3222 player) {
        // Replaces the parent's reward and heal logic entirely: confirming the dialog only closes
        // the overlay.
        CloseFreezeOverlayS2CPacket.send(player);
    }

}
