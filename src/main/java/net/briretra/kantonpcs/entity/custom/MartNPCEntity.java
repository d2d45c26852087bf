/*
 * Implements an NPC that, when a player acts on it, shows configured dialog, or else grants a
 * per-player reward and opens a shop screen, and stores a list of shop offers plus per-item sell
 * prices and descriptions in NBT. The nested ItemInfo record normalizes each offer's cost text
 * into comma-separated required groups of pipe-separated alternatives, checking every id against
 * the item registry. method_5749 and method_5652 read and write the same keys, syncTo sends the
 * written tag to one player, and applySyncFromNbt lays an incoming tag over the current data. The
 * per-player shop cooldown and delayed opens are kept only in memory and are advanced by
 * method_5773 when the world's field_9236 is false.
 */
package net.briretra.kantonpcs.entity.custom;

import java.util.ArrayList;
import java.util.List;

import net.briretra.kantonpcs.dialog.DialogChoiceRepository;
import net.briretra.kantonpcs.dialog.DialogRepository;
import net.briretra.kantonpcs.dialog.PlayerLanguageStorage;
import net.briretra.kantonpcs.dialog.ResolvedDialogChoice;
import net.briretra.kantonpcs.dialog.ResolvedDialogSegments;
import net.briretra.kantonpcs.events.NPCPresetUseEntityHandler;
import net.briretra.kantonpcs.events.RemoveNpcUseEntityHandler;
import net.briretra.kantonpcs.network.packet.custom.OpenDialogNpcDialogScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenMartNpcDialogScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncMartNPCDataS2CPacket;
import net.briretra.kantonpcs.util.KPermissions;
import net.briretra.kantonpcs.util.NpcRewardFieldUtil;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5455;
import net.minecraft.class_7923;

public class MartNPCEntity extends DialogNPCEntity {
    /**
     * The position lock is enforced by method_5773 only when this flag is true and lockAnchor is
     * non-null; method_5652 saves both, the anchor as three doubles.
     */
    private boolean lockPosFlag = false;
    private class_243 lockAnchor = null;

    /**
     * Calls method_5971 and seeds two default offers priced 300 and 1000. method_5749 clears
     * shopItems before reading, so a loaded entity keeps these only if its saved ShopItems list
     * holds them.
     */
    public MartNPCEntity(class_1299<? extends BattleNPCEntity> type, class_1937 world) {
        super(type, world);
        this.method_5971();
        shopItems.add(new ItemInfo(class_7923.field_41178.method_10221(class_1802.field_8574).toString(), 300, "Restores 20 HP"));
        shopItems.add(new ItemInfo(class_7923.field_41178.method_10221(class_1802.field_8463).toString(), 1000, "Heals and buffs"));
    }

    public static class_5132.class_5133 createMartNPCAttributes() {
        return class_1314.method_26828()
                .method_26868(class_5134.field_23716, 20.0)
                .method_26868(class_5134.field_23719, 0.0)
                .method_26868(class_5134.field_23717, 16.0);
    }

    /**
     * The stages run in a fixed order: preset capture, admin-tool delete, editor actions, dialog,
     * reward, then the shop screen. Each of the first four returns as soon as it acts, so later
     * stages do not run for that call.
     */
    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // A player that is not a class_3222 gets field_5812 with no further handling.
        if (!(player instanceof class_3222 spe)) return class_1269.field_5812;

        // Both handlers report "not handled" with field_5811. Any other result is passed straight
        // back, so these tools take priority over editing and dialog.
        class_1269 presetResult = NPCPresetUseEntityHandler.tryCapturePreset(player, hand, this);
        if (presetResult != class_1269.field_5811) return presetResult;
        class_1269 deleteResult = RemoveNpcUseEntityHandler.tryDeleteWithAdminTool(player, hand, this);
        if (deleteResult != class_1269.field_5811) return deleteResult;

        // Editor mode needs both the KPermissions check and player.method_5715(). An editor
        // holding the field_8077 item in method_6047 removes this NPC via method_31472. Any other
        // editor receives the saved data through syncTo instead of dialog or shop.
        boolean editor = KPermissions.canEditNpcs(spe) && player.method_5715();
        if (editor && player.method_6047().method_31574(class_1802.field_8077)) {
            this.method_31472();
            player.method_7353(class_2561.method_43470("Mart NPC deleted."), false);
            return class_1269.field_5812;
        }
        if (editor) {
            this.syncTo(spe);
            return class_1269.field_5812;
        }

        // Dialog text is looked up by the player's language, and each list is joined with the [n]
        // marker. A missing choice gives three empty strings.
        String lang = PlayerLanguageStorage.getLanguage(spe.method_5667());
        ResolvedDialogChoice choice = DialogChoiceRepository.get(this.getDialogId(), lang);
        String main = choice == null ? "" : String.join("[n]", choice.main());
        String yes = choice == null ? "" : String.join("[n]", choice.yes());
        String no = choice == null ? "" : String.join("[n]", choice.no());
        if (main.isEmpty() && yes.isEmpty() && no.isEmpty()) {
            // No choice dialog configured: fall back to the plain dialog segments
            try {
                // Any failure here, including a null segments result, is swallowed and leaves the
                // strings empty, so the call moves on to the reward and shop stages.
                ResolvedDialogSegments segments = DialogRepository.get(this.getDialogId(), lang);
                List<String> start = segments.start() == null ? java.util.Collections.emptyList() : segments.start();
                List<String> end = segments.end() == null ? java.util.Collections.emptyList() : segments.end();
                List<String> post = segments.post() == null ? java.util.Collections.emptyList() : segments.post();
                main = String.join("[n]", start);
                yes = String.join("[n]", end);
                no = String.join("[n]", post);
            } catch (Throwable ignored) {}
        }

        // Any non-empty text opens the dialog screen and ends the call, so an NPC with dialog
        // never reaches the reward or shop stages here.
        if (!main.isEmpty() || !yes.isEmpty() || !no.isEmpty()) {
            OpenDialogNpcDialogScreenS2CPacket.send(spe, this.method_5667(), main, yes, no);
            return class_1269.field_5812;
        }

        // The reward runs when the player has not won yet, or on every use when
        // isRewardResetAlways is true. getRewardItemRaw is preferred over getRewardItemId unless
        // it is null or blank.
        try {
            java.util.UUID playerId = spe.method_5667();
            boolean resetAlways = this.isRewardResetAlways();
            if (resetAlways || !this.hasPlayerWon(playerId)) {
                String rawReward = this.getRewardItemRaw() != null && !this.getRewardItemRaw().isBlank()
                        ? this.getRewardItemRaw() : this.getRewardItemId();
                boolean rewarded = NpcRewardFieldUtil.deliverRewardField(spe, rawReward, false);
                String command = this.getOnVictoryCommand();
                boolean hasCommand = command != null && !command.isBlank();
                // A win is recorded only if an item was delivered or a command is configured. The
                // mark is set before the command runs. With resetAlways it is cleared right after,
                // so the reward repeats on every use.
                if (rewarded || hasCommand) {
                    this.markPlayerWon(playerId);
                    if (hasCommand) this.runConfiguredRewardCommand(spe);
                    if (resetAlways) this.clearPlayerWin(playerId);
                }
            }
        } catch (Throwable ignored) {}

        // shouldOpenFor limits how often each player can open the shop. The timestamp is stored
        // only when the screen is actually opened from here.
        if (this.shouldOpenFor(spe)) {
            OpenMartNpcDialogScreenS2CPacket.send(spe, this.method_5667());
            lastOpenTick.put(spe.method_5667(), this.method_37908().method_8510());
        }
        return class_1269.field_5812;
    }

    /**
     * Loads this class's keys after the parent's. shopItems, sellPrices and sellDescs are cleared
     * first, so a tag that lacks one of the lists leaves that collection empty rather than keeping
     * its earlier contents.
     */
    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("LockPos")) lockPosFlag = nbt.method_10577("LockPos");
        // The anchor is restored only when LockAnchorX is present; Y and Z are then read from the
        // same tag without their own presence check.
        if (nbt.method_10545("LockAnchorX")) {
            lockAnchor = new class_243(nbt.method_10574("LockAnchorX"), nbt.method_10574("LockAnchorY"),
                    nbt.method_10574("LockAnchorZ"));
        }

        // 9 = list tag, 10 = compound tag
        shopItems.clear();
        if (nbt.method_10573("ShopItems", 9)) {
            class_2499 list = nbt.method_10554("ShopItems", 10);
            for (int i = 0; i < list.size(); i++) {
                class_2487 entry = list.method_10602(i);
                String rawId = entry.method_10558("ItemId");
                // Entries with a blank ItemId are skipped. CostItem takes precedence over
                // CostItems, and a missing or negative CostCount becomes 0. The String-cost
                // constructor of ItemInfo then parses and normalizes the cost text.
                if (rawId == null || rawId.trim().isEmpty()) continue;
                int price = entry.method_10550("Price");
                String desc = entry.method_10558("Desc");
                String rawCost = "";
                if (entry.method_10545("CostItem")) rawCost = entry.method_10558("CostItem");
                else if (entry.method_10545("CostItems")) rawCost = entry.method_10558("CostItems");
                int costCount = entry.method_10545("CostCount") ? Math.max(0, entry.method_10550("CostCount")) : 0;
                shopItems.add(new ItemInfo(rawId.trim(), price, desc, rawCost, costCount));
            }
        }

        sellPrices.clear();
        sellDescs.clear();
        if (nbt.method_10573("SellPrices", 9)) {
            class_2499 list = nbt.method_10554("SellPrices", 10);
            for (int i = 0; i < list.size(); i++) {
                class_2487 entry = list.method_10602(i);
                // Reads ItemId and falls back to Item, the two keys method_5652 writes. An entry
                // without a Price key adds nothing.
                String rawId = entry.method_10545("ItemId") ? entry.method_10558("ItemId") : entry.method_10558("Item");
                if (rawId == null || rawId.trim().isEmpty()) continue;
                class_2960 id = class_2960.method_60654(rawId);
                if (entry.method_10545("Price")) sellPrices.put(id, entry.method_10550("Price"));
            }
        }
        if (nbt.method_10573("SellDescs", 9)) {
            class_2499 list = nbt.method_10554("SellDescs", 10);
            for (int i = 0; i < list.size(); i++) {
                class_2487 entry = list.method_10602(i);
                // Uses the same key fallback as the sell prices; only entries that carry a Desc
                // key are stored.
                String rawId = entry.method_10545("ItemId") ? entry.method_10558("ItemId") : entry.method_10558("Item");
                if (rawId == null || rawId.trim().isEmpty()) continue;
                class_2960 id = class_2960.method_60654(rawId);
                if (entry.method_10545("Desc")) sellDescs.put(id, entry.method_10558("Desc"));
            }
        }
    }

    /**
     * Writes the keys that method_5749 reads. Each list entry carries its id under both ItemId and
     * Item, null descriptions become empty strings, and entries with a null or blank key are left
     * out.
     */
    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556("LockPos", lockPosFlag);
        if (lockAnchor != null) {
            nbt.method_10549("LockAnchorX", lockAnchor.field_1352);
            nbt.method_10549("LockAnchorY", lockAnchor.field_1351);
            nbt.method_10549("LockAnchorZ", lockAnchor.field_1350);
        }

        class_2499 shopList = new class_2499();
        for (ItemInfo it : shopItems) {
            if (it == null || it.itemKey == null || it.itemKey.trim().isEmpty()) continue;
            class_2487 entry = new class_2487();
            entry.method_10582("ItemId", it.itemKey);
            entry.method_10582("Item", it.itemKey);
            entry.method_10569("Price", it.price);
            entry.method_10582("Desc", it.description == null ? "" : it.description);
            // For a trade, CostItem holds the whole normalized cost text, such as
            // minecraft:diamond x2, minecraft:emerald | minecraft:gold_ingot, and CostCount holds
            // the first entry's count. On reload this text goes back through ItemInfo parsing,
            // where the explicit x2 wins over CostCount.
            if (it.isTrade()) {
                entry.method_10582("CostItem", it.costKey());
                entry.method_10569("CostCount", it.costCount());
            }
            shopList.add(entry);
        }
        nbt.method_10566("ShopItems", shopList);

        class_2499 sellList = new class_2499();
        for (java.util.Map.Entry<class_2960, Integer> e : sellPrices.entrySet()) {
            if (e.getKey() == null || e.getKey().toString().trim().isEmpty()) continue;
            class_2487 entry = new class_2487();
            entry.method_10582("ItemId", e.getKey().toString());
            entry.method_10582("Item", e.getKey().toString());
            entry.method_10569("Price", e.getValue().intValue());
            sellList.add(entry);
        }
        nbt.method_10566("SellPrices", sellList);

        class_2499 descList = new class_2499();
        for (java.util.Map.Entry<class_2960, String> e : sellDescs.entrySet()) {
            if (e.getKey() == null || e.getKey().toString().trim().isEmpty()) continue;
            class_2487 entry = new class_2487();
            entry.method_10582("ItemId", e.getKey().toString());
            entry.method_10582("Item", e.getKey().toString());
            entry.method_10582("Desc", e.getValue() == null ? "" : e.getValue());
            descList.add(entry);
        }
        nbt.method_10566("SellDescs", descList);
    }

    /**
     * Writes the parent's data and then this class's keys into the same tag; syncTo uses the
     * result as the packet payload.
     */
    @Override
    public void writeCustomDataToNbt(class_2487 nbt, class_5455 registryManager) {
        super.writeCustomDataToNbt(nbt, registryManager);
        this.method_5652(nbt);
    }

    /**
     * The live offer list. getShopItems returns it directly, so changes made through that getter
     * are what method_5652 saves.
     */
    private final List<ItemInfo> shopItems = new ArrayList<>();
    /**
     * One shop offer. itemKey is product text that may list several comma-separated products, and
     * costKey is the normalized cost text. costItemId and costCount mirror only the first
     * alternative of the first group. When no cost can be parsed, costKey is empty, costItemId is
     * null and costCount is 0.
     */
    public record ItemInfo(
            String itemKey,
            int price,
            String description,
            class_2960 costItemId,
            int costCount,
            String costKey
    ) {
        /**
         * Runs for every construction. If costKey is blank but costItemId and a positive count are
         * given, the text is rebuilt from them: minecraft:emerald with count 3 becomes
         * minecraft:emerald x3, and count 1 adds no suffix. The text is then parsed and rewritten,
         * so a lone minecraft:emerald with costCount 5 is stored as minecraft:emerald x5 with
         * costCount 5.
         */
        public ItemInfo {
            itemKey = itemKey == null ? "" : itemKey.trim();
            description = description == null ? "" : description;

            int safeCostCount = Math.max(0, costCount);
            String rawCost = costKey == null ? "" : costKey.trim();
            if (rawCost.isEmpty() && costItemId != null && safeCostCount > 0) {
                rawCost = costItemId.toString() + (safeCostCount == 1 ? "" : (" x" + safeCostCount));
            }

            List<CostGroup> parsedGroups = parseCostGroups(rawCost, safeCostCount);
            if (parsedGroups.isEmpty()) {
                costItemId = null;
                costCount = 0;
                costKey = "";
            } else {
                CostEntry first = parsedGroups.get(0).alternatives().get(0);
                costItemId = first.itemId();
                costCount = first.count();
                costKey = joinCostGroups(parsedGroups);
            }
        }

        public ItemInfo(String itemKey, int price, String description) {
            this(itemKey, price, description, null, 0, "");
        }

        /**
         * Uses the id's text as costKey, so the count becomes the default for that single token.
         */
        public ItemInfo(String itemKey, int price, String description, class_2960 costItemId, int costCount) {
            this(itemKey, price, description, costItemId, costCount, costItemId == null ? "" : costItemId.toString());
        }

        /**
         * costItemId is pre-filled from the text, but the compact constructor recomputes all three
         * cost components anyway.
         */
        public ItemInfo(String itemKey, int price, String description, String costKey, int costCount) {
            this(itemKey, price, description, firstCostIdentifier(costKey, costCount), costCount, costKey);
        }

        /**
         * costGroups re-parses costKey on every call rather than caching the result.
         */
        public boolean isTrade() {
            return !costGroups().isEmpty();
        }

        public String itemId() { return itemKey == null ? "" : itemKey; }
        /**
         * Splits on top-level commas only, so bracketed text such as [a=1,b=2] stays inside one
         * product.
         */
        public java.util.List<String> productKeys() { return splitCommaTokens(itemKey); }

        /**
         * Takes the first alternative of each required group. For minecraft:diamond x2,
         * minecraft:emerald | minecraft:gold_ingot it returns diamond with count 2 and emerald
         * with count 1.
         */
        public java.util.List<CostEntry> costEntries() {
            java.util.List<CostEntry> out = new java.util.ArrayList<>();
            for (CostGroup group : costGroups()) {
                if (group == null || group.alternatives().isEmpty()) continue;
                out.add(group.alternatives().get(0));
            }
            return out;
        }

        public java.util.List<CostGroup> costGroups() {
            return parseCostGroups(costKey, costCount);
        }

        /**
         * Builds a one-item stack from the first product; resolveFirstIdentifier accepts plain
         * ids, bare paths and give-command text. An id that cannot be resolved, or the field_8162
         * item, yields field_8037.
         */
        public class_1799 asStack() {
            java.util.List<String> products = productKeys();
            class_2960 id = resolveFirstIdentifier(products.isEmpty() ? itemKey : products.get(0));
            if (id == null) return class_1799.field_8037;
            class_1792 item = class_7923.field_41178.method_10223(id);
            if (item == null || item == class_1802.field_8162) return class_1799.field_8037;
            return new class_1799(item);
        }

        /**
         * Uses the first alternative of the first group, with its count raised to at least 1.
         * There is no field_8162 check here because parseCostGroups has already dropped such
         * entries.
         */
        public class_1799 costStack() {
            java.util.List<CostGroup> groups = costGroups();
            if (groups.isEmpty() || groups.get(0).alternatives().isEmpty()) return class_1799.field_8037;
            CostEntry cost = groups.get(0).alternatives().get(0);
            class_1792 item = class_7923.field_41178.method_10223(cost.itemId());
            class_1799 stack = new class_1799(item);
            stack.method_7939(Math.max(1, cost.count()));
            return stack;
        }

        public static record CostEntry(class_2960 itemId, int count) {}
        /**
         * A group is satisfied by any one of its alternatives. Null entries and entries without an
         * id are filtered out, and the list is stored with List.copyOf, so it cannot be modified
         * afterwards.
         */
        public static record CostGroup(java.util.List<CostEntry> alternatives) {
            public CostGroup { alternatives = java.util.List.copyOf(alternatives == null ? java.util.Collections.emptyList() : alternatives.stream().filter(java.util.Objects::nonNull).filter(e -> e.itemId() != null).toList()); }
        }

        private static class_2960 firstCostIdentifier(String raw, int defaultSingleCount) {
            java.util.List<CostGroup> groups = parseCostGroups(raw, defaultSingleCount);
            return groups.isEmpty() || groups.get(0).alternatives().isEmpty() ? null : groups.get(0).alternatives().get(0).itemId();
        }

        /**
         * Reverses parseCostGroups. Groups are joined with a comma and space, alternatives with a
         * spaced pipe, and an x suffix appears only when the count exceeds 1. A diamond group of 2
         * plus an emerald-or-gold group gives minecraft:diamond x2, minecraft:emerald |
         * minecraft:gold_ingot.
         */
        private static String joinCostGroups(java.util.List<CostGroup> groups) {
            if (groups == null || groups.isEmpty()) return "";
            StringBuilder out = new StringBuilder();
            for (CostGroup group : groups) {
                if (group == null || group.alternatives().isEmpty()) continue;
                if (out.length() > 0) out.append(", ");
                StringBuilder part = new StringBuilder();
                for (CostEntry entry : group.alternatives()) {
                    if (entry == null || entry.itemId() == null) continue;
                    if (part.length() > 0) part.append(" | ");
                    part.append(entry.itemId());
                    if (entry.count() > 1) part.append(" x").append(entry.count());
                }
                out.append(part);
            }
            return out.toString();
        }

        // Groups are comma-separated (all required), alternatives within a group are pipe-separated
        private static java.util.List<CostGroup> parseCostGroups(String raw, int defaultSingleCount) {
            // defaultSingleCount applies only when the text holds exactly one group with one
            // alternative; otherwise a token without an x suffix counts as 1. A token whose id
            // does not resolve to a registered item other than field_8162 is dropped. A group left
            // with no alternatives is dropped as a whole, so an unknown id removes its group from
            // the cost instead of raising an error.
            java.util.List<String> groups = splitCommaTokens(raw);
            java.util.List<CostGroup> out = new java.util.ArrayList<>();
            boolean singleGroup = groups.size() == 1;
            for (String groupRaw : groups) {
                java.util.List<String> alternatives = splitPipeTokens(groupRaw);
                boolean singleAlternative = alternatives.size() == 1;
                java.util.List<CostEntry> parsedAlternatives = new java.util.ArrayList<>();
                for (String token : alternatives) {
                    ParsedCostToken parsed = parseCostToken(token, singleGroup && singleAlternative ? defaultSingleCount : 1);
                    if (parsed == null || parsed.itemIdText().isEmpty()) continue;
                    class_2960 id = resolveItemIdentifier(parsed.itemIdText());
                    if (id == null) continue;
                    class_1792 item = class_7923.field_41178.method_10223(id);
                    if (item == null || item == class_1802.field_8162) continue;
                    parsedAlternatives.add(new CostEntry(id, Math.max(1, parsed.count())));
                }
                if (!parsedAlternatives.isEmpty()) out.add(new CostGroup(parsedAlternatives));
            }
            return out;
        }

        /**
         * Keeps the first alternative of each parsed group, like costEntries, but works on any
         * cost text passed in.
         */
        private static java.util.List<CostEntry> parseCostEntries(String raw, int defaultSingleCount) {
            java.util.List<CostEntry> out = new java.util.ArrayList<>();
            for (CostGroup group : parseCostGroups(raw, defaultSingleCount)) {
                if (group == null || group.alternatives().isEmpty()) continue;
                out.add(group.alternatives().get(0));
            }
            return out;
        }

        /**
         * Splits a token into id text and a count. The optional suffix is an x or X with digits,
         * either after whitespace (minecraft:diamond x 3) or attached directly
         * (minecraft:diamondx3); both give minecraft:diamond with count 3. A missing, unparseable
         * or overflowing number keeps defaultCount, which is itself raised to 1 when not positive.
         */
        private static ParsedCostToken parseCostToken(String token, int defaultCount) {
            String s = token == null ? "" : token.trim();
            if (s.isEmpty()) return null;
            int count = defaultCount > 0 ? defaultCount : 1;
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(.+?)(?:\\s+[xX]\\s*(\\d+)|\\s*[xX](\\d+))?$").matcher(s);
            if (m.matches()) {
                String idPart = m.group(1) == null ? "" : m.group(1).trim();
                String c = m.group(2) != null ? m.group(2) : m.group(3);
                if (c != null && !c.isEmpty()) {
                    try { count = Math.max(1, Integer.parseInt(c)); } catch (Exception ignored) {}
                }
                return new ParsedCostToken(idPart, count);
            }
            // Reached only when the pattern fails, for example on a token containing a line break,
            // because .+? does not cross line terminators.
            return new ParsedCostToken(s, count);
        }

        private static record ParsedCostToken(String itemIdText, int count) {}

        private static java.util.List<String> splitCommaTokens(String raw) {
            return splitTopLevel(raw, ',');
        }

        private static java.util.List<String> splitPipeTokens(String raw) {
            return splitTopLevel(raw, '|');
        }

        // Splits on the delimiter only outside brackets, braces, parentheses and quotes
        private static java.util.List<String> splitTopLevel(String raw, char delimiter) {
            // Null gives an empty list, and blank pieces are dropped, so a,,b yields a and b and a
            // trailing delimiter adds nothing.
            java.util.List<String> out = new java.util.ArrayList<>();
            if (raw == null) return out;
            StringBuilder cur = new StringBuilder();
            int square = 0;
            int curly = 0;
            int paren = 0;
            boolean quote = false;
            char quoteChar = 0;
            boolean escape = false;
            for (int i = 0; i < raw.length(); i++) {
                char ch = raw.charAt(i);
                // A backslash is kept together with the next character, so an escaped delimiter or
                // quote is copied literally. Escapes also work inside quotes, because this check
                // comes first.
                if (escape) {
                    cur.append(ch);
                    escape = false;
                    continue;
                }
                if (ch == '\\') {
                    cur.append(ch);
                    escape = true;
                    continue;
                }
                // Inside a quote, every character, including delimiters and brackets, is copied
                // until the same quote character appears again.
                if (quote) {
                    cur.append(ch);
                    if (ch == quoteChar) quote = false;
                    continue;
                }
                if (ch == '\'' || ch == '"') {
                    quote = true;
                    quoteChar = ch;
                    cur.append(ch);
                    continue;
                }
                // Closers never take a depth below zero. An unmatched opener keeps its depth above
                // zero, so no later delimiter in the text splits.
                if (ch == '[') square++;
                else if (ch == ']' && square > 0) square--;
                else if (ch == '{') curly++;
                else if (ch == '}' && curly > 0) curly--;
                else if (ch == '(') paren++;
                else if (ch == ')' && paren > 0) paren--;

                // Example: minecraft:a[x=1,y=2], minecraft:b split on commas gives
                // minecraft:a[x=1,y=2] and minecraft:b.
                if (ch == delimiter && square == 0 && curly == 0 && paren == 0) {
                    String token = cur.toString().trim();
                    if (!token.isEmpty()) out.add(token);
                    cur.setLength(0);
                } else {
                    cur.append(ch);
                }
            }
            String token = cur.toString().trim();
            if (!token.isEmpty()) out.add(token);
            return out;
        }

        /**
         * Reduces product text to one id. Give-command text is replaced by its item argument, then
         * everything after the first comma, a [ or a space is cut. A name the registry search
         * cannot place is still turned into an id, using minecraft as the namespace when none is
         * given, so callers must still look the id up in the registry.
         */
        private static class_2960 resolveFirstIdentifier(String raw) {
            if (raw == null) return null;
            String s = raw.trim();
            if (s.isEmpty()) return null;
            ParsedGiveCommand command = ParsedGiveCommand.parse(s);
            if (command != null) s = command.itemSpec();
            int comma = s.indexOf(',');
            if (comma >= 0) s = s.substring(0, comma).trim();
            s = extractBaseItemId(s);
            class_2960 resolved = resolveItemIdentifier(s);
            if (resolved != null) return resolved;
            try {
                return s.indexOf(':') >= 0 ? class_2960.method_60654(s) : class_2960.method_60655("minecraft", s);
            } catch (Exception ignored) {
                return null;
            }
        }

        private static record ParsedGiveCommand(String itemSpec, int count) {
            static ParsedGiveCommand parse(String raw) {
                String cmd = raw == null ? "" : raw.trim();
                if (cmd.startsWith("/")) cmd = cmd.substring(1).trim();
                if (cmd.isEmpty()) return null;
                java.util.List<String> tokens = splitCommandTokens(cmd);
                if (tokens.size() < 3) return null;
                String root = tokens.get(0).toLowerCase(java.util.Locale.ROOT);
                if (!root.equals("give") && !root.equals("minecraft:give")) return null;
                String itemSpec = tokens.get(2) == null ? "" : tokens.get(2).trim();
                if (itemSpec.isEmpty()) return null;
                String base = extractBaseItemId(itemSpec);
                class_2960 id = resolveItemIdentifier(base);
                if (id == null || !class_7923.field_41178.method_10250(id)) return null;
                if (class_7923.field_41178.method_10223(id) == class_1802.field_8162) return null;
                int count = 1;
                if (tokens.size() >= 4) {
                    try { count = Math.max(1, Integer.parseInt(tokens.get(3))); } catch (Exception ignored) {}
                }
                return new ParsedGiveCommand(itemSpec, count);
            }
        }

        /**
         * Cuts at the first [ and then at the first space, so minecraft:potion[potion_contents=x]
         * 2 becomes minecraft:potion.
         */
        private static String extractBaseItemId(String raw) {
            String s = raw == null ? "" : raw.trim();
            if (s.isEmpty()) return "";
            int bracket = s.indexOf('[');
            if (bracket >= 0) s = s.substring(0, bracket).trim();
            int space = s.indexOf(' ');
            if (space >= 0) s = s.substring(0, space).trim();
            return s;
        }

        /**
         * Uses the same bracket, quote and escape tracking as splitTopLevel, but splits on any
         * whitespace and does not trim tokens. Runs of whitespace produce no empty tokens.
         */
        private static java.util.List<String> splitCommandTokens(String raw) {
            java.util.List<String> out = new java.util.ArrayList<>();
            if (raw == null || raw.isBlank()) return out;
            StringBuilder cur = new StringBuilder();
            int square = 0;
            int curly = 0;
            int paren = 0;
            boolean quote = false;
            char quoteChar = 0;
            boolean escape = false;
            for (int i = 0; i < raw.length(); i++) {
                char ch = raw.charAt(i);
                if (escape) {
                    cur.append(ch);
                    escape = false;
                    continue;
                }
                if (ch == '\\') {
                    cur.append(ch);
                    escape = true;
                    continue;
                }
                if (quote) {
                    cur.append(ch);
                    if (ch == quoteChar) quote = false;
                    continue;
                }
                if (ch == '\'' || ch == '"') {
                    quote = true;
                    quoteChar = ch;
                    cur.append(ch);
                    continue;
                }
                if (ch == '[') square++;
                else if (ch == ']' && square > 0) square--;
                else if (ch == '{') curly++;
                else if (ch == '}' && curly > 0) curly--;
                else if (ch == '(') paren++;
                else if (ch == ')' && paren > 0) paren--;
                if (Character.isWhitespace(ch) && square == 0 && curly == 0 && paren == 0) {
                    if (cur.length() > 0) {
                        out.add(cur.toString());
                        cur.setLength(0);
                    }
                } else {
                    cur.append(ch);
                }
            }
            if (cur.length() > 0) out.add(cur.toString());
            return out;
        }
    }

    public List<ItemInfo> getShopItems() { return shopItems; }

    /**
     * Sell data keyed by item id. LinkedHashMap keeps insertion order, so method_5652 writes the
     * entries in the order they were put.
     */
    private final java.util.Map<class_2960, Integer> sellPrices = new java.util.LinkedHashMap<>();
    private final java.util.Map<class_2960, String> sellDescs = new java.util.LinkedHashMap<>();

    /**
     * An item without a configured sell price reports 0, and getSellDesc likewise reports an empty
     * string.
     */
    public int getSellPrice(class_2960 id) {
        return sellPrices.getOrDefault(id, 0);
    }

    /**
     * Replaces the whole map with the given entries; null leaves it empty.
     */
    public void setSellPrices(java.util.Map<class_2960, Integer> map) {
        sellPrices.clear();
        if (map == null) return;
        for (java.util.Map.Entry<class_2960, Integer> e : map.entrySet()) {
            sellPrices.put(e.getKey(), e.getValue());
        }
    }

    public String getSellDesc(class_2960 id) {
        return sellDescs.getOrDefault(id, "");
    }

    public void setSellDescs(java.util.Map<class_2960, String> map) {
        sellDescs.clear();
        if (map == null) return;
        for (java.util.Map.Entry<class_2960, String> e : map.entrySet()) {
            sellDescs.put(e.getKey(), e.getValue());
        }
    }

    /**
     * Returns copies, so callers can change the result without touching the entity's maps.
     */
    public java.util.Map<class_2960, Integer> getSellPricesSnapshot() {
        return new java.util.LinkedHashMap<>(sellPrices);
    }

    public java.util.Map<class_2960, String> getSellDescsSnapshot() {
        return new java.util.LinkedHashMap<>(sellDescs);
    }

    /**
     * Serializes this NPC into a fresh tag and sends it to one player, falling back to method_5652
     * alone if the full write throws. The tag is built on the calling thread; only the send is
     * handed to execute on player.field_13995.
     */
    public void syncTo(class_3222 player) {
        class_2487 data = new class_2487();
        try {
            this.writeCustomDataToNbt(data, player.method_5682().method_30611());
        } catch (Throwable ignore) {
            try { this.method_5652(data); } catch (Throwable ignored2) {}
        }
        player.field_13995.execute(() ->
                SyncMartNPCDataS2CPacket.send(player, this.method_5667(), data));
    }

    /**
     * Per-player countdowns set by queueOpenShop and advanced by method_5773; they are not saved
     * to NBT.
     */
    private final java.util.Map<java.util.UUID, Integer> pendingShopOpens = new java.util.HashMap<>();

    /**
     * The method_8510 value of each player's last shop open, read by shouldOpenFor and kept in
     * memory only.
     */
    private final java.util.Map<java.util.UUID, Long> lastOpenTick = new java.util.HashMap<>();

    /**
     * Allows an open once at least 40 units of method_8510 have passed: after an open at 1000, a
     * use at 1039 is refused and one at 1040 is allowed. A player with no entry defaults to
     * -100000, so the first use passes.
     */
    private boolean shouldOpenFor(class_3222 p) {
        long now = this.method_37908().method_8510();
        long last = lastOpenTick.getOrDefault(p.method_5667(), -100000L);
        return now - last >= 40L;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // A squared distance above 1.0E-6 means the NPC is more than 0.001 units from its anchor.
        // It is then moved back with its current method_36454 and method_36455 values, its
        // velocity is set to field_1353, and method_5942().method_6340() is called with any error
        // ignored.
        if (!this.method_37908().field_9236 && lockPosFlag && lockAnchor != null) {
            double dx = this.method_23317() - lockAnchor.field_1352;
            double dy = this.method_23318() - lockAnchor.field_1351;
            double dz = this.method_23321() - lockAnchor.field_1350;
            if (dx * dx + dy * dy + dz * dz > 1.0E-6) {
                this.method_5808(lockAnchor.field_1352, lockAnchor.field_1351, lockAnchor.field_1350, this.method_36454(), this.method_36455());
                this.method_18799(class_243.field_1353);
                try { this.method_5942().method_6340(); } catch (Throwable ignore) {}
            }
        }
        if (this.method_37908().field_9236) return;
        // Each call lowers every countdown by one. At zero the screen packet goes to the player if
        // method_14602 still finds them, and the entry is removed either way; removing through the
        // iterator keeps the loop valid.
        if (!pendingShopOpens.isEmpty()) {
            java.util.Iterator<java.util.Map.Entry<java.util.UUID, Integer>> it = pendingShopOpens.entrySet().iterator();
            while (it.hasNext()) {
                java.util.Map.Entry<java.util.UUID, Integer> e = it.next();
                int ticks = e.getValue() - 1;
                if (ticks <= 0) {
                    java.util.UUID pid = e.getKey();
                    class_3222 target = this.method_5682().method_3760().method_14602(pid);
                    if (target != null) OpenMartNpcDialogScreenS2CPacket.send(target, this.method_5667());
                    it.remove();
                } else {
                    e.setValue(ticks);
                }
            }
        }
    }

    /**
     * A value of 4 opens the screen on the fourth method_5773 call after queueing (4, 3, 2, 1, 0).
     * Queueing again restarts the countdown. This path skips shouldOpenFor and does not update
     * lastOpenTick.
     */
    public void queueOpenShop(class_3222 player) {
        pendingShopOpens.put(player.method_5667(), 4);
    }

    /**
     * A null tag does nothing. Only the parent's loader reads the merged tag, so this method
     * leaves shop and sell data unchanged. The later steps apply the home, position, pose and lock
     * keys only when the incoming tag itself contains them.
     */
    public void applySyncFromNbt(class_2487 tag) {
        if (tag == null) return;

        // The loader resets what a missing key holds, so it reads the current data with the
        // incoming keys laid over it.
        class_2487 merged = new class_2487();
        this.method_5652(merged);
        for (String key : tag.method_10541()) merged.method_10566(key, tag.method_10580(key).method_10707());
        // Errors from the parent's loader are swallowed so the explicit fields below are still
        // applied.
        try { super.method_5749(merged); } catch (Throwable ignored) {}

        // Home coordinates may be stored as doubles (type 6) or as block ints
        if (tag.method_10545("HomeX") && tag.method_10545("HomeY") && tag.method_10545("HomeZ")) {
            // Integer coordinates get 0.5 added on X and Z but not on Y, so a HomeX of 10 becomes
            // 10.5. If the double form of setHomePos throws, the floored block position is used
            // instead.
            double hx = tag.method_10573("HomeX", 6) ? tag.method_10574("HomeX") : (double) tag.method_10550("HomeX") + 0.5D;
            double hy = tag.method_10573("HomeY", 6) ? tag.method_10574("HomeY") : (double) tag.method_10550("HomeY");
            double hz = tag.method_10573("HomeZ", 6) ? tag.method_10574("HomeZ") : (double) tag.method_10550("HomeZ") + 0.5D;
            try {
                this.setHomePos(hx, hy, hz);
            } catch (Throwable __t) {
                this.setHomePos(new class_2338((int) Math.floor(hx), (int) Math.floor(hy), (int) Math.floor(hz)));
            }
        }
        if (tag.method_10545("HomeYaw")) this.setHomeYaw(tag.method_10583("HomeYaw"));

        // Velocity is cleared before the move. This step runs before the LockPos handling, so a
        // newly set anchor is taken at the synced position.
        if (tag.method_10545("EntityX") && tag.method_10545("EntityY") && tag.method_10545("EntityZ")) {
            double ex = tag.method_10574("EntityX");
            double ey = tag.method_10574("EntityY");
            double ez = tag.method_10574("EntityZ");
            this.method_18799(class_243.field_1353);
            this.method_5808(ex, ey, ez, this.method_36454(), this.method_36455());
        }

        if (tag.method_10545("Sitting")) this.setSitting(tag.method_10577("Sitting"));
        if (tag.method_10545("LookAtPlayer")) this.setLookAtPlayer(tag.method_10577("LookAtPlayer"));

        // The lock value is also passed to method_5875 and field_5960. Turning the lock on anchors
        // it at the current method_19538 position. Turning it off drops the anchor, which stops
        // the snap-back in method_5773.
        if (tag.method_10545("LockPos")) {
            boolean l = tag.method_10577("LockPos");
            this.method_5875(l);
            try { this.field_5960 = l; } catch (Throwable ignored) {}
            if (l) {
                this.setLockPosFlag(true);
                this.setLockAnchor(this.method_19538());
            } else {
                this.setLockPosFlag(false);
                this.setLockAnchor(null);
            }
        }
    }

    public void setLockPosFlag(boolean v) { this.lockPosFlag = v; }
    public boolean isLockPosFlag() { return this.lockPosFlag; }
    @Override public void setLockAnchor(class_243 v) { this.lockAnchor = v; }
    @Override public class_243 getLockAnchor() { return this.lockAnchor; }

    /**
     * Overridden to do nothing for this NPC.
     */
    @Override protected void method_5959() {}
    /**
     * Returns false for every distance value.
     */
    public boolean method_5974(double distanceSquared) { return false; }

    // Resolves a namespaced id directly; a bare path prefers minecraft, then cobblemon, then the first match
    private static class_2960 resolveItemIdentifier(String token) {
        // A token with a colon is parsed with method_12829 and returned only if method_10250
        // accepts it. Otherwise every registry key whose path equals the token is collected in one
        // scan over the whole registry. When several namespaces match and neither preferred
        // namespace is among them, the first match in registry iteration order wins.
        if (token == null) return null;
        token = token.trim();
        if (token.isEmpty()) return null;

        class_2960 parsed = token.indexOf(':') >= 0 ? class_2960.method_12829(token) : null;
        if (parsed != null) return class_7923.field_41178.method_10250(parsed) ? parsed : null;

        java.util.List<class_2960> matches = new java.util.ArrayList<>();
        for (class_2960 key : class_7923.field_41178.method_10235()) {
            if (key.method_12832().equals(token)) matches.add(key);
        }
        if (matches.isEmpty()) return null;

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
