/*
 * Edits an NPC's buy list as a scrollable list of rows, each holding an item id, a price text and
 * a description. Init seeds the draft from the entries passed in once, refills the list from
 * EditDrafts while skipping blank entries, and pads the list to five rows. The SELL toggle stores
 * the current rows in the draft and asks the server for the sell editor. SAVE stores the draft and
 * sends UpdateMartNpcItemsC2SPacket, and CANCEL closes the screen. A price text is either a
 * whole-number amount of money or a comma-separated list of cost items. ParsedCost and
 * ParsedCostItem parse it, and resolveItemId matches each item against the registry ids.
 */
package net.briretra.kantonpcs.screen.custom.martnpc;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.briretra.kantonpcs.network.packet.custom.RequestOpenMartNpcEditSellScreenC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.UpdateMartNpcItemsC2SPacket;
import net.briretra.kantonpcs.screen.ui.MartItemEditEntry;
import net.briretra.kantonpcs.screen.ui.MartItemListWidget;
import net.briretra.kantonpcs.screen.ui.TexturedButtonWidget;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public class MartNpcEditBuyScreen extends class_437 {

    private static final class_2960 BACKGROUND_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/pokemons_npc_screen.png");
    private static final int BASE_WIDTH = 360; // match background width
    private static final int BASE_HEIGHT = 225; // match background height

    // ITEM EDITOR layout constants
    private static final int HEADER_OFFSET_Y = 14; // headers row
    private static final int FIRST_ROW_OFFSET_Y = 40; // first item row
    private static final int BUTTONS_Y_OFFSET = -18; // vertical offset of the CANCEL/SAVE/ADD row
    private static final int BUTTONS_ROW_OFFSET_X = 0; // adjust this to move the whole row left/right
    private static final int BUTTONS_SPACING = 26; // horizontal spacing between the three buttons
    private static final int COLUMNS_X_OFFSET = -4; // shift headers and row columns left (negative moves left)

    private final UUID npcUuid;
    /**
     * Only used on the first init; it is cleared there, and the draft becomes the source of rows.
     */
    private final List<MartNpcEditScreen.EditEntry> initial;
    /**
     * Stays null until init runs, which is why snapshot() and rendering check it.
     */
    private MartItemListWidget list;
    private TexturedButtonWidget toggleBtn;

    public MartNpcEditBuyScreen(UUID npcUuid, List<MartNpcEditScreen.EditEntry> initial) {
        super(class_2561.method_43471("screen.kantonpcs.shop.edit_title"));
        this.npcUuid = npcUuid;
        this.initial = new ArrayList<>(initial == null ? List.of() : initial);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.method_37067();

        int startX = (this.field_22789 - BASE_WIDTH) / 2;
        int startY = (this.field_22790 - BASE_HEIGHT) / 2;

        // increase scrollable list size: list area should clear the footer buttons
        int buttonsY = startY + BASE_HEIGHT - 28 + BUTTONS_Y_OFFSET;
        int listTop = startY + FIRST_ROW_OFFSET_Y - 2;
        int listBottom = buttonsY - 10; // leave some padding above footer buttons
        // Worked example with a window height of 265: startY = 20, buttonsY = 20 + 225 - 28 - 18 =
        // 199, listTop = 58, listBottom = 189, giving a height of 131. The list height is never
        // less than 40.
        int height = Math.max(40, listBottom - listTop);

        this.list = new MartItemListWidget(class_310.method_1551(), BASE_WIDTH, height, listTop, listBottom);
        this.list.method_46421(startX);
        this.method_25429(this.list);

        // If we have fresh initial entries from the edit screen, store them as the draft
        if (!initial.isEmpty()) {
            EditDrafts.setBuy(npcUuid, EditDrafts.fromEditEntries(initial));
            // Clearing means a later init keeps the draft as edited instead of resetting it to
            // these entries.
            initial.clear();
        }

        // populate
        MartItemEditEntry.COLUMNS_X_OFFSET = COLUMNS_X_OFFSET;
        List<EditDrafts.Entry> buyDraft = EditDrafts.getBuy(npcUuid);
        if (buyDraft.isEmpty()) {
            // no seed data: ensure minimum rows visible
            this.list.ensureMinRows(5);
        } else {
            // treat empty draft entries as blank rows; skip adding them
            for (EditDrafts.Entry e : buyDraft) {
                if (e == null) continue;
                boolean hasId = e.itemId != null && !e.itemId.trim().isEmpty();
                // A price of "0", or "0" with spaces around it, counts as no price, so an entry
                // with only that price is skipped.
                boolean hasPrice = e.priceText != null && !e.priceText.trim().isEmpty() && !"0".equals(e.priceText.trim());
                boolean hasDesc = e.desc != null && !e.desc.trim().isEmpty();
                if (!hasId && !hasPrice && !hasDesc) continue; // skip fully empty
                this.list.addEntry(e.itemId == null ? "" : e.itemId, e.priceText == null ? "0" : e.priceText, e.desc == null ? "" : e.desc);
            }
            this.list.ensureMinRows(5);
        }

        // TOGGLE (top of item editor)
        int toggleW = 60; int toggleH = 16;
        // Puts the toggle at startX + 360 - 60 - 160 = startX + 140.
        int toggleX = startX + BASE_WIDTH - toggleW - 160 ; // leave margin from right
        int toggleY = startY + 6; // leave margin from top
        this.toggleBtn = new TexturedButtonWidget(toggleX, toggleY, toggleW, toggleH,
                class_2561.method_43470("SELL"), b -> {
                    // persist current edits into draft, then request the sell editor
                    EditDrafts.setBuy(npcUuid, toDraftList(snapshot()));
                    // The buy rows are stored first, so leaving for the sell editor keeps these
                    // edits.
                    ClientPlayNetworking.send(new RequestOpenMartNpcEditSellScreenC2SPacket(npcUuid));
                });
        this.method_37063(this.toggleBtn);

        // buttons row (ADD on left, SAVE/CANCEL on the right side)
        int addW = 88; int saveW = 80; int cancelW = 96; int totalW = addW + saveW + cancelW + (BUTTONS_SPACING * 2);
        int baseX = (startX + 22) + BUTTONS_ROW_OFFSET_X; // start after left border + offset
        int xAdd = baseX;
        // Worked example: ADD starts at startX + 22, SAVE at startX + 136 and CANCEL at startX +
        // 242. CANCEL ends at startX + 338, which is 22 px inside the right edge.
        int xSave = xAdd + addW + BUTTONS_SPACING;
        int xCancel = xSave + saveW + BUTTONS_SPACING; // ends at right side (border at startX + BASE_WIDTH - 22)

        // ADD on the left
        this.method_37063(new TexturedButtonWidget(xAdd, buttonsY, addW, 20,
                class_2561.method_43471("screen.kantonpcs.shop.add_item"), b -> {
                    list.addEntry("", "0", "");
                    try { list.method_25307(Double.MAX_VALUE); } catch (Throwable ignored) {}
                }));

        // SAVE then CANCEL on the right
        this.method_37063(new TexturedButtonWidget(xSave, buttonsY, saveW, 20,
                class_2561.method_43471("screen.kantonpcs.shop.save"), b -> {
                    // snapshot then persist into drafts and send (to BUY)
                    EditDrafts.setBuy(npcUuid, toDraftList(snapshot()));
                    // These five lists stay the same length, with one element per saved row, so
                    // the same index lines up across all of them.
                    List<String> ids = new ArrayList<>();
                    List<Integer> prices = new ArrayList<>();
                    List<String> descs = new ArrayList<>();
                    List<String> costItemIds = new ArrayList<>();
                    List<Integer> costCounts = new ArrayList<>();
                    for (MartItemEditEntry entry : list.method_25396()) {
                        String id = entry.getItemId();
                        if (id == null) id = "";
                        id = id.trim();
                        // A row with no item id is not sent, even when it has a price or
                        // description. snapshot() still keeps such a row in the draft.
                        if (id.isEmpty()) continue;
                        ids.add(id);
                        ParsedCost pc = ParsedCost.parse(entry.getPriceText());
                        // A money price sends the amount with an empty cost item and a count of 0.
                        // A cost-item price sends price 0 with the normalised text and the first
                        // item's count. For example, "diamond x3, emerald" becomes
                        // "minecraft:diamond x3, minecraft:emerald" with count 3.
                        if (pc.isMoney) {
                            prices.add(Math.max(0, pc.money));
                            costItemIds.add("");
                            costCounts.add(0);
                        } else {
                            costItemIds.add(pc.costText == null ? "" : pc.costText);
                            costCounts.add(Math.max(1, pc.firstItemCount));
                            prices.add(0);
                        }
                        descs.add(entry.getDescription());
                    }
                    ClientPlayNetworking.send(new UpdateMartNpcItemsC2SPacket(npcUuid, ids, prices, descs, costItemIds, costCounts));
                }));

        this.method_37063(new TexturedButtonWidget(xCancel, buttonsY, cancelW, 20,
                class_2561.method_43471("screen.kantonpcs.shop.cancel"), b -> class_310.method_1551().method_1507(null)));
    }

    private static List<EditDrafts.Entry> toDraftList(List<MartNpcEditScreen.EditEntry> in) {
        return EditDrafts.fromEditEntries(in);
    }

    /**
     * Collects every row that has an id, a price or a description, keeping the raw price text. A
     * price counts only if it is non-zero money or a non-empty cost list. For example, "-5" parses
     * as money 0, so a row with only that price is dropped.
     */
    private List<MartNpcEditScreen.EditEntry> snapshot() {
        List<MartNpcEditScreen.EditEntry> out = new ArrayList<>();
        if (list != null) for (MartItemEditEntry e : list.method_25396()) {
            String id = e.getItemId();
            String priceText = e.getPriceText();
            String desc = e.getDescription();
            // preserve cost-items as well
            var cost = ParsedCost.parse(priceText);
            boolean hasPrice = cost.isMoney ? (cost.money != 0) : (cost.costText != null && !cost.costText.trim().isEmpty());
            if ((id == null || id.trim().isEmpty()) && !hasPrice && (desc == null || desc.trim().isEmpty())) continue;
            // A null price becomes "" here, while EditDrafts.toEditEntries turns a null price into
            // "0". Both later read as zero money.
            out.add(new MartNpcEditScreen.EditEntry(id == null ? "" : id, priceText == null ? "" : priceText, desc == null ? "" : desc));
        }
        return out;
    }

    @Environment(EnvType.CLIENT)
    private static final class ParsedCost {
        final boolean isMoney;
        final int money;
        final String costText;
        final int firstItemCount;

        private ParsedCost(boolean isMoney, int money, String costText, int firstItemCount) {
            this.isMoney = isMoney;
            this.money = money;
            this.costText = costText;
            this.firstItemCount = firstItemCount;
        }

        static ParsedCost parse(String raw) {
            String s = raw == null ? "" : raw.trim();
            if (s.isEmpty()) return new ParsedCost(true, 0, "", 0);
            try {
                int v = Integer.parseInt(s);
                // A negative number gives 0. A number too large for an int fails to parse and
                // falls through to the cost-item path.
                return new ParsedCost(true, Math.max(0, v), "", 0);
            } catch (Exception ignored) {}
            // Treat as cost-items: normalize each to "id xN"
            List<String> out = new ArrayList<>();
            int firstCount = 1;
            // Blank parts between commas are skipped. If no item survives, the cost text is "" and
            // the count stays 1.
            String[] parts = s.split(",");
            for (String part : parts) {
                ParsedCostItem item = ParsedCostItem.parse(part);
                if (item == null || item.itemIdText.isEmpty()) continue;
                class_2960 costId = resolveItemId(item.itemIdText);
                String idText = costId == null ? item.itemIdText : costId.toString();
                int count = Math.max(1, item.count);
                if (out.isEmpty()) firstCount = count;
                // A count of 1 is written without a suffix; for example, "stone x2, dirt" becomes
                // "minecraft:stone x2, minecraft:dirt".
                out.add(idText + (count == 1 ? "" : " x" + count));
            }
            return new ParsedCost(false, 0, String.join(", ", out), firstCount);
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class ParsedCostItem {
        final String itemIdText;
        final int count;

        private ParsedCostItem(String itemIdText, int count) {
            this.itemIdText = itemIdText;
            this.count = count;
        }

        static ParsedCostItem parse(String raw) {
            String s = raw == null ? "" : raw.trim();
            if (s.isEmpty()) return null;
            String idPart = s;
            int count = 1;
            // The id is followed by an optional count, written either as "x N" after whitespace or
            // as "xN" with no space before the digits. "diamond x3" and "diamondx3" both give id
            // "diamond" and count 3. "box" has no digits after the x, so the whole text is the id
            // and the count is 1.
            Matcher m = Pattern.compile("^(.+?)(?:\\s+[xX]\\s*(\\d+)|\\s*[xX](\\d+))?$").matcher(s);
            if (m.matches()) {
                idPart = m.group(1) == null ? "" : m.group(1).trim();
                // Group 2 holds the spaced form and group 3 the joined form; at most one of them
                // is set.
                String c = m.group(2) != null ? m.group(2) : m.group(3);
                if (c != null && !c.isEmpty()) {
                    // "x0" becomes count 1, and a count too large for an int leaves it at 1.
                    try { count = Math.max(1, Integer.parseInt(c)); } catch (Exception ignored) {}
                }
            }
            return new ParsedCostItem(idPart, count);
        }
    }

    /**
     * Returns an id from the registry set where possible. With a namespace, it tries an exact
     * match, then minecraft with the same path, then any cobblemon id with that path, and
     * otherwise returns the id as typed. For example, "foo:stone" gives minecraft:stone. Without a
     * namespace, it tries minecraft, then cobblemon, then makes cobblemon:path. It returns null
     * for blank input, or when building an id throws, for example on characters not allowed in
     * ids.
     */
    private static class_2960 resolveItemId(String raw) {
        if (raw == null) return null;
        String s = raw.trim();
        if (s.isEmpty()) return null;
        try {
            Set<class_2960> all = class_7923.field_41178.method_10235();
            // If has explicit namespace
            if (s.indexOf(':') >= 0) {
                class_2960 given = class_2960.method_60654(s);
                if (all.contains(given)) return given;
                // if not exact, try same path under minecraft or cobblemon
                String path = given.method_12832();
                class_2960 mc = class_2960.method_60655("minecraft", path);
                if (all.contains(mc)) return mc;
                class_2960 prefer = null;
                for (class_2960 id : all) {
                    if (id.method_12832().equals(path)) {
                        if ("cobblemon".equals(id.method_12836())) return id; // prefer cobblemon
                        if (prefer == null) prefer = id;
                    }
                }
                return given; // fallback
            }
            // No namespace: prefer minecraft, then a cobblemon match, else cobblemon:path
            String path = s;
            class_2960 mc = class_2960.method_60655("minecraft", path);
            if (all.contains(mc)) return mc;
            class_2960 prefer = null;
            for (class_2960 id : all) {
                if (id.method_12832().equals(path)) {
                    if ("cobblemon".equals(id.method_12836())) return id;
                    if (prefer == null) prefer = id;
                }
            }
            return class_2960.method_60655("cobblemon", path);
        } catch (Exception ignored) {}
        return null;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The list is not added with method_37063 like the buttons, so it is drawn here after
        // super has drawn the background and buttons.
        super.method_25394(context, mouseX, mouseY, delta);
        if (list != null) this.list.method_25394(context, mouseX, mouseY, delta);
        int startX = (this.field_22789 - BASE_WIDTH) / 2;
        int startY = (this.field_22790 - BASE_HEIGHT) / 2;

        // The -4 repeats COLUMNS_X_OFFSET by hand, so change both together to keep each header
        // over its column.
        context.method_27535(this.field_22793, class_2561.method_43471("screen.kantonpcs.shop.header.itemid"), startX + 18 - 4, startY + HEADER_OFFSET_Y, 0xFFFFFF);
        context.method_27535(this.field_22793, class_2561.method_43471("screen.kantonpcs.shop.header.price"), startX + 208 - 4, startY + HEADER_OFFSET_Y, 0xFFFFFF);
        context.method_27535(this.field_22793, class_2561.method_43471("screen.kantonpcs.shop.header.desc"), startX + 264 - 4, startY + HEADER_OFFSET_Y, 0xFFFFFF);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // draw base background
        super.method_25420(context, mouseX, mouseY, delta);
        // draw our background
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        // Draws the texture at its full 360x225 size at the centred panel origin used by init and
        // render.
        context.method_25290(BACKGROUND_TEXTURE, centerX, centerY, 0.0F, 0.0F, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
