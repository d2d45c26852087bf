/*
 * Runs a trader NPC that, once its dialog has played, swaps a party Pokémon of a configured
 * requested species for a newly created one of the offered species, with a configured level and
 * gender and a 1-in-8192 shiny roll. On the server, right-clicks pass through preset capture,
 * admin deletion and an editor sync before the dialog screen opens; tryStartBattleAfterDialog then
 * opens the trade screen, and tryPerformTrade makes the swap and hands out the reward-once prize.
 * Trade settings, the traded and rewarded player sets and the position lock are written to and
 * read from NBT, while applySyncFromNbt lays editor payloads over the current state. Each server
 * tick pulls a locked trader back to its anchor.
 */
package net.briretra.kantonpcs.entity.custom;

import net.briretra.kantonpcs.dialog.DialogChoiceRepository;
import net.briretra.kantonpcs.dialog.DialogRepository;
import net.briretra.kantonpcs.dialog.PlayerLanguageStorage;
import net.briretra.kantonpcs.network.packet.custom.OpenDialogNpcDialogScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncTraderNPCDataS2CPacket;
import net.briretra.kantonpcs.util.KPermissions;
import net.minecraft.class_1299;
import net.minecraft.class_1937;

/**
 * A dialog NPC whose after-dialog step opens a trade screen, and which records per player whether
 * it has traded and whether it has been rewarded.
 */
public class TraderNPCEntity extends DialogNPCEntity {
    // Shiny chance for traded Pokémon: 1 / 8192
    private static final int KANTO_SHINY_ODDS_DENOMINATOR = 8192;

    /**
     * UUIDs of players who have already had the configured reward; tryPerformTrade checks it
     * unless rewards reset on every trade, and method_5652 persists it as "rewardedPlayers".
     */
    private final java.util.Set<java.util.UUID> rewardedPlayers = new java.util.HashSet<>();

    // Resolve an item id token to a registered ResourceLocation.
    // Supports friendly aliases: bare path (e.g., "master_ball") will be resolved
    // by searching the item registry for a matching path (prefer Minecraft, then Cobblemon).
    private static net.minecraft.class_2960 resolveItemIdentifier(String token) {
        // Null, empty and whitespace-only tokens all resolve to null.
        if (token == null) return null;
        token = token.trim();
        if (token.isEmpty()) return null;
        // If namespaced form provided, parse and validate
        net.minecraft.class_2960 parsed = null;
        // Only a token containing a colon is parsed as a full id; if the parse yields null, the
        // whole token falls through to the path search below.
        if (token.indexOf(':') >= 0) parsed = net.minecraft.class_2960.method_12829(token);
        if (parsed != null) {
            // A parsed id counts only when it is registered; an unregistered namespaced id returns
            // null and never falls back to a path match.
            if (net.minecraft.class_7923.field_41178.method_10250(parsed)) return parsed;
            return null;
        }
        // bare path: collect all registered identifiers and prefer Minecraft then Cobblemon
        java.util.List<net.minecraft.class_2960> matches = new java.util.ArrayList<>();
        // Linear scan over every registered id, comparing only the path, so "master_ball" matches
        // that path under any namespace.
        for (net.minecraft.class_2960 k : net.minecraft.class_7923.field_41178.method_10235()) {
            if (k.method_12832().equals(token)) matches.add(k);
        }
        if (matches.isEmpty()) return null;
        net.minecraft.class_2960 best = null;
        // Preference order: a "minecraft" match first, then a "cobblemon" one, then whichever
        // match the registry iteration gave first.
        for (net.minecraft.class_2960 k : matches) if ("minecraft".equals(k.method_12836())) { best = k; break; }
        if (best == null) for (net.minecraft.class_2960 k : matches) if ("cobblemon".equals(k.method_12836())) { best = k; break; }
        if (best == null) best = matches.get(0);
        return best;
    }

    /**
     * The raw reward text wins when it is non-blank; otherwise the stored reward item id is used,
     * and any failure is swallowed so the finished trade still reports success.
     */
    private void giveConfiguredReward(net.minecraft.class_3222 player) {
        try {
            String raw = (getRewardItemRaw() != null && !getRewardItemRaw().isBlank()) ? getRewardItemRaw() : getRewardItemId();
            net.briretra.kantonpcs.util.NpcRewardFieldUtil.deliverRewardField(player, raw, false);
        } catch (Throwable ignored) {}
    }

    /**
     * When set and lockAnchor is non-null, the server tick teleports the trader back to the anchor
     * every time it drifts.
     */
    private boolean lockPosFlag = false;
    /**
     * Saved only when non-null, so a missing anchor stays null after a reload.
     */
    private net.minecraft.class_243 lockAnchor = null;

    private String tradeRequestId = ""; // species id required from player
    private String tradeOfferId = ""; // species id offered in return
    private int tradeOfferLevel = 10; // level for the offered Pokémon (>=1)
    private String tradeOfferGender = "random"; // "male", "female", "random", "genderless"
    private boolean unlimitedTrade = false; // if true, player may trade repeatedly
    /**
     * Players who have completed a trade; entries are added only while trading is limited, and
     * resetTrades empties it.
     */
    private final java.util.Set<java.util.UUID> tradedPlayers = new java.util.HashSet<>();

    public TraderNPCEntity(class_1299<? extends DialogNPCEntity> entityType, class_1937 world) {
        super(entityType, world);
        // Prevent TraderNPCs from seeking/approaching players shortly after spawn
        super.setSeekPlayer(false);
        // Keep traders from despawning
        this.method_5971();
    }

    @Override
    public boolean method_17326() {
        // Prevent natural despawns for traders
        return true;
    }

    @Override
    public boolean method_5974(double distanceSquared) {
        // Force persistence for traders so they don't disappear due to distance.
        return false;
    }

    /**
     * Writes lock state, trade settings and both player sets, with UUIDs stored as strings; syncTo
     * also uses this to build its full payload.
     */
    @Override
    public void method_5652(net.minecraft.class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556("LockPos", lockPosFlag);
        // The three anchor keys go in together, and method_5749 rebuilds the anchor only when
        // LockAnchorX is present.
        if (lockAnchor != null) {
            nbt.method_10549("LockAnchorX", lockAnchor.field_1352);
            nbt.method_10549("LockAnchorY", lockAnchor.field_1351);
            nbt.method_10549("LockAnchorZ", lockAnchor.field_1350);
        }
        // Null strings are stored as empty, so the read side never gets a null for these keys.
        nbt.method_10582("tradeRequestId", tradeRequestId == null ? "" : tradeRequestId);
        nbt.method_10582("tradeOfferId", tradeOfferId == null ? "" : tradeOfferId);
        nbt.method_10569("tradeOfferLevel", tradeOfferLevel);
        nbt.method_10582("tradeOfferGender", tradeOfferGender == null ? "" : tradeOfferGender);
        nbt.method_10556("unlimitedTrade", unlimitedTrade);
        net.minecraft.class_2499 tp = new net.minecraft.class_2499();
        for (java.util.UUID id : tradedPlayers) tp.add(net.minecraft.class_2519.method_23256(id.toString()));
        nbt.method_10566("tradedPlayers", tp);

        // persist rewarded players so reward-once doesn't reset on restart
        try {
            net.minecraft.class_2499 rp = new net.minecraft.class_2499();
            for (java.util.UUID id : rewardedPlayers) rp.add(net.minecraft.class_2519.method_23256(id.toString()));
            nbt.method_10566("rewardedPlayers", rp);
        } catch (Throwable ignored) {}
    }

    /**
     * Writes the same trade keys as method_5652, without the lock keys or rewardedPlayers.
     */
    @Override
    public void writeCustomDataToNbt(net.minecraft.class_2487 nbt, net.minecraft.class_5455 registryManager) {
        // Persist trade configuration and tradedPlayers so they survive world reloads.
        super.writeCustomDataToNbt(nbt, registryManager);
        nbt.method_10582("tradeRequestId", tradeRequestId == null ? "" : tradeRequestId);
        nbt.method_10582("tradeOfferId", tradeOfferId == null ? "" : tradeOfferId);
        nbt.method_10569("tradeOfferLevel", tradeOfferLevel);
        nbt.method_10582("tradeOfferGender", tradeOfferGender == null ? "" : tradeOfferGender);
        nbt.method_10556("unlimitedTrade", unlimitedTrade);
        net.minecraft.class_2499 tp = new net.minecraft.class_2499();
        for (java.util.UUID id : tradedPlayers) tp.add(net.minecraft.class_2519.method_23256(id.toString()));
        nbt.method_10566("tradedPlayers", tp);
    }

    @Override
    public void method_5749(net.minecraft.class_2487 nbt) {
        super.method_5749(nbt);
        // Lock keys overwrite the fields only when present; without them the current values stay.
        if (nbt.method_10545("LockPos")) lockPosFlag = nbt.method_10577("LockPos");
        if (nbt.method_10545("LockAnchorX")) lockAnchor = new net.minecraft.class_243(nbt.method_10574("LockAnchorX"), nbt.method_10574("LockAnchorY"), nbt.method_10574("LockAnchorZ"));
        // Read with no presence check, so a missing key leaves the species ids empty, which
        // tryPerformTrade treats as unconfigured.
        tradeRequestId = nbt.method_10558("tradeRequestId");
        tradeOfferId = nbt.method_10558("tradeOfferId");
        // Missing level or gender fall back to 10 and "random", matching the field defaults.
        tradeOfferLevel = nbt.method_10545("tradeOfferLevel") ? nbt.method_10550("tradeOfferLevel") : 10;
        tradeOfferGender = nbt.method_10545("tradeOfferGender") ? nbt.method_10558("tradeOfferGender") : "random";
        if (nbt.method_10545("unlimitedTrade")) unlimitedTrade = nbt.method_10577("unlimitedTrade");
        // Cleared before parsing, so a load with a missing or broken list leaves no stale players
        // behind.
        tradedPlayers.clear();
        try {
            // Type 8 asks for a list of string tags; each entry is parsed separately, so one
            // malformed UUID is skipped without losing the rest.
            net.minecraft.class_2499 tp = nbt.method_10554("tradedPlayers", 8);
            for (int i = 0; i < tp.size(); i++) {
                String s = tp.method_10608(i);
                try { tradedPlayers.add(java.util.UUID.fromString(s)); } catch (Exception ignored) {}
            }
        } catch (Throwable ignored) {}

        // load rewarded players if present
        try {
            // Cleared inside the try, so even a failed read leaves the set empty.
            rewardedPlayers.clear();
            net.minecraft.class_2499 rp = nbt.method_10554("rewardedPlayers", 8);
            for (int i = 0; i < rp.size(); i++) {
                String s = rp.method_10608(i);
                try { rewardedPlayers.add(java.util.UUID.fromString(s)); } catch (Exception ignored) {}
            }
        } catch (Throwable ignored) {}
    }

    public String getTradeRequestId() { return tradeRequestId == null ? "" : tradeRequestId; }
    public String getTradeOfferId() { return tradeOfferId == null ? "" : tradeOfferId; }
    /**
     * Zero or negative levels read as 10; the setter below applies the same mapping, which also
     * covers non-positive values loaded from NBT.
     */
    public int getTradeOfferLevel() { return tradeOfferLevel <= 0 ? 10 : tradeOfferLevel; }
    public void setTradeOfferLevel(int v) { tradeOfferLevel = v <= 0 ? 10 : v; }
    /**
     * Null or empty gender reads as "random", which tryPerformTrade treats as a weighted roll.
     */
    public String getTradeOfferGender() { return tradeOfferGender == null || tradeOfferGender.isEmpty() ? "random" : tradeOfferGender; }
    public void setTradeOfferGender(String g) { tradeOfferGender = (g == null || g.isEmpty()) ? "random" : g; }
    public boolean isUnlimitedTrade() { return unlimitedTrade; }
    public void setUnlimitedTrade(boolean v) { unlimitedTrade = v; }

    public void setTradeRequestId(String v) { tradeRequestId = v == null ? "" : v; }
    public void setTradeOfferId(String v) { tradeOfferId = v == null ? "" : v; }

    public void applySyncFromNbt(net.minecraft.class_2487 tag) {
        if (tag == null) return;
        // Apply the standard NBT deserialization first, to the current data with the incoming keys
        // laid over it, since the loader resets what a missing key holds.
        net.minecraft.class_2487 merged = new net.minecraft.class_2487();
        // Current state is written first and each incoming key then replaces its entry with a
        // copy, so super's loader sees the full state with the payload's changes on top.
        this.method_5652(merged);
        for (String key : tag.method_10541()) merged.method_10566(key, tag.method_10580(key).method_10707());
        try {
            // Only the parent's loader runs here, so this class's own fields are set solely by the
            // presence checks below.
            super.method_5749(merged);
        } catch (Throwable ignored) {}

        // Then apply NPC-specific fields only when present.
        // This avoids overwriting correctly-loaded server state with missing/flattened values.
        if (tag.method_10545("tradeRequestId")) this.setTradeRequestId(tag.method_10558("tradeRequestId"));
        if (tag.method_10545("tradeOfferId")) this.setTradeOfferId(tag.method_10558("tradeOfferId"));
        if (tag.method_10545("requestSpecies")) this.setTradeRequestId(tag.method_10558("requestSpecies"));
        if (tag.method_10545("offerSpecies")) this.setTradeOfferId(tag.method_10558("offerSpecies"));
        if (tag.method_10545("requestId")) this.setTradeRequestId(tag.method_10558("requestId"));
        if (tag.method_10545("offerId")) this.setTradeOfferId(tag.method_10558("offerId"));
        if (tag.method_10545("unlimitedTrade")) this.setUnlimitedTrade(tag.method_10577("unlimitedTrade"));
        // Level aliases apply in order, with "level" last; the setter turns any value of zero or
        // less into 10.
        if (tag.method_10545("tradeOfferLevel")) this.setTradeOfferLevel(tag.method_10550("tradeOfferLevel"));
        if (tag.method_10545("offerLevel")) this.setTradeOfferLevel(tag.method_10550("offerLevel"));
        if (tag.method_10545("level")) this.setTradeOfferLevel(tag.method_10550("level"));
        if (tag.method_10545("tradeOfferGender")) this.setTradeOfferGender(tag.method_10558("tradeOfferGender"));
        if (tag.method_10545("offerGender")) this.setTradeOfferGender(tag.method_10558("offerGender"));
        if (tag.method_10545("gender")) this.setTradeOfferGender(tag.method_10558("gender"));
        if (tag.method_10545("DialogId")) this.setDialogId(tag.method_10558("DialogId"));
        if (tag.method_10545("StartDialog")) this.setDialogId(tag.method_10558("StartDialog"));
        if (tag.method_10545("HomeX") && tag.method_10545("HomeY") && tag.method_10545("HomeZ")) {
            // Type 6 is a double, which is used as is; integer coordinates are taken as a block
            // and centred on X and Z only, so HomeX=10, HomeY=64 gives 10.5 and 64.
            double hx = tag.method_10573("HomeX", 6) ? tag.method_10574("HomeX") : (tag.method_10550("HomeX") + 0.5);
            double hy = tag.method_10573("HomeY", 6) ? tag.method_10574("HomeY") : tag.method_10550("HomeY");
            double hz = tag.method_10573("HomeZ", 6) ? tag.method_10574("HomeZ") : (tag.method_10550("HomeZ") + 0.5);
            try {
                setHomePos(hx, hy, hz);
            } catch (Throwable ignored) {
                // Fallback to the block-pos setter if the exact-position setter fails.
                setHomePos(new net.minecraft.class_2338((int) Math.floor(hx), (int) Math.floor(hy), (int) Math.floor(hz)));
            }
        }
        if (tag.method_10545("HomeYaw")) this.setHomeYaw(tag.method_10583("HomeYaw"));
        // The entity is moved only when all three coordinates are present; a partial set is
        // ignored.
        if (tag.method_10545("EntityX") && tag.method_10545("EntityY") && tag.method_10545("EntityZ")) {
            double ex = tag.method_10574("EntityX");
            double ey = tag.method_10574("EntityY");
            double ez = tag.method_10574("EntityZ");
            // Actually move the entity in-world when we apply a sync from the client/server payload
            // Clear velocity before teleporting so we don't immediately move/jump
            this.method_18799(net.minecraft.class_243.field_1353);
            // Teleport the entity to the requested coordinates, keeping the current yaw/pitch
            this.method_5808(ex, ey, ez, this.method_36454(), this.method_36455());
        }
        if (tag.method_10545("Sitting")) this.setSitting(tag.method_10577("Sitting"));
        if (tag.method_10545("LookAtPlayer")) this.setLookAtPlayer(tag.method_10577("LookAtPlayer"));
        // Checked after the teleport above, so a payload carrying both EntityX/Y/Z and
        // LockPos=true anchors at the new position.
        if (tag.method_10545("LockPos")) {
            boolean l = tag.method_10577("LockPos");
            // Make NPC appear frozen in place by using Minecraft's flag that suppresses movement
            this.method_5875(l);
            try { this.field_5960 = l; } catch (Throwable ignored) {}
            // Also set lockAnchor so the tick handler can enforce position if needed
            if (l) { this.setLockPosFlag(true); this.setLockAnchor(this.method_19538()); }
            else { this.setLockPosFlag(false); this.setLockAnchor(null); }
        }

        // apply rewardedPlayers if sync includes it so clients/servers match reward-once state
        try {
            // The rewarded set is replaced only when the payload carries it; otherwise it stays as
            // it is.
            if (tag.method_10545("rewardedPlayers")) {
                rewardedPlayers.clear();
                net.minecraft.class_2499 rp = tag.method_10554("rewardedPlayers", 8);
                for (int i = 0; i < rp.size(); i++) {
                    String s = rp.method_10608(i);
                    try { rewardedPlayers.add(java.util.UUID.fromString(s)); } catch (Exception ignored) {}
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Sends the complete method_5652 snapshot, queued through field_13995.execute rather than sent
     * inline.
     */
    public void syncTo(net.minecraft.class_3222 player) {
        net.minecraft.class_2487 data = new net.minecraft.class_2487();
        this.method_5652(data);
        player.field_13995.execute(() -> SyncTraderNPCDataS2CPacket.send(player, this.method_5667(), data));
    }

    @Override
    protected net.minecraft.class_1269 method_5992(net.minecraft.class_1657 player, net.minecraft.class_1268 hand) {
        // On the client return pass-through immediately so we don't alter behavior and to avoid double-handling.
        if (this.method_37908().field_9236) return net.minecraft.class_1269.field_5811;

        net.minecraft.class_1269 presetResult = net.briretra.kantonpcs.events.NPCPresetUseEntityHandler.tryCapturePreset(player, hand, this);
        // Order matters: preset capture and admin deletion get the first chance, and any result
        // other than field_5811 ends handling.
        if (presetResult != net.minecraft.class_1269.field_5811) return presetResult;

        net.minecraft.class_1269 deleteResult = net.briretra.kantonpcs.events.RemoveNpcUseEntityHandler.tryDeleteWithAdminTool(player, hand, this);
        if (deleteResult != net.minecraft.class_1269.field_5811) return deleteResult;

        // If an authorized editor is Shift+Right-clicking, provide a quick sync to client editor so the Configurator can open
        if (player instanceof net.minecraft.class_3222 serverPlayer && KPermissions.canEditNpcs(serverPlayer) && player.method_5715()) {
            syncTo(serverPlayer);
            return net.minecraft.class_1269.field_5812;
        }

        if (player instanceof net.minecraft.class_3222 serverPlayer) {
            String dialogId = this.getDialogId();
            String lang = PlayerLanguageStorage.getLanguage(serverPlayer.method_5667());
            // Each dialog part is a list of lines joined with "[n]", e.g. ["Hi", "Trade?"] becomes
            // "Hi[n]Trade?".
            net.briretra.kantonpcs.dialog.ResolvedDialogChoice choice = DialogChoiceRepository.get(dialogId, lang);
            String main = String.join("[n]", choice.main());
            String yes = String.join("[n]", choice.yes());
            String no = String.join("[n]", choice.no());
            // Only when the choice dialog is empty on all three parts are the start, end and post
            // segments used for main, yes and no; a failure there leaves all three empty.
            if (main.isEmpty() && yes.isEmpty() && no.isEmpty()) {
                try {
                    net.briretra.kantonpcs.dialog.ResolvedDialogSegments seg = DialogRepository.get(dialogId, lang);
                    java.util.List<String> start = seg.start() == null ? java.util.Collections.emptyList() : seg.start();
                    java.util.List<String> end = seg.end() == null ? java.util.Collections.emptyList() : seg.end();
                    java.util.List<String> post = seg.post() == null ? java.util.Collections.emptyList() : seg.post();
                    main = String.join("[n]", start);
                    yes = String.join("[n]", end);
                    no = String.join("[n]", post);
                } catch (Throwable ignored) {}
            }
            OpenDialogNpcDialogScreenS2CPacket.send(serverPlayer, this.method_5667(), main, yes, no);
            return net.minecraft.class_1269.field_5812;
        }
        // Reached only on the server by a player that is not a server player.
        return net.minecraft.class_1269.field_5811;
    }

    @Override
    public void tryStartBattleAfterDialog(net.minecraft.class_3222 player) {
        // The last packet argument is true only when trading is limited and this player has
        // already traded.
        String req = this.getTradeRequestId();
        String off = this.getTradeOfferId();
        net.briretra.kantonpcs.network.packet.custom.OpenTraderTradeScreenS2CPacket.send(player, this.method_5667(), req == null ? "" : req, off == null ? "" : off, !unlimitedTrade && tradedPlayers.contains(player.method_5667()));
    }

    /**
     * nextInt(8192) yields 0 for one of its 8192 equally likely values, so the chance is 1 in
     * 8192.
     */
    private static boolean rollKantoShiny() {
        return java.util.concurrent.ThreadLocalRandom.current().nextInt(KANTO_SHINY_ODDS_DENOMINATOR) == 0;
    }

    /**
     * Trims, lowercases and maps spaces and hyphens to underscores, then keeps only the path when
     * the result parses as an id: " Mr-Mime " gives "mr_mime", and "cobblemon:mr_mime" gives
     * "mr_mime".
     */
    private static String normalizeSpeciesKey(String raw) {
        if (raw == null) return "";
        String s = raw.trim().toLowerCase().replace(' ', '_').replace('-', '_');
        net.minecraft.class_2960 id = net.minecraft.class_2960.method_12829(s);
        return id != null ? id.method_12832() : s;
    }

    /**
     * An empty slot or a species without an id never matches; otherwise the species id path is
     * normalized the same way and compared ignoring case.
     */
    private static boolean matchesSpeciesKey(com.cobblemon.mod.common.pokemon.Pokemon pokemon, String speciesKey) {
        if (pokemon == null || pokemon.getSpecies() == null || pokemon.getSpecies().getResourceIdentifier() == null) return false;
        String pokemonKey = normalizeSpeciesKey(pokemon.getSpecies().getResourceIdentifier().method_12832());
        return pokemonKey.equalsIgnoreCase(speciesKey);
    }

    /**
     * Every failed check sends a translated message and returns false before the party is touched,
     * so the swap and the reward happen only after all checks pass.
     */
    public boolean tryPerformTrade(net.minecraft.class_3222 player, int partyIndex) {
        if (!unlimitedTrade && tradedPlayers.contains(player.method_5667())) {
            player.method_7353(net.minecraft.class_2561.method_43471("kantonpcs.trader.you_have_already_traded_with_npc"), false);
            return false;
        }
        String reqRaw = this.getTradeRequestId();
        String offRaw = this.getTradeOfferId();
        if (reqRaw == null || offRaw == null || reqRaw.isBlank() || offRaw.isBlank()) { player.method_7353(net.minecraft.class_2561.method_43471("kantonpcs.trader.trader_has_no_species_configured"), false); return false; }
        String reqKey = normalizeSpeciesKey(reqRaw);
        String offKey = normalizeSpeciesKey(offRaw);
        com.cobblemon.mod.common.api.pokemon.PokemonSpecies species = com.cobblemon.mod.common.api.pokemon.PokemonSpecies.INSTANCE;
        // Both species are looked up by their normalized keys, so a configured "cobblemon:pikachu"
        // and "Pikachu" find the same species.
        com.cobblemon.mod.common.pokemon.Species reqSpecies = species.getByName(reqKey);
        com.cobblemon.mod.common.pokemon.Species offSpecies = species.getByName(offKey);
        if (reqSpecies == null || offSpecies == null) { player.method_7353(net.minecraft.class_2561.method_43471("kantonpcs.trader.invalid_species"), false); return false; }
        com.cobblemon.mod.common.api.storage.party.PlayerPartyStore party = com.cobblemon.mod.common.Cobblemon.INSTANCE.getStorage().getParty(player);
        if (party == null) { player.method_7353(net.minecraft.class_2561.method_43471("kantonpcs.tutor.party_not_found"), false); return false; }
        // Slots run from 0 to 5; an out-of-range index gets the same message as a species
        // mismatch.
        if (partyIndex < 0 || partyIndex >= 6) { player.method_7353(net.minecraft.class_2561.method_43471("kantonpcs.trader.selected_cobblemon_not_required"), false); return false; }
        com.cobblemon.mod.common.pokemon.Pokemon selectedPokemon = party.get(partyIndex);
        if (!matchesSpeciesKey(selectedPokemon, reqKey)) { player.method_7353(net.minecraft.class_2561.method_43471("kantonpcs.trader.selected_cobblemon_not_required"), false); return false; }
        int found = partyIndex;
        com.cobblemon.mod.common.pokemon.Pokemon delivered = selectedPokemon;
        int level = Math.max(1, this.getTradeOfferLevel());
        com.cobblemon.mod.common.pokemon.Pokemon fresh;
        // If creating at the configured level throws, the Pokémon is created again at level 10.
        try { fresh = offSpecies.create(level); } catch (Throwable t) { fresh = offSpecies.create(10); }
        try {
            String g = this.getTradeOfferGender();
            if (g == null) g = "random";
            g = g.toLowerCase(java.util.Locale.ROOT);
            // Allowed genders are consulted only for a random pick, weighted male 50, female 40,
            // genderless 10; for a male-and-female species the total is 90, so a roll of 0 to 49
            // gives male and 50 to 89 female.
            java.util.Set<com.cobblemon.mod.common.pokemon.Gender> allowed = offSpecies.getPossibleGenders();
            com.cobblemon.mod.common.pokemon.Gender selected;
            if ("female".equals(g)) { selected = com.cobblemon.mod.common.pokemon.Gender.FEMALE; }
            else if ("genderless".equals(g) || "none".equals(g)) { selected = com.cobblemon.mod.common.pokemon.Gender.GENDERLESS; }
            else if ("male".equals(g)) { selected = com.cobblemon.mod.common.pokemon.Gender.MALE; }
            else { int wM = allowed.contains(com.cobblemon.mod.common.pokemon.Gender.MALE) ? 50 : 0; int wF = allowed.contains(com.cobblemon.mod.common.pokemon.Gender.FEMALE) ? 40 : 0; int wN = allowed.contains(com.cobblemon.mod.common.pokemon.Gender.GENDERLESS) ? 10 : 0; int total = wM + wF + wN; if (total <= 0) selected = com.cobblemon.mod.common.pokemon.Gender.MALE; else { int r = java.util.concurrent.ThreadLocalRandom.current().nextInt(total); if (r < wM) selected = com.cobblemon.mod.common.pokemon.Gender.MALE; else if (r < wM + wF) selected = com.cobblemon.mod.common.pokemon.Gender.FEMALE; else selected = com.cobblemon.mod.common.pokemon.Gender.GENDERLESS; } }
            // If anything here throws, the gender given at creation is kept.
            fresh.setGender(selected);
        } catch (Throwable ignored) {}
        boolean shiny = rollKantoShiny();
        try { fresh.setShiny(shiny); } catch (Throwable ignored) {}
        // The new Pokémon is healed and then written into the same slot, taking the place of the
        // Pokémon that was handed over.
        fresh.heal();
        party.set(found, fresh);
        if (shiny) net.briretra.kantonpcs.util.ShinyNotificationUtil.broadcastTraderTrade(player, fresh);
        // The player is recorded only after the swap, and not at all while trading is unlimited.
        if (!unlimitedTrade) tradedPlayers.add(player.method_5667());

        java.util.UUID pid = player.method_5667();
        // With reward reset always on, every trade pays out and the player is never marked;
        // otherwise only the first trade for each player does.
        boolean resetAlways = isRewardResetAlways();
        if (resetAlways || !hasPlayerRewarded(pid)) {
            giveConfiguredReward(player);
            runConfiguredRewardCommand(player);
            if (!resetAlways) markPlayerRewarded(pid);
        }
        return true;
    }

    /**
     * Only the traded set is cleared, so players already rewarded stay rewarded.
     */
    public void resetTrades() { tradedPlayers.clear(); }

    @Override
    public void method_5773() {
        super.method_5773();
        // Server-side: if lockPosFlag is set, rubber-band to the lock anchor when the entity moves.
        if (!this.method_37908().field_9236 && this.lockPosFlag && this.lockAnchor != null) {
            double dx = this.method_23317() - this.lockAnchor.field_1352;
            double dy = this.method_23318() - this.lockAnchor.field_1351;
            double dz = this.method_23321() - this.lockAnchor.field_1350;
            // Squared distance above 1e-6, i.e. more than 0.001 blocks off, counts as drift.
            if (dx * dx + dy * dy + dz * dz > 1e-6) {
                // Force back to the locked anchor
                this.method_5808(this.lockAnchor.field_1352, this.lockAnchor.field_1351, this.lockAnchor.field_1350, this.method_36454(), this.method_36455());
                // Clear motion and navigation to avoid further small movements/jumps
                this.method_18799(net.minecraft.class_243.field_1353);
                // Navigation is stopped so pathing does not drag the trader off the anchor again
                // on the next tick.
                try { this.method_5942().method_6340(); } catch (Throwable ignored) {}
            }
        }
    }

    // Accessors for lockPos state from configurator/sync
    public void setLockPosFlag(boolean v) { this.lockPosFlag = v; }
    /**
     * Read by the configurator and sync code; the flag alone does nothing while the anchor is
     * null.
     */
    public boolean isLockPosFlag() { return this.lockPosFlag; }
    @Override
    public void setLockAnchor(net.minecraft.class_243 v) { this.lockAnchor = v; }
    @Override
    public net.minecraft.class_243 getLockAnchor() { return this.lockAnchor; }

    // Reward-once tracking per player
    public boolean hasPlayerRewarded(java.util.UUID id) { return rewardedPlayers.contains(id); }
    /**
     * Null ids are ignored so the persisted list never holds a null entry.
     */
    public void markPlayerRewarded(java.util.UUID id) { if (id != null) rewardedPlayers.add(id); }
    /**
     * Clears only the reward-once record; traded players are left alone.
     */
    public void clearRewardedPlayers() { rewardedPlayers.clear(); }

}
