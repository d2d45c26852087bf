/*
 * Turns server packets into client-side shop screens and money updates. register installs one
 * receiver per packet type, and each receiver does its work inside context.client().execute. Buy
 * and sell lists only fill a MartNpcScreen that is already the current field_1755, so the dialog
 * or vending packet has to arrive first. The edit packets always build a new screen. The private
 * helpers parse loose text into class_2960 values: plain ids, give-command strings, cost strings
 * and species keys.
 */
package net.briretra.kantonpcs.network.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.briretra.kantonpcs.network.packet.custom.OpenMartBuyScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenMartNpcDialogScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenMartNpcEditScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenMartNpcEditSellScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenMartSellScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenVendingMachineShopScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncPlayerMoneyS2CPacket;
import net.briretra.kantonpcs.screen.custom.martnpc.MartNpcEditBuyScreen;
import net.briretra.kantonpcs.screen.custom.martnpc.MartNpcEditScreen;
import net.briretra.kantonpcs.screen.custom.martnpc.MartNpcEditSellScreen;
import net.briretra.kantonpcs.screen.custom.martnpc.MartNpcScreen;
import net.briretra.kantonpcs.util.PlayerMoneyManager;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * All members are static, and the only public entry point is register.
 */
@Environment(EnvType.CLIENT)
public final class KMartClientPackets {

    /**
     * The private constructor blocks instantiation, because the class only groups static receivers
     * and parsers.
     */
    private KMartClientPackets() {}

    public static void register() {
        // Builds a fresh MartNpcScreen for the packet's NPC UUID and hands it to method_1507, so
        // no state from an earlier screen instance carries over.
        ClientPlayNetworking.registerGlobalReceiver(OpenMartNpcDialogScreenS2CPacket.ID, (pkt, context) -> {
            context.client().execute(() ->
                    class_310.method_1551().method_1507(new MartNpcScreen(pkt.npcUuid()))
            );
        });

        // Does the same as the dialog handler, except that it passes true as the second
        // MartNpcScreen constructor argument.
        ClientPlayNetworking.registerGlobalReceiver(OpenVendingMachineShopScreenS2CPacket.ID, (pkt, context) -> {
            context.client().execute(() ->
                    class_310.method_1551().method_1507(new MartNpcScreen(pkt.npcUuid(), true))
            );
        });

        // A buy list that arrives while field_1755 is not a MartNpcScreen is dropped without
        // effect.
        ClientPlayNetworking.registerGlobalReceiver(OpenMartBuyScreenS2CPacket.ID, (pkt, context) -> {
            context.client().execute(() -> {
                class_310 mc = class_310.method_1551();
                class_437 currentScreen = mc.field_1755;
                if (currentScreen instanceof MartNpcScreen scr) {
                    List<MartNpcScreen.BuyEntry> entries = new ArrayList<>();
                    // Five parallel lists are cut to the shortest one. For example, with sizes 4,
                    // 4, 3, 4, 4 the count n is 3, and the fourth item id and price are never
                    // read.
                    int n = Math.min(Math.min(Math.min(pkt.itemIds().size(), pkt.prices().size()),
                            pkt.descs().size()), Math.min(pkt.costItemIds().size(), pkt.costCounts().size()));
                    for (int i = 0; i < n; i++) {
                        String raw = pkt.itemIds().get(i);
                        // The raw text may be a plain id, a comma list or a give command, and
                        // resolveFirstIdentifier reduces it to a single identifier or null.
                        class_2960 id = resolveFirstIdentifier(raw);
                        class_1799 icon;
                        // A real item icon is used only when the id is registered and its lookup
                        // differs from class_1802.field_8162. Every other value, including null,
                        // takes the species path.
                        if (id != null && class_7923.field_41178.method_10250(id)
                                && class_7923.field_41178.method_10223(id) != class_1802.field_8162) {
                            icon = new class_1799(class_7923.field_41178.method_10223(id));
                        } else {
                            // Entries that are not items are treated as species and shown with a ball icon
                            class_1792 fallback = class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", "poke_ball"));
                            // If the ball item id is not registered, its lookup equals
                            // class_1802.field_8162, and class_1802.field_8448 is used instead.
                            icon = (fallback != class_1802.field_8162) ? new class_1799(fallback) : new class_1799(class_1802.field_8448);
                            // The normalized species key is stored in a compound tag under
                            // "kantonpcs_species" and attached through field_49628, so the icon
                            // stack carries the species with it.
                            class_2487 tag = new class_2487();
                            tag.method_10582("kantonpcs_species", normalizeSpeciesKey(raw));
                            icon.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
                            // Underscores become spaces and only the first letter is uppercased.
                            // For example, "poke:foo_bar" normalizes to "foo_bar", which is shown
                            // as "Foo bar". An empty key gets a fixed default name instead.
                            String p = normalizeSpeciesKey(raw).replace('_', ' ');
                            String displayName = p.isEmpty() ? "Pok\u00e9mon" : Character.toUpperCase(p.charAt(0)) + p.substring(1);
                            icon.method_57379(class_9334.field_49631, class_2561.method_43470(displayName));
                        }

                        // The cost id may resolve to null. The raw cost text and raw item text are
                        // still passed on unchanged, so the entry keeps the original strings.
                        String rawCost = pkt.costItemIds().get(i);
                        int cc = pkt.costCounts().get(i);
                        class_2960 costId = resolveFirstCostIdentifier(rawCost);

                        // The loop index i is stored in the entry, which links it back to its
                        // position in the packet lists.
                        entries.add(new MartNpcScreen.BuyEntry(icon, pkt.prices().get(i), pkt.descs().get(i), i, costId, cc, rawCost, raw));
                    }
                    scr.setBuyEntries(entries);
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(OpenMartSellScreenS2CPacket.ID, (pkt, context) -> {
            context.client().execute(() -> {
                class_310 mc = class_310.method_1551();
                class_437 currentScreen = mc.field_1755;
                if (currentScreen instanceof MartNpcScreen scr) {
                    List<MartNpcScreen.SellEntry> entries = new ArrayList<>();
                    // The entry count is the shortest of the item, price and slot lists.
                    int n = Math.min(pkt.itemIds().size(), Math.min(pkt.prices().size(), pkt.slots().size()));
                    for (int i = 0; i < n; i++) {
                        // These item ids are already identifiers and are looked up directly, with
                        // none of the string parsing the buy path uses.
                        class_1792 item = class_7923.field_41178.method_10223(pkt.itemIds().get(i));
                        entries.add(new MartNpcScreen.SellEntry(
                                new class_1799(item), pkt.prices().get(i), pkt.slots().get(i), pkt.descs().get(i)));
                    }
                    scr.setSellEntries(entries);
                }
            });
        });

        // The edit-buy screen is built whatever screen is current, using the same five-way
        // shortest-list count as the buy handler.
        ClientPlayNetworking.registerGlobalReceiver(OpenMartNpcEditScreenS2CPacket.ID, (pkt, context) -> {
            context.client().execute(() -> {
                class_310 mc = class_310.method_1551();
                List<MartNpcEditScreen.EditEntry> items = new ArrayList<>();
                int n = Math.min(
                        Math.min(Math.min(pkt.itemIds().size(), pkt.prices().size()), pkt.descs().size()),
                        Math.min(pkt.costItemIds().size(), pkt.costCounts().size())
                );
                for (int i = 0; i < n; i++) {
                    String costId = pkt.costItemIds().get(i);
                    int costCount = pkt.costCounts().get(i);
                    // An empty or null cost id shows the numeric price. Otherwise the cost text is
                    // shown, for example "minecraft:emerald" with count 3 becomes
                    // "minecraft:emerald x3".
                    String priceText = (costId == null || costId.isEmpty())
                            ? String.valueOf(pkt.prices().get(i))
                            : normalizeCostDisplay(costId, costCount);

                    items.add(new MartNpcEditScreen.EditEntry(
                            pkt.itemIds().get(i),
                            priceText,
                            pkt.descs().get(i)
                    ));
                }
                mc.method_1507(new MartNpcEditBuyScreen(pkt.npcUuid(), items));
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(OpenMartNpcEditSellScreenS2CPacket.ID, (pkt, context) -> {
            context.client().execute(() -> {
                class_310 mc = class_310.method_1551();
                List<MartNpcEditScreen.EditEntry> items = new ArrayList<>();
                // Only three lists are read here, and each item identifier is turned into text
                // with toString for the edit entry.
                int n = Math.min(Math.min(pkt.itemIds().size(), pkt.prices().size()), pkt.descs().size());
                for (int i = 0; i < n; i++) {
                    items.add(new MartNpcEditScreen.EditEntry(
                            pkt.itemIds().get(i).toString(),
                            String.valueOf(pkt.prices().get(i)),
                            pkt.descs().get(i)
                    ));
                }
                mc.method_1507(new MartNpcEditSellScreen(pkt.npcUuid(), items));
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncPlayerMoneyS2CPacket.ID, (pkt, context) -> {
            context.client().execute(() -> {
                class_310 mc = class_310.method_1551();
                // Money is stored only when field_1724 is non-null. A sync that arrives while it
                // is null is discarded, not queued.
                if (mc.field_1724 != null) {
                    PlayerMoneyManager.setMoney(mc.field_1724, pkt.money());
                }
            });
        });
    }

    /**
     * Keeps the first cost in a list. For example, "minecraft:diamond x2, emerald" is cut at the
     * comma to "minecraft:diamond x2". The trailing " x2" is then dropped because lastIndexOf("
     * x") is 17, which gives "minecraft:diamond".
     */
    private static class_2960 resolveFirstCostIdentifier(String raw) {
        if (raw == null) return null;
        String s = raw.trim();
        if (s.isEmpty()) return null;

        int comma = s.indexOf(',');
        if (comma >= 0) s = s.substring(0, comma).trim();

        int pipe = s.indexOf('|');
        if (pipe >= 0) s = s.substring(0, pipe).trim();

        int x = s.toLowerCase(java.util.Locale.ROOT).lastIndexOf(" x");
        // The test x > 0 means a string that starts with " x" keeps its text, because it has
        // nothing before the marker.
        if (x > 0) s = s.substring(0, x).trim();

        // If method_60654 throws, text without a colon is retried under the "minecraft" namespace.
        // Text that contains a colon gives null.
        try {
            return class_2960.method_60654(s);
        } catch (Exception ignored) {
            try {
                if (s.indexOf(':') >= 0) return null;
                return class_2960.method_60655("minecraft", s);
            } catch (Exception ignored2) {
                return null;
            }
        }
    }

    /**
     * Lists containing ',' or '|' are returned unchanged. So is text that already ends in a count,
     * such as "gold x 2" or "goldx2", which prevents a second suffix.
     */
    private static String normalizeCostDisplay(String raw, int costCount) {
        String s = raw == null ? "" : raw.trim();
        if (s.isEmpty()) return "";
        if (s.indexOf(',') >= 0 || s.indexOf('|') >= 0) return s;
        if (s.toLowerCase(java.util.Locale.ROOT).matches(".*\\sx\\s*\\d+$")
                || s.toLowerCase(java.util.Locale.ROOT).matches(".*x\\d+$")) {
            return s;
        }
        // A count of 1 or less adds nothing, while 4 turns "emerald" into "emerald x4".
        return s + (costCount <= 1 ? "" : (" x" + costCount));
    }

    private static class_2960 resolveFirstIdentifier(String raw) {
        if (raw == null) return null;
        String s = raw.trim();
        if (s.isEmpty()) return null;

        // For example, "/give @s minecraft:apple[foo=1] 5" becomes "minecraft:apple". Text that is
        // not a valid give command, or that names an unregistered item, goes through unchanged.
        ParsedGiveDisplayCommand command = ParsedGiveDisplayCommand.parse(s);
        if (command != null) {
            s = command.itemIdText();
        }

        int comma = s.indexOf(',');
        if (comma >= 0) {
            s = s.substring(0, comma).trim();
        }

        // The base id is taken after the comma cut, so any component brackets or trailing words
        // are removed before parsing.
        s = extractBaseItemId(s);
        if (s.isEmpty()) return null;

        try {
            return class_2960.method_60654(s);
        } catch (Exception ignored) {
            try {
                // Minecraft identifiers must not include ':' in the path.
                if (s.indexOf(':') >= 0) return null;
                return class_2960.method_60655("minecraft", s);
            } catch (Exception ignored2) {
                return null;
            }
        }
    }

    /**
     * Cuts at the first '[' and then at the first space. For example, "minecraft:stick[a=b] 3"
     * gives "minecraft:stick", and null or blank input gives "".
     */
    private static String extractBaseItemId(String raw) {
        String s = raw == null ? "" : raw.trim();
        if (s.isEmpty()) return "";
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
            // A backslash and the character after it are both kept verbatim, so an escaped quote
            // neither opens nor closes a quote.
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
            // Inside a quote, brackets are not counted and whitespace does not split, until the
            // same quote character that opened it appears again.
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
            // Closers without a matching opener are ignored because each counter is decremented
            // only while above zero, so stray ']' characters cannot push a depth negative.
            if (ch == '[') {
                square++;
            } else if (ch == ']' && square > 0) {
                square--;
            } else if (ch == '{') {
                curly++;
            } else if (ch == '}' && curly > 0) {
                curly--;
            } else if (ch == '(') {
                paren++;
            } else if (ch == ')' && paren > 0) {
                paren--;
            }
            if (Character.isWhitespace(ch) && square == 0 && curly == 0 && paren == 0) {
                if (cur.length() > 0) {
                    out.add(cur.toString());
                    cur.setLength(0);
                }
                continue;
            }
            cur.append(ch);
        }
        // The last token has no trailing whitespace to end it, so it is added here.
        if (cur.length() > 0) out.add(cur.toString());
        return out;
    }

    /**
     * The parser requires at least three tokens: the command root, a target and the item. The root
     * must be give or minecraft:give, and a leading slash is removed first. It returns null unless
     * method_12829 yields an id that is registered and whose lookup differs from
     * class_1802.field_8162. The count comes from the fourth token, is raised to at least 1, and
     * stays 1 if that token is not a number.
     */
    @Environment(EnvType.CLIENT)
    private record ParsedGiveDisplayCommand(String itemIdText, int count) {
        static ParsedGiveDisplayCommand parse(String raw) {
            String cmd = raw == null ? "" : raw.trim();
            if (cmd.startsWith("/")) cmd = cmd.substring(1).trim();
            if (cmd.isEmpty()) return null;
            List<String> tokens = splitCommandTokens(cmd);
            if (tokens.size() < 3) return null;
            String root = tokens.get(0).toLowerCase(java.util.Locale.ROOT);
            if (!(root.equals("give") || root.equals("minecraft:give"))) return null;
            String itemSpec = tokens.get(2) == null ? "" : tokens.get(2).trim();
            if (itemSpec.isEmpty()) return null;
            String base = extractBaseItemId(itemSpec);
            class_2960 id = class_2960.method_12829(base);
            if (id == null || !class_7923.field_41178.method_10250(id) || class_7923.field_41178.method_10223(id) == class_1802.field_8162) return null;
            int count = 1;
            if (tokens.size() >= 4) {
                try {
                    count = Math.max(1, Integer.parseInt(tokens.get(3)));
                } catch (Exception ignored) {
                }
            }
            return new ParsedGiveDisplayCommand(base, count);
        }
    }

    /**
     * Uses only the first word and removes the known prefixes in order. For example, "poke:foo_bar
     * extra" becomes "foo_bar", and "cobblemonfoo" becomes "foo". A bare "cobblemon" is kept
     * because removing the prefix would leave nothing.
     */
    private static String normalizeSpeciesKey(String raw) {
        String s = raw == null ? "" : raw.trim();
        if (s.isEmpty()) return "";
        int sp = s.indexOf(' ');
        String first = sp >= 0 ? s.substring(0, sp) : s;
        String t = first;
        if (t.startsWith("pokemon:")) t = t.substring("pokemon:".length());
        if (t.startsWith("poke:")) t = t.substring("poke:".length());
        if (t.startsWith("cobblemon:")) t = t.substring("cobblemon:".length());
        if (t.startsWith("cobblemon") && t.indexOf(':') < 0) {
            String cut = t.substring("cobblemon".length());
            if (!cut.isEmpty()) t = cut;
        }
        // Any remaining namespace is dropped at the first colon, unless that colon is the last
        // character. So "x:y" becomes "y", but "x:" stays "x:".
        int colon = t.indexOf(':');
        if (colon >= 0 && colon < t.length() - 1) {
            t = t.substring(colon + 1);
        }
        return t.trim().toLowerCase(java.util.Locale.ROOT);
    }
}
