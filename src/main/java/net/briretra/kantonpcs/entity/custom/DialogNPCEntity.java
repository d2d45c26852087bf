/*
 * An NPC that shows dialog text instead of fighting. It extends BattleNPCEntity but keeps player
 * seeking off, registers no goals and ignores queued battles. On a server-side interaction, the
 * admin tools and the sneaking editor actions are checked first. Otherwise it looks up choice
 * texts in the player's language, falls back to plain dialog segments, and sends both to the
 * player in a packet. When the player confirms, tryStartBattleAfterDialog uses the recorded yes/no
 * answer to decide whether a reward and an optional party heal follow, with per-player tick maps
 * to stop repeats. The raw reward text and the look and heal flags are kept in NBT, and the look
 * flag is also kept in BattleNPCConfig.
 */
package net.briretra.kantonpcs.entity.custom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.briretra.kantonpcs.dialog.DialogChoiceRepository;
import net.briretra.kantonpcs.dialog.DialogRepository;
import net.briretra.kantonpcs.dialog.PlayerLanguageStorage;
import net.briretra.kantonpcs.entity.custom.util.BattleNPCConfig;
import net.briretra.kantonpcs.events.NPCPresetUseEntityHandler;
import net.briretra.kantonpcs.events.RemoveNpcUseEntityHandler;
import net.briretra.kantonpcs.network.packet.custom.ApplyNpcDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.CloseFreezeOverlayS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenDialogNpcDialogScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncDialogNPCDataS2CPacket;
import net.briretra.kantonpcs.util.KPermissions;
import net.briretra.kantonpcs.util.NpcRewardFieldUtil;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public class DialogNPCEntity extends BattleNPCEntity {
    /**
     * Read only in tryStartBattleAfterDialog, after a yes answer. It is saved under
     * HealAfterDialog in NBT but is not carried through the BattleNPCConfig overrides below.
     */
    private boolean healAfterDialog = false;
    /**
     * World tick of each player's last heal, used by healPlayerParty to skip heals within 10
     * ticks. Entries are only added or overwritten and are not saved to NBT.
     */
    private final Map<UUID, Long> lastHealTickMap = new HashMap<>();
    /**
     * World tick of each player's last reward payout, checked by canProcessRewardNow against a
     * 2-tick window.
     */
    private final Map<UUID, Long> lastRewardTickMap = new HashMap<>();
    /**
     * The answer each player last gave. tryStartBattleAfterDialog removes it when it reads it, so
     * one recorded answer can pay out at most once. A missing entry counts as no.
     */
    private final Map<UUID, Boolean> lastAnswerYesMap = new HashMap<>();
    /**
     * Kept both in NBT (LookAtPlayer) and in BattleNPCConfig. This class itself does nothing with
     * it beyond storing and saving it.
     */
    private boolean lookAtPlayer = false;

    // ===== Raw reward field =====
    // Stored as entered in the editor and persisted in NBT/custom data.
    private String rewardItemRaw = "";

    public boolean isHealAfterDialog() { return healAfterDialog; }
    public void setHealAfterDialog(boolean v) { this.healAfterDialog = v; }

    public boolean isLookAtPlayer() { return lookAtPlayer; }
    public void setLookAtPlayer(boolean v) { this.lookAtPlayer = v; }

    /**
     * tryStartBattleAfterDialog reads and removes this value, so an answer counts only if it is
     * recorded before that call. A new answer overwrites one that has not been read yet.
     */
    public void setLastAnswerYes(UUID playerId, boolean yes) {
        lastAnswerYesMap.put(playerId, yes);
    }

    @Override
    public boolean setRewardItemId(String id) {
        // Null and whitespace collapse to "". A rejected entry changes nothing, so the previous
        // reward stays in both getRewardItemRaw and the parent.
        String v = (id == null) ? "" : id.trim();
        // Validation runs on the trimmed value, so "  bone " is checked as "bone".
        if (!NpcRewardFieldUtil.isValidRewardField(v)) return false;
        // The full raw text is kept here for delivery, while the parent stores only the single id
        // that firstResolvedItemId returns for it.
        this.rewardItemRaw = v;
        if (v.isEmpty()) {
            // An empty field also clears the parent's id, with no resolution step.
            return super.setRewardItemId("");
        }
        return super.setRewardItemId(NpcRewardFieldUtil.firstResolvedItemId(v));
    }

    public String getRewardItemRaw() {
        // Never returns null. giveConfiguredReward treats a blank result as a signal to use
        // getRewardItemId instead.
        return rewardItemRaw == null ? "" : rewardItemRaw;
    }

    // ====== CONSTRUTOR ÚNICO ======
    public DialogNPCEntity(class_1299<? extends BattleNPCEntity> type, class_1937 world) {
        // After the parent constructor runs, the inherited seek flag is forced off, so the stored
        // state agrees with the willSeekPlayer override.
        super(type, world);
        // não inicia batalha via goal
        super.setSeekPlayer(false);
    }

    // não registra goals
    @Override
    protected void method_5959() { /* no-op */ }

    // nunca procura player
    @Override
    public boolean willSeekPlayer() { return false; }
    /**
     * Whatever value is passed, the parent's flag is set to false, so no caller can turn seeking
     * back on through this setter.
     */
    @Override
    public void setSeekPlayer(boolean seekPlayer) { super.setSeekPlayer(false); }

    // desabilita agendar batalha
    @Override
    public void queueBattleStartAfterDialog(class_3222 player) { /* no-op */ }

    // ====== NBT ======
    @Override
    public void method_5749(class_2487 nbt) {
        // Parent data is read first. Each key is applied only when method_10545 reports it, so
        // tags without these keys keep the defaults. A failure on one key leaves that field
        // unchanged and does not affect the others.
        super.method_5749(nbt);
        // Sets the field directly, without going through setRewardItemId, so the stored text is
        // not validated or resolved again here.
        try { if (nbt.method_10545("RewardItemRaw")) this.rewardItemRaw = nbt.method_10558("RewardItemRaw"); } catch (Throwable ignored) {}
        try { if (nbt.method_10545("LookAtPlayer")) this.lookAtPlayer = nbt.method_10577("LookAtPlayer"); } catch (Throwable ignored) {}
        try { if (nbt.method_10545("HealAfterDialog")) this.healAfterDialog = nbt.method_10577("HealAfterDialog"); } catch (Throwable ignored) {}
    }
    @Override
    public void method_5652(class_2487 nbt) {
        // Writes the same three keys as writeCustomDataToNbt below, so both must change together.
        // This output is also what the editor sync and ApplyNpcDataS2CPacket send.
        super.method_5652(nbt);
        // Raw reward field persistence.
        try { nbt.method_10582("RewardItemRaw", this.rewardItemRaw == null ? "" : this.rewardItemRaw); } catch (Throwable ignored) {}
        try { nbt.method_10556("LookAtPlayer", this.lookAtPlayer); } catch (Throwable ignored) {}
        try { nbt.method_10556("HealAfterDialog", this.healAfterDialog); } catch (Throwable ignored) {}
    }
    @Override
    public void writeCustomDataToNbt(class_2487 nbt, class_5455 registryManager) {
        super.writeCustomDataToNbt(nbt, registryManager);
        // Raw reward field persistence.
        try { nbt.method_10582("RewardItemRaw", this.rewardItemRaw == null ? "" : this.rewardItemRaw); } catch (Throwable ignored) {}
        try { nbt.method_10556("LookAtPlayer", this.lookAtPlayer); } catch (Throwable ignored) {}
        try { nbt.method_10556("HealAfterDialog", this.healAfterDialog); } catch (Throwable ignored) {}
    }

    // ====== INTERACT ======
    @Override
    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        // When method_37908().field_9236 is set, the call ends with field_5811, the value the tool
        // handlers below return when they do not act, so all the logic here runs only when the
        // flag is unset.
        if (this.method_37908().field_9236) return class_1269.field_5811;

        // 1) Admin preset tool.
        class_1269 presetRes = NPCPresetUseEntityHandler.tryCapturePreset(player, hand, this);
        // The preset tool and then the delete tool get the first claim on the click. Any result
        // other than field_5811 ends the interaction.
        if (presetRes != class_1269.field_5811) return presetRes;

        // 2) Admin tool: delete NPC entity.
        class_1269 del = RemoveNpcUseEntityHandler.tryDeleteWithAdminTool(player, hand, this);
        if (del != class_1269.field_5811) return del;

        // ===== Admin: deleção/exportação =====
        if (player instanceof class_3222 sp) {
            // Editors who sneak get admin actions. Holding class_1802.field_8077 (checked through
            // method_6047) removes the entity. Otherwise the entity's method_5652 data is sent in
            // SyncDialogNPCDataS2CPacket.
            if (KPermissions.canEditNpcs(sp)) {
                if (player.method_5715() && player.method_6047().method_31574(class_1802.field_8077)) {
                    this.method_31472();
                    player.method_7353(class_2561.method_43470("Dialog NPC deleted."), false);
                    return class_1269.field_5812;
                } else if (player.method_5715()) {
                    class_2487 data = new class_2487();
                    this.method_5652(data);
                    SyncDialogNPCDataS2CPacket.send(sp, this.method_5667(), data);
                    return class_1269.field_5812;
                }
            }
        }

        // Editors reach this line only when not sneaking, because both sneaking branches above
        // return. Sneaking non-editors, and players that are not class_3222, get field_5812 and
        // nothing opens.
        if (player.method_5715() || !(player instanceof class_3222 sp)) {
            return class_1269.field_5812;
        }

        // 3) Abre textos
        String id = getDialogId();
        String lang = PlayerLanguageStorage.getLanguage(sp.method_5667());
        // Choice texts are tried first. Each list is joined with the [n] marker, so the lines "Hi"
        // and "Ready?" become "Hi[n]Ready?".
        var pair = DialogChoiceRepository.get(id, lang);
        String main = String.join("[n]", pair.main());
        String yes  = String.join("[n]", pair.yes());
        String no   = String.join("[n]", pair.no());

        // Falls back only when all three choice strings are empty, mapping start to main, end to
        // yes and post to no. Null segment lists count as empty, and any failure keeps the empty
        // strings.
        if (main.isEmpty() && yes.isEmpty() && no.isEmpty()) {
            try {
                var segs = DialogRepository.get(id, lang);
                List<String> start = (segs.start() == null) ? Collections.emptyList() : segs.start();
                List<String> end   = (segs.end() == null)   ? Collections.emptyList() : segs.end();
                List<String> post  = (segs.post() == null)  ? Collections.emptyList() : segs.post();

                main = String.join("[n]", start);
                yes  = String.join("[n]", end);
                no   = String.join("[n]", post);
            } catch (Throwable ignored) {}
        }

        // Sent even when every string is empty.
        OpenDialogNpcDialogScreenS2CPacket.send(sp, this.method_5667(), main, yes, no);
        return class_1269.field_5812;
    }

    // chamado pelo botão depois do diálogo
    @Override
    public void tryStartBattleAfterDialog(class_3222 player) {
        // Close freeze overlay once the player confirms.
        CloseFreezeOverlayS2CPacket.send(player);
        UUID pid = player.method_5667();
        boolean yes;
        // The stored answer is consulted only when the dialog has answer texts. With none,
        // confirming counts as yes, and any stored answer stays in the map.
        try {
            String lang = PlayerLanguageStorage.getLanguage(pid);
            var choice = DialogChoiceRepository.get(this.getDialogId(), lang);
            boolean hasAnswers = (choice != null && (!choice.yes().isEmpty() || !choice.no().isEmpty()));
            // As in method_5992, a dialog with no choice texts shows the plain dialog's end and
            // post texts as its yes and no answers.
            if (choice != null && choice.main().isEmpty() && !hasAnswers) {
                var segs = DialogRepository.get(this.getDialogId(), lang);
                hasAnswers = (segs.end() != null && !segs.end().isEmpty()) || (segs.post() != null && !segs.post().isEmpty());
            }
            // Boolean.TRUE.equals treats a missing entry as no. For example, a player with no
            // recorded answer gets yes=false, and nothing happens.
            if (!hasAnswers) yes = true; else yes = Boolean.TRUE.equals(lastAnswerYesMap.remove(pid));
        } catch (Throwable ignored) {
            // If any lookup throws, the stored answer alone decides.
            yes = Boolean.TRUE.equals(lastAnswerYesMap.remove(pid));
        }
        if (!yes) return;

        // With isRewardResetAlways, every yes is eligible. Otherwise only a player without a win
        // is eligible, and markPlayerWon then blocks later payouts. In the always case the win is
        // marked and cleared again, so the player is not left with a win.
        boolean guaranteedReward = isRewardResetAlways();
        boolean rewardEligible = guaranteedReward || !hasPlayerWon(pid);
        // canProcessRewardNow runs only for eligible players, because of short-circuit evaluation,
        // so ineligible clicks do not refresh the tick map.
        if (rewardEligible && canProcessRewardNow(pid)) {
            markPlayerWon(pid);
            giveConfiguredReward(player);
            runConfiguredRewardCommand(player);
            if (guaranteedReward) clearPlayerWin(pid);
        }

        // only heal the party if the player actually agreed.
        if (yes && healAfterDialog) {
            healPlayerParty(player);
        }

        // Não inicia batalha aqui
    }

    // Guards against duplicate payouts within a couple of ticks.
    private boolean canProcessRewardNow(UUID playerId) {
        // Example: a payout at tick 100 blocks payouts at ticks 101 and 102, while tick 103 passes
        // and becomes the new mark. A blocked call leaves the mark unchanged.
        try {
            long now = this.method_37908().method_8510();
            Long last = lastRewardTickMap.get(playerId);
            if (last != null && (now - last) <= 2L) return false;
            lastRewardTickMap.put(playerId, now);
        } catch (Throwable ignored) {
            // If we can't read world time for some reason, do not block.
        }
        return true;
    }

    private void giveConfiguredReward(class_3222 player) {
        try {
            // Prefers the raw text over the parent's single resolved id. Delivery failures are
            // swallowed, so runConfiguredRewardCommand still runs afterwards.
            String raw = (getRewardItemRaw() != null && !getRewardItemRaw().isBlank()) ? getRewardItemRaw() : getRewardItemId();
            NpcRewardFieldUtil.deliverRewardField(player, raw, false);
        } catch (Throwable ignored) {
        }
    }

@Override
    public void method_5837(class_3222 player) {
        // After the parent's handling, the entity's full method_5652 data is pushed to this
        // player, so the three keys written above reach the client. Failures are ignored.
        super.method_5837(player);
        try {
            class_2487 tag = new class_2487();
            this.method_5652(tag);
            ApplyNpcDataS2CPacket.send(player, this.method_5667(), tag);
        } catch (Throwable ignored) {}
    }


@Override
public void writeCustomDataToNbt(BattleNPCConfig config) {
    // Only lookAtPlayer travels through BattleNPCConfig; healAfterDialog and rewardItemRaw are
    // neither written to it nor read from it.
    super.writeCustomDataToNbt(config);
    try { config.setLookAtPlayer(this.lookAtPlayer); } catch (Throwable ignored) {}
}

@Override
public void readFromConfig(BattleNPCConfig config) {
    // Mirrors the write above: lookAtPlayer is restored after the parent's fields, and a failure
    // keeps the current value.
    super.readFromConfig(config);
    try { this.lookAtPlayer = config.isLookAtPlayer(); } catch (Throwable ignored) {}
}


    /**
     * Cura a party do player chamando /healpokemon <player> como op.
     */
    private void healPlayerParty(class_3222 player) {
        try {
            long now = this.method_37908().method_8510();
            Long last = lastHealTickMap.get(player.method_5667());
            // Within 10 ticks of this player's last heal, the call returns without healing. The
            // tick is stored before the command runs, so a heal whose command fails still starts
            // the window.
            if (last != null && (now - last) <= 10L) return;
            lastHealTickMap.put(player.method_5667(), now);
            MinecraftServer server = player.method_5682();
            if (server == null) return;

            class_2168 source = server.method_3739().method_9217().method_9206(4);
            // The command targets the player's profile name, so a player named PlayerOne gets
            // "healpokemon PlayerOne".
            String target = player.method_7334().getName();
            server.method_3734().method_44252(source, "healpokemon " + target);
        } catch (Throwable ignored) {}
    }

    
/**
 * Resolve um identificador de item de forma "amigável".
 *
 * Aceita:
 * - namespaced id completo: "cobblemon:poke_ball", "minecraft:bone"
 * - apenas path (sem namespace): "poke_ball", "bone"
 *
 * Quando o usuário fornecer apenas o path, tenta achar um item cujo path seja exatamente esse,
 * preferindo namespace "minecraft" e, em seguida, "cobblemon".
 */
private static class_2960 resolveItemIdentifier(String token) {
    if (token == null) return null;
    token = token.trim();
    if (token.isEmpty()) return null;

    // Identificador namespaced
    class_2960 parsed = (token.indexOf(':') >= 0) ? class_2960.method_12829(token) : null;
    if (parsed != null) {
        return class_7923.field_41178.method_10250(parsed) ? parsed : null;
    }

    // Apenas path
    List<class_2960> matches = new ArrayList<>();
    for (class_2960 key : class_7923.field_41178.method_10235()) {
        if (key.method_12832().equals(token)) {
            matches.add(key);
        }
    }
    if (matches.isEmpty()) return null;

    // Preferir minecraft, depois cobblemon
    class_2960 best = null;
    for (class_2960 k : matches) {
        if ("minecraft".equals(k.method_12836())) { best = k; break; }
    }
    if (best == null) {
        for (class_2960 k : matches) {
            if ("cobblemon".equals(k.method_12836())) { best = k; break; }
        }
    }
    if (best == null) best = matches.get(0);
    return best;
}

}
