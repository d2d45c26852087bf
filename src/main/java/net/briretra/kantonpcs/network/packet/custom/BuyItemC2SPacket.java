/*
 * Handles a client's request to buy one entry from a mart NPC's shop, given the NPC's UUID, the
 * entry index and a quantity. The receiver hands each packet to the server thread. There, handle
 * finds the NPC, checks that the player can pay (money or trade items), and sorts each product key
 * into a give-command reward, a registry item or a Pokémon spec. It checks that the items will
 * fit, then delivers Pokémon, then takes payment, then hands out items and runs commands.
 * Cobblemon storage and Pokémon setup are reached through reflection helpers that look methods up
 * by name and treat any error as a failed step.
 */
package net.briretra.kantonpcs.network.packet.custom;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.briretra.kantonpcs.KantoNpcs;
import net.briretra.kantonpcs.config.PremierBallBonusConfig;
import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.util.PlayerMoneyManager;
import net.briretra.kantonpcs.util.ShinyNotificationUtil;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * The wire form carries the target NPC's UUID, an index into that NPC's shop list and a requested
 * quantity. handle clamps the quantity to 1..64 and ignores an out-of-range index.
 */
public record BuyItemC2SPacket(UUID npcUuid, int itemIndex, int quantity) implements class_8710 {
    /**
     * Gives a 1 in 8192 shiny chance for each Pokémon created, rolled in rollKantoShiny.
     */
    private static final int KANTO_SHINY_ODDS_DENOMINATOR = 8192;
	/**
	 * Only products that resolve exactly to this id count toward the premier ball bonus threshold.
	 */
	private static final class_2960 POKE_BALL_ID = class_2960.method_60655("cobblemon", "poke_ball");
	/**
	 * The bonus item added by tryAddPremierBallBonus when enough plain balls are bought.
	 */
	private static final class_2960 PREMIER_BALL_ID = class_2960.method_60655("cobblemon", "premier_ball");
    /**
     * The same id is registered with the codec and returned from method_56479, so the payload type
     * is tied to this one id.
     */
    public static final class_9154<BuyItemC2SPacket> ID =
            new class_9154<>(class_2960.method_60655("kantonpcs", "buy_item"));

    /**
     * Encoding goes through write and decoding through the buffer constructor, so the field order
     * in those two places is the real wire format.
     */
    public static final class_9139<class_9129, BuyItemC2SPacket> CODEC =
            class_8710.method_56484((packet, buf) -> packet.write(buf), buf -> new BuyItemC2SPacket(buf));

    /**
     * Reads the UUID and then two var-ints, in exactly the order write emits them; changing one
     * side without the other would misread every packet.
     */
    public BuyItemC2SPacket(class_9129 buf) {
        this(buf.method_10790(), buf.method_10816(), buf.method_10816());
    }

    private void write(class_9129 buf) {
        buf.method_10797(npcUuid);
        buf.method_10804(itemIndex);
        buf.method_10804(quantity);
    }

    /**
     * Must run once at startup, before any buy packet arrives. It registers the payload type
     * first, because the receiver can only be bound to a type that is already registered. The
     * receiver defers to ctx.server().execute, so world, inventory and storage access happen on
     * the server thread rather than the network thread.
     */
    public static void registerReceiver() {
        PayloadTypeRegistry.playC2S().register(ID, CODEC);

        ServerPlayNetworking.registerGlobalReceiver(ID, (pkt, ctx) -> {
            ctx.server().execute(() -> handle(ctx.player(), pkt));
        });
    }

    private static void handle(class_3222 player, BuyItemC2SPacket pkt) {
        // Client input is clamped: a quantity of 0 or -5 becomes 1, and 200 becomes 64.
        int qty = Math.max(1, Math.min(pkt.quantity(), 64));

        // Find the NPC by UUID within reasonable range.
        var box = new class_238(player.method_24515()).method_1014(64);
        // method_1014(64) grows the box around the player's block by 64 in every direction. Only
        // an entity whose UUID equals the packet's is kept, and the first match is used.
        List<MartNPCEntity> list = player.method_37908().method_8390(
                MartNPCEntity.class,
                box,
                e -> e.method_5667().equals(pkt.npcUuid())
        );
        // No NPC in range means the request is dropped with no message.
        if (list.isEmpty()) return;
        MartNPCEntity npc = list.get(0);

        List<?> shop = npc.getShopItems();
        if (pkt.itemIndex() < 0 || pkt.itemIndex() >= shop.size()) return;

        // Shop entries are cast to ItemInfo; the bounds check above is the only validation of the
        // index.
        MartNPCEntity.ItemInfo info = (MartNPCEntity.ItemInfo) shop.get(pkt.itemIndex());
        var productKeys = info.productKeys();
        if (productKeys.isEmpty()) return;

        // A negative configured price is treated as free. Example: price 50 and qty 3 give
        // totalMoney 150.
        int unitPrice = Math.max(0, info.price());
        int totalMoney = unitPrice * qty;

        List<MartNPCEntity.ItemInfo.CostGroup> costGroups = info.costGroups();
        // Any cost group turns the entry into an item trade, and then price and money are ignored
        // entirely.
        boolean isTrade = !costGroups.isEmpty();
        Map<class_1792, Integer> requiredItems = new LinkedHashMap<>();

        if (isTrade) {
            // chooseCostItems fills requiredItems with one affordable alternative per group,
            // already multiplied by qty.
            if (!chooseCostItems(player, costGroups, qty, 0, requiredItems)) {
                player.method_7353(class_2561.method_43470("Not enough items."), false);
                return;
			}
			// This can happen when every group is null or has no alternatives: the search succeeds
			// but plans nothing, and the purchase stops silently.
			if (requiredItems.isEmpty()) {
				return;
			}
        } else {
            // This is only a balance check; money is not taken until after the Pokémon deliveries
            // succeed.
            if (PlayerMoneyManager.getMoney(player) < totalMoney) {
                player.method_7353(class_2561.method_43471("message.kantonpcs.buy_item.not_enough_money"), false);
                return;
            }
        }

		List<class_1799> itemRewards = new ArrayList<>();
        List<ProductRewardEntry> pokemonRewards = new ArrayList<>();
        List<GiveCommandRewardEntry> commandRewards = new ArrayList<>();
		// Running total of plain poké balls across all product keys, used for the bonus check
		// after the loop.
		int normalPokeBallsPurchased = 0;

		for (String productKey : productKeys) {
            // Example: the key "cobblemon:poke_ball x5" parses to key "cobblemon:poke_ball" with
            // count 5. Unparseable or empty keys are skipped.
            ProductRewardEntry product = ProductRewardEntry.parse(productKey);
            if (product == null || product.key().isEmpty()) {
                continue;
            }

            // Command detection runs before item detection, so a give command or a bracketed item
            // spec becomes a command reward rather than a plain item. Only the product count goes
            // in here; qty is applied later in executeGiveCommandReward.
            GiveCommandRewardEntry commandReward = GiveCommandRewardEntry.parse(product.key(), Math.max(1, product.count()));
            if (commandReward != null) {
                commandRewards.add(commandReward);
                continue;
            }

			// A key counts as a real item only if its first identifier is registered and does not
			// resolve to air. Example: "pikachu lvl=10" resolves to minecraft:pikachu, which is
			// not registered, so it falls through to the Pokémon list.
			class_2960 itemId = resolveFirstIdentifier(product.key());
            boolean isRealItem = itemId != null
                    && class_7923.field_41178.method_10250(itemId)
					&& class_7923.field_41178.method_10223(itemId) != class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", "air"));

            // Example: count 5 times qty 3 gives 15 poké balls, which addItemRewardStacks splits
            // into stacks.
            int rewardCount = Math.max(1, product.count()) * qty;
            if (isRealItem) {
				if (POKE_BALL_ID.equals(itemId)) {
					normalPokeBallsPurchased += rewardCount;
				}
                class_1792 item = class_7923.field_41178.method_10223(itemId);
				addItemRewardStacks(itemRewards, item, rewardCount);
                continue;
            }

            pokemonRewards.add(product);
        }

		// The bonus stack joins itemRewards before the space check, so it must also fit in the
		// inventory.
		boolean awardedPremierBallBonus = tryAddPremierBallBonus(itemRewards, normalPokeBallsPurchased);

		// For a trade, the planned cost items are removed in the simulation first, so the slots
		// they free count as room. Command rewards and Pokémon are not part of this check.
		if (!itemRewards.isEmpty() && !canInsertAll(player, itemRewards, isTrade ? requiredItems : null)) {
            player.method_7353(class_2561.method_43471("message.kantonpcs.buy_item.inventory_full"), false);
            return;
        }

        // Pokémon are delivered before any payment, so a failure here returns before money or
        // items are taken. Pokémon already delivered in this loop are taken back first.
        List<Pokemon> deliveredPokemon = new ArrayList<>();
        // Each Pokémon product asks for count times qty; givePokemonToPlayer clamps that to 64 per
        // product.
        for (ProductRewardEntry product : pokemonRewards) {
            boolean ok = givePokemonToPlayer(player, product.key(), Math.max(1, product.count()) * qty, deliveredPokemon);
            if (!ok) {
                // Undoes the deliveries of earlier products and of the failed product, so nothing
                // is kept when the purchase is refused.
                removeDeliveredPokemon(player, deliveredPokemon);
                player.method_7353(class_2561.method_43470("Party/PC is full."), false);
                return;
            }
        }

        // Payment happens only after every Pokémon has been placed. For money purchases the new
        // balance is then sent to the client.
        if (isTrade) {
            removeItems(player, requiredItems);
        } else {
            PlayerMoneyManager.subtractMoney(player, totalMoney);
            SyncPlayerMoneyS2CPacket.send(player, PlayerMoneyManager.getMoney(player));
        }

        // Inserts copies so the planned stacks stay untouched. Anything that does not fully fit is
        // dropped as an item entity near the player rather than lost.
        for (class_1799 reward : itemRewards) {
            class_1799 stack = reward.method_7972();
            boolean inserted = player.method_31548().method_7394(stack);
            if (!inserted || !stack.method_7960()) {
                player.method_7329(stack, false, true);
            }
        }

        // Commands run last, after payment, with the clamped qty as their multiplier.
        for (GiveCommandRewardEntry commandReward : commandRewards) {
            executeGiveCommandReward(player, commandReward, qty);
        }

		player.method_7353(class_2561.method_43471("message.kantonpcs.buy_item.success"), false);
		if (awardedPremierBallBonus) {
			player.method_7353(class_2561.method_43471("message.kantonpcs.buy_item.premier_ball_bonus"), false);
        }
    }

	/**
	 * Adds exactly one premier ball when at least 10 plain poké balls were bought and the config
	 * enables it. Example: buying 10 or 30 balls both give one bonus ball, and 9 give none. The
	 * lookup result is compared with air as well as null, because the registry can hand back air
	 * for an id it does not contain.
	 */
	private static boolean tryAddPremierBallBonus(List<class_1799> itemRewards, int normalPokeBallsPurchased) {
		if (normalPokeBallsPurchased < 10 || !PremierBallBonusConfig.isEnabled()) {
			return false;
		}

		if (!class_7923.field_41178.method_10250(PREMIER_BALL_ID)) {
			return false;
		}

		class_1792 premierBall = class_7923.field_41178.method_10223(PREMIER_BALL_ID);
		class_1792 air = class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", "air"));
		if (premierBall == null || premierBall == air) {
			return false;
		}

		addItemRewardStacks(itemRewards, premierBall, 1);
		return true;
	}

    /**
     * Builds "give <player name> <spec> <total>" and runs it through the server command manager
     * with a permission level 4 source. Example: spec "minecraft:diamond" with count 2 and
     * quantity 3 runs "give <name> minecraft:diamond 6". An exception is only logged, and payment
     * has already been taken by this point.
     */
    private static void executeGiveCommandReward(class_3222 player, GiveCommandRewardEntry reward, int quantity) {
        if (player == null || player.method_5682() == null || reward == null) {
            return;
        }

        String itemSpec = reward.itemSpec() == null ? "" : reward.itemSpec().trim();
        if (itemSpec.isEmpty()) {
            return;
        }

        int totalCount = safeMultiply(Math.max(1, reward.count()), Math.max(1, quantity));
        String cmd = "give " + player.method_7334().getName() + " " + itemSpec + " " + totalCount;
        try {
            player.method_5682().method_3734().method_44252(
                    player.method_5682().method_3739().method_9217().method_9206(4),
                    cmd
            );
        } catch (Exception e) {
            KantoNpcs.LOGGER.warn("Failed to run MartNPC give reward command for {}: {}", player.method_7334().getName(), e.getMessage());
        }
    }

    /**
     * Each factor below 1 counts as 1, and the product is computed in long and capped. Example: 0
     * and 5 give 5; 100000 and 100000 give Integer.MAX_VALUE instead of wrapping.
     */
    private static int safeMultiply(int a, int b) {
        long result = (long) Math.max(1, a) * Math.max(1, b);
        if (result > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) result;
    }

    /**
     * Depth-first backtracking that picks one alternative per cost group, in list order. Each pick
     * reserves count times quantity on top of what earlier groups already reserved for the same
     * item, so shared items need their combined total. Example: the groups {3 emerald or 5 gold}
     * and {2 emerald}, with 4 emerald and 5 gold held: emerald 3 fails at the second group (5 >
     * 4), so it backtracks to gold 5 and then emerald 2. Returns true once every group is covered,
     * with planned holding the per-item totals.
     */
    private static boolean chooseCostItems(class_3222 player, List<MartNPCEntity.ItemInfo.CostGroup> groups, int quantity, int index, Map<class_1792, Integer> planned) {
        if (player == null || groups == null) return false;
        if (index >= groups.size()) return true;

        MartNPCEntity.ItemInfo.CostGroup group = groups.get(index);
        if (group == null || group.alternatives().isEmpty()) {
            return chooseCostItems(player, groups, quantity, index + 1, planned);
        }

        for (MartNPCEntity.ItemInfo.CostEntry cost : group.alternatives()) {
            if (cost == null || cost.itemId() == null) continue;
            class_1792 item = class_7923.field_41178.method_10223(cost.itemId());
            if (item == null || item == class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", "air"))) continue;

            int need = safeMultiply(Math.max(1, cost.count()), Math.max(1, quantity));
            int alreadyPlanned = planned.getOrDefault(item, 0);
            // method_18861 counts the item across the whole inventory; subtracting earlier
            // reservations keeps two groups from spending the same items twice.
            int available = player.method_31548().method_18861(item) - alreadyPlanned;
            if (available < need) continue;

            planned.put(item, alreadyPlanned + need);
            if (chooseCostItems(player, groups, quantity, index + 1, planned)) {
                return true;
            }
            // Restores the map to its state before this alternative, either by deleting a fresh
            // entry or by resetting the earlier total, before the next alternative is tried.
            if (alreadyPlanned <= 0) {
                planned.remove(item);
            } else {
                planned.put(item, alreadyPlanned);
            }
        }
        return false;
    }

    /**
     * Cuts at the first '[' and then at the first space. Example: "minecraft:stone[foo] 3" becomes
     * "minecraft:stone". A null or blank input gives "".
     */
    private static String extractBaseItemId(String raw) {
        String s = raw == null ? "" : raw.trim();
        if (s.isEmpty()) {
            return "";
        }

        int bracket = s.indexOf('[');
        if (bracket >= 0) {
            s = s.substring(0, bracket).trim();
        }

        int space = s.indexOf(' ');
        if (space >= 0) {
            s = s.substring(0, space).trim();
        }
        return s;
    }

    private static List<String> splitCommandTokens(String raw) {
        List<String> out = new ArrayList<>();
        if (raw == null || raw.isBlank()) {
            return out;
        }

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
                if (ch == quoteChar) {
                    quote = false;
                }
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
                continue;
            }

            cur.append(ch);
        }

        if (cur.length() > 0) {
            out.add(cur.toString());
        }
        return out;
    }

    /**
     * Splits an amount into stacks of the item's max stack size. Example: 150 of an item with max
     * 64 becomes stacks of 64, 64 and 22. An amount of zero or less adds nothing.
     */
    private static void addItemRewardStacks(List<class_1799> out, class_1792 item, int amount) {
        if (out == null || item == null || amount <= 0) {
            return;
        }

        class_1799 probe = new class_1799(item);
        int max = Math.max(1, probe.method_7914());
        int remaining = amount;
        while (remaining > 0) {
            int take = Math.min(max, remaining);
            class_1799 stack = new class_1799(item);
            stack.method_7939(take);
            out.add(stack);
            remaining -= take;
        }
    }

    /**
     * Works only on copies of every slot the inventory reports, so the real inventory is never
     * touched here. It removes the trade cost first, then places each reward in turn, and returns
     * false as soon as one cannot be fully placed.
     */
    private static boolean canInsertAll(class_3222 player, List<class_1799> rewards, Map<class_1792, Integer> itemsToRemoveFirst) {
        if (player == null) return false;
        if (rewards == null || rewards.isEmpty()) return true;

        class_1661 inv = player.method_31548();
        List<class_1799> simulated = new ArrayList<>(inv.method_5439());
        for (int i = 0; i < inv.method_5439(); i++) {
            simulated.add(inv.method_5438(i).method_7972());
        }

        removeSimulated(simulated, itemsToRemoveFirst);

        for (class_1799 reward : rewards) {
            if (reward == null || reward.method_7960()) continue;
            class_1799 remaining = reward.method_7972();
            if (!insertSimulated(simulated, remaining)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes items from matching slots in slot order, the same walk removeItems does later on the
     * real inventory, so both see the same slots freed.
     */
    private static void removeSimulated(List<class_1799> slots, Map<class_1792, Integer> items) {
        if (slots == null || items == null || items.isEmpty()) return;

        for (Map.Entry<class_1792, Integer> entry : items.entrySet()) {
            class_1792 item = entry.getKey();
            int remaining = Math.max(0, entry.getValue());
            for (int i = 0; i < slots.size() && remaining > 0; i++) {
                class_1799 stack = slots.get(i);
                if (stack.method_7960() || !stack.method_31574(item)) continue;
                int take = Math.min(remaining, stack.method_7947());
                stack.method_7934(take);
                remaining -= take;
                if (stack.method_7960()) {
                    slots.set(i, class_1799.field_8037);
                }
            }
        }
    }

    /**
     * Two passes: first tops up existing stacks of the same item, matched by item alone, up to the
     * smaller max stack size; then fills empty slots. Example: 100 stone into [stone 60, empty,
     * empty] moves 4 into the first slot, 64 into the second and 32 into the third. Returns
     * whether everything was placed.
     */
    private static boolean insertSimulated(List<class_1799> slots, class_1799 stack) {
        if (stack == null || stack.method_7960()) return true;

        for (int i = 0; i < slots.size() && !stack.method_7960(); i++) {
            class_1799 slot = slots.get(i);
            if (slot.method_7960() || !slot.method_31574(stack.method_7909())) continue;

            int max = Math.min(slot.method_7914(), stack.method_7914());
            int room = max - slot.method_7947();
            if (room <= 0) continue;

            int move = Math.min(room, stack.method_7947());
            slot.method_7933(move);
            stack.method_7934(move);
        }

        for (int i = 0; i < slots.size() && !stack.method_7960(); i++) {
            class_1799 slot = slots.get(i);
            if (!slot.method_7960()) continue;
            int move = Math.min(stack.method_7914(), stack.method_7947());
            class_1799 placed = new class_1799(stack.method_7909());
            placed.method_7939(move);
            slots.set(i, placed);
            stack.method_7934(move);
        }

        return stack.method_7960();
    }

    /**
     * Creates up to 64 Pokémon from one spec, each with its own shiny roll. Each one is added to
     * delivered right after it is stored, so the caller can roll back. Returns false for an
     * unparseable spec, an unknown species, a creation failure or no room; Pokémon already stored
     * in this call stay in delivered.
     */
    private static boolean givePokemonToPlayer(class_3222 player, String rawKey, int amount, List<Pokemon> delivered) {
        int qty = Math.max(1, Math.min(amount, 64));
        ParsedPokemonSpec spec = ParsedPokemonSpec.parse(rawKey);
        if (spec == null || spec.speciesKey.isEmpty()) {
            return false;
        }

        Species species = PokemonSpecies.INSTANCE.getByName(spec.speciesKey);
        if (species == null) {
            return false;
        }

        for (int i = 0; i < qty; i++) {
            boolean shiny = rollKantoShiny();
            Pokemon pokemon = createPokemonFromSpecies(species, spec.level, spec.gender, player, shiny);
            if (pokemon == null) {
                return false;
            }

            // The shiny state is set before storing and set again after, so the stored Pokémon
            // ends up holding the rolled value.
            forceShinyState(pokemon, shiny);

            if (!tryAddToPartyOrPc(player, pokemon)) {
                return false;
            }
            delivered.add(pokemon);

            forceShinyState(pokemon, shiny);

            if (shiny) {
                ShinyNotificationUtil.broadcastMartPurchase(player, pokemon);
				KantoNpcs.LOGGER.info(
						"[KantoNPCs] MartNPC rolled shiny purchase: player={}, species={}, level={}, deliveredToPartyOrPc=true",
						player.method_7334().getName(),
						spec.speciesKey,
						spec.level
				);
            }
        }
        return true;
    }

    /**
     * Best-effort rollback: each Pokémon is removed from the party, or from the PC if the party
     * removal does not report success. Every error is swallowed, so a failed rollback is silent.
     */
    private static void removeDeliveredPokemon(class_3222 player, List<Pokemon> delivered) {
        if (player == null || delivered.isEmpty() || player.method_5682() == null) return;
        try {
            Object storage = Cobblemon.INSTANCE.getStorage();
            Object registryManager = player.method_5682().method_30611();
            Object party = invoke2(storage, "getParty", player.method_5667(), registryManager);
            Object pc = invoke2(storage, "getPC", player.method_5667(), registryManager);
            for (Pokemon p : delivered) {
                if (!invokeAddLike(party, "remove", p)) {
                    invokeAddLike(pc, "remove", p);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * nextInt(8192) is uniform over 0..8191, so exactly one value in 8192 makes a shiny.
     */
    private static boolean rollKantoShiny() {
        return ThreadLocalRandom.current().nextInt(KANTO_SHINY_ODDS_DENOMINATOR) == 0;
    }

    /**
     * Clamps the level to 1..100, so lvl=150 becomes 100 and lvl=0 becomes 1. It first tries
     * species factory methods. If none work, it builds a bare Pokémon, sets species and level, and
     * runs the default initialisers. Gender, healing and the refresh calls follow, with the shiny
     * state applied again last.
     */
    private static Pokemon createPokemonFromSpecies(Species species, int level, String genderRaw, class_3222 player, boolean shiny) {
        if (species == null) return null;

        int lvl = Math.max(1, Math.min(level, 100));

        Pokemon p = tryCreatePokemonWithDefaults(species, lvl);
        if (p == null) {
            p = new Pokemon();
            try { p.setSpecies(species); } catch (Throwable ignored) {}
            try { p.setLevel(lvl); } catch (Throwable ignored) {}
            bestEffortInitPokemonDefaults(p);
        } else {
            try { p.setLevel(lvl); } catch (Throwable ignored) {}
        }

        Gender g = selectGender(species, genderRaw, player);
        if (g != null) {
            try { p.setGender(g); } catch (Throwable ignored) {}
        }

		// Force the intended shiny state, and re-apply it after the refresh calls below.
		forceShinyState(p, shiny);

        try { p.heal(); } catch (Throwable ignored) {}
        bestEffortInitPokemonDefaults(p);

		forceShinyState(p, shiny);

        return p;
    }

	/**
	 * Any exception from setShiny is ignored, so a failure leaves whatever state the Pokémon
	 * already had.
	 */
	private static void forceShinyState(Pokemon pokemon, boolean shiny) {
		if (pokemon == null) {
			return;
		}
		try {
			pokemon.setShiny(shiny);
		} catch (Throwable ignored) {
		}
	}

    /**
     * Tries four method-name and parameter-type pairs in order, and the first non-null result
     * wins. It returns null when none of them exist or all of them fail.
     */
    private static Pokemon tryCreatePokemonWithDefaults(Species species, int level) {
        if (species == null) return null;

        Pokemon created = (Pokemon) invoke1Ret(species, "create", int.class, level);
        if (created != null) return created;
        created = (Pokemon) invoke1Ret(species, "createPokemon", int.class, level);
        if (created != null) return created;
        created = (Pokemon) invoke1Ret(species, "create", Integer.class, level);
        if (created != null) return created;
        created = (Pokemon) invoke1Ret(species, "createPokemon", Integer.class, level);
        return created;
    }

    /**
     * Each named no-argument method is called if the Pokémon's class has it publicly, in the order
     * listed. Missing or throwing methods are skipped, so any number of them may run.
     */
    private static void bestEffortInitPokemonDefaults(Pokemon p) {
        if (p == null) return;
        invoke0(p, "initialize");
        invoke0(p, "initialise");
        invoke0(p, "initializeMoveset");
        invoke0(p, "initialiseMoveset");
        invoke0(p, "initializeMoves");
        invoke0(p, "initialiseMoves");
        invoke0(p, "recalculateMoves");
        invoke0(p, "recalculateMoveset");
        invoke0(p, "refreshMoves");
        invoke0(p, "refreshAbility");
        invoke0(p, "refresh");
    }

    /**
     * getMethod finds public methods only; a missing method or an exception thrown by the call
     * both return null.
     */
    private static Object invoke1Ret(Object target, String name, Class<?> paramType, Object arg) {
        try {
            var m = target.getClass().getMethod(name, paramType);
            return m.invoke(target, arg);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void invoke0(Object target, String name) {
        try {
            var m = target.getClass().getMethod(name);
            m.invoke(target);
        } catch (Throwable ignored) {
        }
    }

    /**
     * An empty raw value picks the first of MALE, FEMALE or GENDERLESS that the species allows.
     * "random" picks uniformly among the allowed genders using the world's random, in set
     * iteration order. An explicit value is honoured if the species allows it, or if the allowed
     * set is unknown or empty. Example: "female" for a male-only species gives MALE.
     */
    private static Gender selectGender(Species species, String raw, class_3222 player) {
        if (species == null) return null;
        Set<Gender> allowed;
        try {
            allowed = species.getPossibleGenders();
        } catch (Throwable ignored) {
            allowed = Collections.emptySet();
        }
        String g = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);

        if (g.isEmpty() || "random".equals(g)) {
            if (allowed == null || allowed.isEmpty()) return Gender.MALE;
            if ("random".equals(g)) {
                // With no player the index is 0, so the first gender in iteration order is chosen.
                int idx = player == null ? 0 : player.method_37908().field_9229.method_43048(allowed.size());
                int i = 0;
                for (Gender gg : allowed) {
                    if (i++ == idx) return gg;
                }
            }
        }

        Gender desired = null;
        if ("male".equals(g) || "m".equals(g)) desired = Gender.MALE;
        else if ("female".equals(g) || "f".equals(g)) desired = Gender.FEMALE;
        else if ("genderless".equals(g) || "none".equals(g) || "x".equals(g)) desired = Gender.GENDERLESS;

        if (desired != null) {
            if (allowed == null || allowed.isEmpty() || allowed.contains(desired)) return desired;
        }

        if (allowed != null) {
            if (allowed.contains(Gender.MALE)) return Gender.MALE;
            if (allowed.contains(Gender.FEMALE)) return Gender.FEMALE;
            if (allowed.contains(Gender.GENDERLESS)) return Gender.GENDERLESS;
        }
        return Gender.MALE;
    }

    /**
     * Used only to decide whether a product is a registry item. For a give command, the item spec
     * is taken first. The result is not checked against the registry here. If the text does not
     * parse as an identifier, it is retried under the minecraft namespace.
     */
    private static class_2960 resolveFirstIdentifier(String raw) {
        if (raw == null) return null;
        String s = raw.trim();
        if (s.isEmpty()) return null;

        var command = ParsedGiveCommand.parse(s);
        if (command != null) {
            s = command.itemSpec();
        }

        s = extractBaseItemId(s);
        if (s.isEmpty()) return null;
        try {
            return class_2960.method_60654(s);
        } catch (Exception ignored) {
            try {
                return class_2960.method_60655("minecraft", s);
            } catch (Exception ignored2) {
                return null;
            }
        }
    }

    /**
     * Resolution order: the identifier as parsed if registered, then minecraft:<path>, then any
     * registered id with the same path, preferring the cobblemon namespace and otherwise taking
     * the first found. Example: "poke_ball" is not registered as minecraft:poke_ball, so the scan
     * returns cobblemon:poke_ball if present. Returns null when nothing matches.
     */
    private static class_2960 resolveItemIdentifier(String raw) {
        if (raw == null) {
            return null;
        }

        String s = extractBaseItemId(raw);
        if (s.isEmpty()) {
            return null;
        }

        try {
            var parsed = class_2960.method_60654(s);
            if (class_7923.field_41178.method_10250(parsed)) {
                return parsed;
            }

            String path = parsed.method_12832();
            var mc = class_2960.method_60655("minecraft", path);
            if (class_7923.field_41178.method_10250(mc)) {
                return mc;
            }

            class_2960 prefer = null;
            for (var id : class_7923.field_41178.method_10235()) {
                if (id.method_12832().equals(path)) {
                    if ("cobblemon".equals(id.method_12836())) {
                        return id;
                    }
                    if (prefer == null) {
                        prefer = id;
                    }
                }
            }
            return prefer;
        } catch (Exception ignored) {
            try {
                var mc = class_2960.method_60655("minecraft", s);
                if (class_7923.field_41178.method_10250(mc)) {
                    return mc;
                }

                class_2960 prefer = null;
                for (var id : class_7923.field_41178.method_10235()) {
                    if (id.method_12832().equals(s)) {
                        if ("cobblemon".equals(id.method_12836())) {
                            return id;
                        }
                        if (prefer == null) {
                            prefer = id;
                        }
                    }
                }
                return prefer;
            } catch (Exception ignored2) {
                return null;
            }
        }
    }

    /**
     * The party is tried before the PC, and both lookups need the server's registry manager. Any
     * exception counts as not stored.
     */
    private static boolean tryAddToPartyOrPc(class_3222 player, Object pokemon) {
        if (player == null || pokemon == null) return false;
        Pokemon p;
        try {
            p = (Pokemon) pokemon;
        } catch (Throwable ignored) {
            return false;
        }

        try {
            Object storage = Cobblemon.INSTANCE.getStorage();
            if (storage == null) return false;

            UUID uuid = player.method_5667();
            Object registryManager = player.method_5682() == null ? null : player.method_5682().method_30611();

            Object party = null;
            if (registryManager != null) {
                party = invoke2(storage, "getParty", uuid, registryManager);
            }
            if (party != null && tryAddPokemonToStore(party, p)) return true;

            Object pc = null;
            if (registryManager != null) {
                pc = invoke2(storage, "getPC", uuid, registryManager);
            }
            if (pc != null && tryAddPokemonToStore(pc, p)) return true;
        } catch (Throwable ignored) {
            return false;
        }
        return false;
    }

    /**
     * First tries the listed add-style methods in order. Otherwise it falls back to slot access:
     * it needs public size, get(int) and a two-argument set(int, Pokémon-compatible), and writes
     * into the first slot that is null or has no species.
     */
    private static boolean tryAddPokemonToStore(Object store, Pokemon pokemon) {
        if (store == null || pokemon == null) return false;

        if (invokeAddLike(store, "add", pokemon)) return true;
        if (invokeAddLike(store, "addPokemon", pokemon)) return true;
        if (invokeAddLike(store, "addToParty", pokemon)) return true;
        if (invokeAddLike(store, "addToPC", pokemon)) return true;
        if (invokeAddLike(store, "store", pokemon)) return true;
        if (invokeAddLike(store, "storePokemon", pokemon)) return true;

        try {
            var sizeM = store.getClass().getMethod("size");
            Object sizeObj = sizeM.invoke(store);
            if (!(sizeObj instanceof Integer size)) return false;

            var getM = store.getClass().getMethod("get", int.class);
            Method setM = null;
            for (var mm : store.getClass().getMethods()) {
                if (mm.getName().equals("set") && mm.getParameterCount() == 2
                        && mm.getParameterTypes()[0] == int.class
                        && mm.getParameterTypes()[1].isAssignableFrom(pokemon.getClass())) {
                    setM = mm;
                    break;
                }
            }
            if (setM == null) return false;

            for (int i = 0; i < size; i++) {
                Object cur = getM.invoke(store, i);
                if (cur == null || isPokemonSlotEmpty(cur)) {
                    setM.invoke(store, i, pokemon);
                    return true;
                }
            }
        } catch (Throwable ignored) {
            return false;
        }
        return false;
    }

    /**
     * Only the first public method with the given name, one or two parameters and a first
     * parameter that accepts the Pokémon is invoked. A second parameter is filled with false, 0 or
     * 0L; any other second type skips that method. A boolean return is taken as the result, any
     * other return type counts as success, and an exception counts as failure.
     */
    private static boolean invokeAddLike(Object store, String name, Pokemon pokemon) {
        try {
            for (var mm : store.getClass().getMethods()) {
                if (!mm.getName().equals(name)) continue;
                int pc = mm.getParameterCount();
                if (pc != 1 && pc != 2) continue;
                Class<?> firstParam = mm.getParameterTypes()[0];
                if (!firstParam.isAssignableFrom(pokemon.getClass())) continue;
                Object r;
                if (pc == 1) {
                    r = mm.invoke(store, pokemon);
                } else {
                    Class<?> secondParam = mm.getParameterTypes()[1];
                    Object arg1;
                    if (secondParam == boolean.class || secondParam == Boolean.class) {
                        arg1 = false;
                    } else if (secondParam == int.class || secondParam == Integer.class) {
                        arg1 = 0;
                    } else if (secondParam == long.class || secondParam == Long.class) {
                        arg1 = 0L;
                    } else {
                        continue;
                    }
                    r = mm.invoke(store, pokemon, arg1);
                }

                Class<?> rt = mm.getReturnType();
                if (rt == boolean.class || rt == Boolean.class) {
                    return (r instanceof Boolean b) && b;
                }
                if (rt == void.class) return true;
                return true;
            }
        } catch (Throwable ignored) {
            return false;
        }
        return false;
    }

    /**
     * A slot object whose species is null counts as empty; if the reflective lookup fails, the
     * slot is treated as occupied so nothing is overwritten.
     */
    private static boolean isPokemonSlotEmpty(Object pokemonObj) {
        if (pokemonObj == null) return true;
        try {
            var getSpecies = pokemonObj.getClass().getMethod("getSpecies");
            Object species = getSpecies.invoke(pokemonObj);
            return species == null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Picks the first public two-parameter method with this name whose parameter types accept the
     * arguments' runtime classes; a null argument matches any type. Returns null when no method
     * matches or the call throws.
     */
    private static Object invoke2(Object target, String name, Object arg0, Object arg1) {
        try {
            Method m = null;
            Class<?> c0 = arg0 == null ? null : arg0.getClass();
            Class<?> c1 = arg1 == null ? null : arg1.getClass();
            for (var mm : target.getClass().getMethods()) {
                if (!mm.getName().equals(name)) continue;
                if (mm.getParameterCount() != 2) continue;
                Class<?> firstParam = mm.getParameterTypes()[0];
                Class<?> secondParam = mm.getParameterTypes()[1];
                boolean ok0 = c0 == null || firstParam.isAssignableFrom(c0);
                boolean ok1 = c1 == null || secondParam.isAssignableFrom(c1);
                if (ok0 && ok1) {
                    m = mm;
                    break;
                }
            }
            if (m == null) return null;
            return m.invoke(target, arg0, arg1);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Mutates real stacks in slot order until each planned amount is taken, then marks the
     * inventory changed so the update reaches the client.
     */
    private static void removeItems(class_3222 player, Map<class_1792, Integer> items) {
        if (player == null || items == null || items.isEmpty()) return;

        class_1661 inv = player.method_31548();
        for (Map.Entry<class_1792, Integer> entry : items.entrySet()) {
            class_1792 item = entry.getKey();
            int remaining = Math.max(0, entry.getValue());
            for (int i = 0; i < inv.method_5439() && remaining > 0; i++) {
                class_1799 stack = inv.method_5438(i);
                if (stack.method_7960() || !stack.method_31574(item)) continue;
                int slotCount = stack.method_7947();
                int take = Math.min(remaining, slotCount);
                stack.method_7934(take);
                remaining -= take;
            }
        }
        inv.method_5431();
    }

    /**
     * Returns the payload id the codec was registered under.
     */
    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Holds the result of parsing a Pokémon product key. The level is unclamped until
     * createPokemonFromSpecies clamps it.
     */
    private static final class ParsedPokemonSpec {
        final String speciesKey;
        final int level;
        final String gender;

        private ParsedPokemonSpec(String speciesKey, int level, String gender) {
            this.speciesKey = speciesKey;
            this.level = level;
            this.gender = gender;
        }

        /**
         * The first whitespace token is the species; later tokens are read as key=value pairs.
         * Unknown keys, malformed pairs and non-numeric levels are ignored, leaving level 5 and
         * gender "random". Example: "cobblemon:pikachu lvl=12 gender=f" gives ("pikachu", 12,
         * "f").
         */
        static ParsedPokemonSpec parse(String raw) {
            String s = raw == null ? "" : raw.trim();
            if (s.isEmpty()) return null;

            String[] parts = s.split("\\s+");
            if (parts.length == 0) return null;

            String first = parts[0].trim();
            String speciesKey = normalizeSpeciesKey(first);

            int level = 5;
            String gender = "random";
            for (int i = 1; i < parts.length; i++) {
                String t = parts[i];
                int eq = t.indexOf('=');
                if (eq > 0 && eq < t.length() - 1) {
                    String k = t.substring(0, eq).trim().toLowerCase(Locale.ROOT);
                    String v = t.substring(eq + 1).trim();
                    if (k.equals("lvl") || k.equals("level") || k.equals("lv")) {
                        try { level = Integer.parseInt(v); } catch (Exception ignored) {}
                    } else if (k.equals("gender") || k.equals("sex")) {
                        gender = v;
                    }
                }
            }

            return new ParsedPokemonSpec(speciesKey, level, gender);
        }

        /**
         * Strips the prefixes in the order shown, then drops anything up to a remaining colon and
         * lowercases the rest. Example: "Cobblemon:Pikachu" matches no prefix, since the check is
         * case-sensitive, but the colon rule still yields "pikachu". A leading "cobblemon" with no
         * colon is cut off only if text follows it.
         */
        private static String normalizeSpeciesKey(String token) {
            String t = token == null ? "" : token.trim();
            if (t.isEmpty()) return "";
            if (t.startsWith("pokemon:")) {
                t = t.substring("pokemon:".length());
            }
            if (t.startsWith("poke:")) {
                t = t.substring("poke:".length());
            }
            if (t.startsWith("cobblemon:")) {
                t = t.substring("cobblemon:".length());
            }
            if (t.startsWith("cobblemon") && t.indexOf(':') < 0) {
                String cut = t.substring("cobblemon".length());
                if (!cut.isEmpty()) {
                    t = cut;
                }
            }
            int colon = t.indexOf(':');
            if (colon >= 0 && colon < t.length() - 1) {
                t = t.substring(colon + 1);
            }
            return t.trim().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Splits an optional count suffix off a product key. Example: "poke_ball x10" gives
     * ("poke_ball", 10) and "poke_ballx3" gives ("poke_ball", 3). A count of 0 becomes 1, and a
     * number too large to parse leaves 1.
     */
    private record ProductRewardEntry(String key, int count) {
        static ProductRewardEntry parse(String raw) {
            String s = raw == null ? "" : raw.trim();
            if (s.isEmpty()) {
                return null;
            }

            int count = 1;
            Matcher m = Pattern.compile("^(.+?)(?:\\s+[xX]\\s*(\\d+)|\\s*[xX](\\d+))?$").matcher(s);
            if (m.matches()) {
                String key = m.group(1) == null ? "" : m.group(1).trim();
                String c = m.group(2) != null ? m.group(2) : m.group(3);
                if (c != null && !c.isEmpty()) {
                    try {
                        count = Math.max(1, Integer.parseInt(c));
                    } catch (Exception ignored) {
                    }
                }
                return new ProductRewardEntry(key, count);
            }
            return new ProductRewardEntry(s, count);
        }
    }

    private record GiveCommandRewardEntry(String itemSpec, int count) {
        static GiveCommandRewardEntry parse(String raw, int outerCount) {
            String s = raw == null ? "" : raw.trim();
            if (s.isEmpty()) {
                return null;
            }

            var command = ParsedGiveCommand.parse(s);
            if (command != null) {
                return new GiveCommandRewardEntry(command.itemSpec(), safeMultiply(command.count(), outerCount));
            }

            if (s.indexOf('[') >= 0) {
                String base = extractBaseItemId(s);
                class_2960 id = resolveItemIdentifier(base);
                if (id != null && class_7923.field_41178.method_10250(id)
                        && class_7923.field_41178.method_10223(id) != class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", "air"))) {
                    return new GiveCommandRewardEntry(s, Math.max(1, outerCount));
                }
            }
            return null;
        }
    }

    /**
     * Accepts "give" or "minecraft:give", with or without a leading slash, and at least a target
     * and an item token. The target token is ignored, since handle gives to the buyer. The item
     * must resolve to a registered non-air item. An optional fourth token sets the count, at least
     * 1, and a non-numeric value leaves 1.
     */
    private record ParsedGiveCommand(String itemSpec, int count) {
        static ParsedGiveCommand parse(String raw) {
            String cmd = raw == null ? "" : raw.trim();
            if (cmd.startsWith("/")) {
                cmd = cmd.substring(1).trim();
            }
            if (cmd.isEmpty()) {
                return null;
            }

            List<String> tokens = splitCommandTokens(cmd);
            if (tokens.size() < 3) {
                return null;
            }

            String root = tokens.get(0).toLowerCase(Locale.ROOT);
            if (!root.equals("give") && !root.equals("minecraft:give")) {
                return null;
            }

            String itemSpec = tokens.get(2) == null ? "" : tokens.get(2).trim();
            if (itemSpec.isEmpty()) {
                return null;
            }

            String base = extractBaseItemId(itemSpec);
            class_2960 id = resolveItemIdentifier(base);
            if (id == null || !class_7923.field_41178.method_10250(id)
                    || class_7923.field_41178.method_10223(id) == class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", "air"))) {
                return null;
            }

            int count = 1;
            if (tokens.size() >= 4) {
                try {
                    count = Math.max(1, Integer.parseInt(tokens.get(3)));
                } catch (Exception ignored) {
                }
            }
            return new ParsedGiveCommand(itemSpec, count);
        }
    }
}
