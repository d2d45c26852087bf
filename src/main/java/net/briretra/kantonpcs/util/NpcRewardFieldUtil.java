package net.briretra.kantonpcs.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.briretra.kantonpcs.KantoNpcs;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * The reward field of the dialog, mart, trader and move tutor NPCs, as typed in their item
 * editors. The rules are the battle NPC's:
 * <ul>
 *   <li>blank text is no reward;</li>
 *   <li>text containing '[' is an item spec with components, handed whole to a give command and
 *   never split at commas;</li>
 *   <li>otherwise a comma list whose every entry must resolve: an item id ("minecraft:diamond",
 *   or a bare path such as "diamond" in any namespace), optionally followed by a count as in the
 *   mart ("poke_ball x5"), or a Pokémon spec (PokemonRewardUtil), which the dialog packets
 *   deliver.</li>
 * </ul>
 */
public final class NpcRewardFieldUtil {
    // Same count suffix as the mart products: "key xN", "key x N" or "keyxN".
    private static final Pattern COUNT_SUFFIX = Pattern.compile("^(.+?)(?:\\s+[xX]\\s*(\\d+)|\\s*[xX](\\d+))?$");

    private NpcRewardFieldUtil() {}

    /**
     * Used by the item editors to enable Save. split drops trailing empty strings, so "stone,"
     * passes but "stone,,dirt" and ",stone" fail, as in the battle NPC editor.
     */
    public static boolean isValidRewardField(String raw) {
        if (raw == null) return true;
        String v = raw.trim();
        if (v.isEmpty()) return true;
        if (v.indexOf('[') >= 0) return true;
        for (String part : v.split(",")) {
            String t = part == null ? "" : part.trim();
            if (t.isEmpty()) return false;
            if (resolveItemId(withoutCount(t)) == null && !PokemonRewardUtil.isPokemonSpec(t)) return false;
        }
        return true;
    }

    /**
     * The id of the first entry that is an item, as "namespace:path", or "" when there is none.
     * For text with '[' that is the item before the components.
     */
    public static String firstResolvedItemId(String raw) {
        String v = raw == null ? "" : raw.trim();
        if (v.isEmpty()) return "";
        if (v.indexOf('[') >= 0) {
            class_2960 id = resolveItemId(baseItemId(v));
            return id == null ? "" : id.toString();
        }
        for (String part : v.split(",")) {
            String t = part == null ? "" : part.trim();
            if (t.isEmpty()) continue;
            class_2960 id = resolveItemId(withoutCount(t));
            if (id != null) return id.toString();
        }
        return "";
    }

    /**
     * Gives the reward to the player: a give command for text with '[', otherwise each item entry
     * (with its count; what does not fit in the inventory is dropped at the player). Entries that
     * are no item are skipped: every caller passes includePokemon false, as the dialog packets give
     * the Pokémon specs. Returns true when anything was given.
     */
    public static boolean deliverRewardField(class_3222 player, String raw, boolean includePokemon) {
        String v = raw == null ? "" : raw.trim();
        if (v.isEmpty()) return false;

        if (v.indexOf('[') >= 0) {
            MinecraftServer server = player.method_5682();
            String cmd = "give " + player.method_7334().getName() + " " + v;
            try {
                server.method_3734().method_44252(server.method_3739().method_9217().method_9206(4), cmd);
                return true;
            } catch (Exception e) {
                KantoNpcs.LOGGER.warn("Failed to run NPC reward command for {}: {}", player.method_7334().getName(), e.getMessage());
                return false;
            }
        }

        boolean delivered = false;
        for (String part : v.split(",")) {
            String t = part == null ? "" : part.trim();
            if (t.isEmpty()) continue;
            class_2960 id = resolveItemId(withoutCount(t));
            if (id == null) continue;
            giveItem(player, class_7923.field_41178.method_10223(id), countOf(t));
            delivered = true;
        }
        return delivered;
    }

    /** Inserts in stacks of at most the item's max count; any leftover is dropped. */
    private static void giveItem(class_3222 player, class_1792 item, int count) {
        int remaining = count;
        while (remaining > 0) {
            class_1799 stack = new class_1799(item);
            int take = Math.min(Math.max(1, stack.method_7914()), remaining);
            stack.method_7939(take);
            remaining -= take;
            boolean inserted = player.method_31548().method_7394(stack);
            if (!inserted || !stack.method_7960()) {
                player.method_7329(stack, false, true);
            }
        }
    }

    /**
     * An id with a colon must parse and be registered. A bare path matches the first registered
     * item with that path, in any namespace. Air is never a reward.
     */
    private static class_2960 resolveItemId(String s) {
        String v = s == null ? "" : s.trim();
        if (v.isEmpty()) return null;
        class_2960 found = null;
        if (v.indexOf(':') >= 0) {
            class_2960 id = class_2960.method_12829(v);
            if (id != null && class_7923.field_41178.method_10250(id)) found = id;
        } else {
            for (class_2960 id : class_7923.field_41178.method_10235()) {
                if (id.method_12832().equals(v)) {
                    found = id;
                    break;
                }
            }
        }
        if (found == null || class_7923.field_41178.method_10223(found) == class_1802.field_8162) return null;
        return found;
    }

    /** "minecraft:diamond_sword[damage=5] 2" gives "minecraft:diamond_sword". */
    private static String baseItemId(String raw) {
        String s = raw.trim();
        int bracket = s.indexOf('[');
        if (bracket >= 0) s = s.substring(0, bracket).trim();
        int space = s.indexOf(' ');
        if (space >= 0) s = s.substring(0, space).trim();
        return s;
    }

    private static String withoutCount(String entry) {
        Matcher m = COUNT_SUFFIX.matcher(entry);
        return m.matches() ? m.group(1).trim() : entry;
    }

    /** The entry's count, 1 without a suffix. "poke_ball x10" gives 10. */
    private static int countOf(String entry) {
        Matcher m = COUNT_SUFFIX.matcher(entry);
        if (!m.matches()) return 1;
        String c = m.group(2) != null ? m.group(2) : m.group(3);
        if (c == null) return 1;
        try {
            return Math.max(1, Integer.parseInt(c));
        } catch (Exception ignored) {
            return 1;
        }
    }
}
