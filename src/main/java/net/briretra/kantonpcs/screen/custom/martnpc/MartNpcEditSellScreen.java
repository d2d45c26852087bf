/*
 * Client-side editor for the sell list of the NPC with the given UUID. It fills a scrollable
 * MartItemListWidget from a per-UUID draft kept in EditDrafts, lets the user add rows, and on save
 * sends item ids, prices and descriptions in an UpdateSellPricesC2SPacket. The draft is the state
 * shared with the BUY tab: each init reads it, and both the toggle and the save button write the
 * current rows back before they send a packet. Typed item names are matched against the id set
 * from class_7923.field_41178 by resolveItemId, and rows that match nothing are left out of the
 * save packet.
 */
package net.briretra.kantonpcs.screen.custom.martnpc;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.briretra.kantonpcs.network.packet.custom.RequestOpenMartNpcEditBuyScreenC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.UpdateSellPricesC2SPacket;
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
import net.minecraft.class_437;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public class MartNpcEditSellScreen extends class_437 {
    private static final class_2960 BACKGROUND_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/pokemons_npc_screen.png");
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;
    private static final int HEADER_OFFSET_Y = 14;
    private static final int FIRST_ROW_OFFSET_Y = 40;
    /**
     * Added to the base buttons row; with a window height of 300, startY is 37 and buttonsY is 37
     * + 225 - 28 - 18 = 216.
     */
    private static final int BUTTONS_Y_OFFSET = -18;
    private static final int BUTTONS_ROW_OFFSET_X = 0;
    private static final int BUTTONS_SPACING = 26;
    // Mueve la tabla un poco a la izquierda respecto al centro (negativo desplaza a la izquierda)
    private static final int COLUMNS_X_OFFSET = -4;
    private final UUID npcUuid;
    /**
     * Private copy of the caller's rows, so the caller's list is never changed; it is cleared
     * after the first init moves it into the draft.
     */
    private final List<MartNpcEditScreen.EditEntry> initial;
    private MartItemListWidget list;
    private TexturedButtonWidget toggleBtn;

    public MartNpcEditSellScreen(UUID npcUuid, List<MartNpcEditScreen.EditEntry> initial) {
        super(class_2561.method_43471("screen.kantonpcs.shop.edit_sell_title"));
        this.npcUuid = npcUuid;
        // A null list is treated as empty, so init reads whatever draft already exists.
        this.initial = new ArrayList<>(initial == null ? List.of() : initial);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.method_37067();
        int startX = (this.field_22789 - BASE_WIDTH) / 2;
        int startY = (this.field_22790 - BASE_HEIGHT) / 2;
        int buttonsY = startY + BASE_HEIGHT - 28 + BUTTONS_Y_OFFSET;

        // Lista con scroll propio del widget
        int listTop = startY + FIRST_ROW_OFFSET_Y - 2;
        // With buttonsY 216 and startY 37, listTop is 75 and listBottom is 206, which gives a
        // height of 131; Math.max keeps at least 40 pixels on very small windows.
        int listBottom = buttonsY - 10;
        int height = Math.max(40, listBottom - listTop);
        this.list = new MartItemListWidget(class_310.method_1551(), BASE_WIDTH, height, listTop, listBottom);
        this.list.method_46421(startX);
        this.method_25429(this.list);

    // Aplica el desplazamiento de columnas a las filas
        MartItemEditEntry.COLUMNS_X_OFFSET = COLUMNS_X_OFFSET;

        // Volcar borrador compartido (si existe) o el inicial
        if (!this.initial.isEmpty()) {
            // A non-empty initial list overwrites the shared draft once. Later inits, as after a
            // resize, reuse the draft.
            EditDrafts.setSell(this.npcUuid, EditDrafts.fromEditEntries(this.initial));
            this.initial.clear();
        }
        // The draft is read on every init, so rows survive a rebuild of this screen.
        List<EditDrafts.Entry> sellDraft = EditDrafts.getSell(this.npcUuid);
        if (sellDraft.isEmpty()) {
            this.list.ensureMinRows(5);
        } else {
            for (EditDrafts.Entry e : sellDraft) {
                if (e == null) continue;
                boolean hasId = e.itemId != null && !e.itemId.trim().isEmpty();
                // A price of "0" does not count as content, so a row ("", "0", "") is skipped here
                // even though snapshot keeps it.
                boolean hasPrice = e.priceText != null && !e.priceText.trim().isEmpty() && !"0".equals(e.priceText.trim());
                boolean hasDesc = e.desc != null && !e.desc.trim().isEmpty();
                if (!hasId && !hasPrice && !hasDesc) continue;
                // Null fields are replaced with "", "0" and "" so the widget never receives null.
                this.list.addEntry(e.itemId == null ? "" : e.itemId, e.priceText == null ? "0" : e.priceText, e.desc == null ? "" : e.desc);
            }
            // Both branches pad the list to five rows, so an empty draft still shows five blank
            // rows.
            this.list.ensureMinRows(5);
        }

        // Toggle BUY/SELL - arriba
        int toggleW = 60;
        // The button sits 140 pixels right of startX (360 - 60 - 160), not at the right edge.
        int toggleX = startX + BASE_WIDTH - toggleW - 160;
        int toggleY = startY + 6;
        // The button is labelled with the literal "BUY". Saving the SELL draft before the packet
        // is sent lets a later SELL init restore the rows that were being edited.
        this.toggleBtn = new TexturedButtonWidget(toggleX, toggleY, toggleW, 16, class_2561.method_43470("BUY"), b -> {
            // Capturar y guardar borrador SELL antes de cambiar de pestaña
            EditDrafts.setSell(this.npcUuid, toDraftList(snapshot()));
            // Hidratar borrador BUY (si existe) antes de cambiar de pestaña
            EditDrafts.toEditEntries(EditDrafts.getBuy(this.npcUuid));
            // Solicitar abrir la pestaña BUY en el servidor
            ClientPlayNetworking.send(new RequestOpenMartNpcEditBuyScreenC2SPacket(this.npcUuid));
        });
        this.method_37063(this.toggleBtn);

        // Botones centrados en una fila
        int addW = 88; int saveW = 80; int cancelW = 96;
        // 88 + 80 + 96 + 2 * 26 = 316 pixels, so baseX is startX + 22, Save starts at startX +
        // 136, Cancel at startX + 242, and the row ends at startX + 338.
        int totalW = addW + saveW + cancelW + (BUTTONS_SPACING * 2);
        int baseX = startX + (BASE_WIDTH - totalW)/2 + BUTTONS_ROW_OFFSET_X;
        int xAdd = baseX;
        int xSave = xAdd + addW + BUTTONS_SPACING;
        int xCancel = xSave + saveW + BUTTONS_SPACING;

    this.method_37063(new TexturedButtonWidget(xAdd, buttonsY, addW, 20, class_2561.method_43471("screen.kantonpcs.shop.add_item"), b -> {
            // New rows start with a blank id, price "0" and no description, and are appended at
            // the end.
            list.addEntry("", "0", "");
            // Scrolling with Double.MAX_VALUE moves the view to the new last row; any Throwable is
            // swallowed so a failed scroll does not undo the added row.
            try { list.method_25307(Double.MAX_VALUE); } catch (Throwable ignored) {}
        }));

    this.method_37063(new TexturedButtonWidget(xSave, buttonsY, saveW, 20, class_2561.method_43471("screen.kantonpcs.shop.save"), b -> {
            // Refrescar borrador con el estado actual antes de enviar
            EditDrafts.setSell(this.npcUuid, toDraftList(snapshot()));
            List<class_2960> ids = new ArrayList<>();
            List<Integer> prices = new ArrayList<>();
            // Rows whose name does not resolve are skipped, and negative prices are clamped to 0.
            for (MartItemEditEntry entry : list.method_25396()) {
                class_2960 id = resolveItemId(entry.getItemId());
                if (id == null) continue; // ignora nombre basura/no válido
                ids.add(id);
                prices.add(Math.max(0, entry.getPrice()));
            }
            // Enviar también descripciones, alineadas índice a índice.
            List<String> descs = new ArrayList<>();
            // This second pass uses the same resolve test as the first, so descs has the same
            // length and order as ids and prices.
            for (MartItemEditEntry entry : list.method_25396()) {
                class_2960 id = resolveItemId(entry.getItemId());
                if (id == null) continue;
                descs.add(entry.getDescription() == null ? "" : entry.getDescription());
            }
            ClientPlayNetworking.send(new UpdateSellPricesC2SPacket(this.npcUuid, ids, prices, descs));
            // The packet is sent before the screen is replaced with null, so the draft and the
            // request both reflect the rows at the moment Save was pressed.
            class_310.method_1551().method_1507(null);
        }));

    // Cancel leaves the draft as it was after the last init or toggle; edits made since then are
    // not written to it.
    this.method_37063(new TexturedButtonWidget(xCancel, buttonsY, cancelW, 20, class_2561.method_43471("screen.kantonpcs.shop.cancel"), b -> class_310.method_1551().method_1507(null)));
    }

    /**
     * Thin wrapper that keeps the snapshot-to-draft conversion in one place for the toggle and
     * Save handlers.
     */
    private static List<EditDrafts.Entry> toDraftList(List<MartNpcEditScreen.EditEntry> in) {
        return EditDrafts.fromEditEntries(in);
    }

    /**
     * Converts the widget's rows to EditEntry values and drops rows where all three fields are
     * blank; nulls become "". Unlike the init filter, "0" counts as a price here.
     */
    private List<MartNpcEditScreen.EditEntry> snapshot() {
        List<MartNpcEditScreen.EditEntry> out = new ArrayList<>();
    // The list is null until the first init has run, and an empty result is returned then.
    if (list == null) return out;
    for (MartItemEditEntry e : list.method_25396()) {
            String id = e.getItemId();
            String priceText = e.getPriceText();
            String desc = e.getDescription();
            if ((id == null || id.trim().isEmpty()) && (priceText == null || priceText.trim().isEmpty()) && (desc == null || desc.trim().isEmpty())) continue;
            out.add(new MartNpcEditScreen.EditEntry(id == null ? "" : id, priceText == null ? "" : priceText, desc == null ? "" : desc));
        }
        return out;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Fondo y widgets primero
        super.method_25394(context, mouseX, mouseY, delta);
        // Contenido propio encima del fondo
        if (list != null) list.method_25394(context, mouseX, mouseY, delta);
        // Recomputed on each frame from the current window size, with the same centering as init.
        int startX = (this.field_22789 - BASE_WIDTH) / 2;
        int startY = (this.field_22790 - BASE_HEIGHT) / 2;
        // Fila de cabecera con tres columnas, alineadas con la tabla (con desplazamiento)
        context.method_27535(this.field_22793, class_2561.method_43471("screen.kantonpcs.shop.header.itemid"), startX + 18 + COLUMNS_X_OFFSET, startY + HEADER_OFFSET_Y, 0xFFFFFF);
        context.method_27535(this.field_22793, class_2561.method_43471("screen.kantonpcs.shop.header.price"), startX + 208 + COLUMNS_X_OFFSET, startY + HEADER_OFFSET_Y, 0xFFFFFF);
        context.method_27535(this.field_22793, class_2561.method_43471("screen.kantonpcs.shop.header.desc"), startX + 264 + COLUMNS_X_OFFSET, startY + HEADER_OFFSET_Y, 0xFFFFFF);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        // The whole 360 by 225 texture is drawn once at the centered origin, with no scaling or
        // tiling.
        context.method_25290(BACKGROUND_TEXTURE, centerX, centerY, 0.0F, 0.0F, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    @Override
    public boolean method_25421() { return false; }

    /**
     * Tries, in order: the text as given, then minecraft:path, then any id with the same path.
     * Among same-path ids, the first one in the "cobblemon" namespace is returned at once;
     * otherwise the first match in set order is used. For example, "foo:apple" resolves to
     * minecraft:apple if that id exists. Blank or null input, or any exception raised by parsing
     * or lookup, gives null.
     */
    private static class_2960 resolveItemId(String raw) {
        if (raw == null) return null;
        String s = raw.trim();
        if (s.isEmpty()) return null;
        // Acepta namespace:path válidos, o path sin namespace (intenta minecraft:path). Rechaza nombres tipo "squared"
        try {
            Set<class_2960> all = class_7923.field_41178.method_10235();
            if (s.indexOf(':') >= 0) {
                class_2960 given = class_2960.method_60654(s);
                if (all.contains(given)) return given;
                // fallback: si namespace desconocido, prueba con minecraft:path
                String path = given.method_12832();
                class_2960 mc = class_2960.method_60655("minecraft", path);
                if (all.contains(mc)) return mc;
                // busca por path en cualquier namespace, prefiriendo cobblemon
                class_2960 prefer = null;
                for (class_2960 id : all) {
                    if (id.method_12832().equals(path)) {
                        if ("cobblemon".equals(id.method_12836())) return id; // preferir cobblemon
                        if (prefer == null) prefer = id;
                    }
                }
                // Null when no namespace has this path, which makes Save drop the row.
                return prefer; // puede ser null si no existe
            } else {
                // Path sin ":" => intenta minecraft:<path>
                String path = s;
                // Text without a colon is tried under the minecraft namespace first, so "stick"
                // becomes minecraft:stick if that id exists.
                class_2960 mc = class_2960.method_60655("minecraft", path);
                if (all.contains(mc)) return mc;
                // si no, busca por path en cualquier namespace, prefiriendo cobblemon
                class_2960 prefer = null;
                for (class_2960 id : all) {
                    if (id.method_12832().equals(path)) {
                        if ("cobblemon".equals(id.method_12836())) return id;
                        if (prefer == null) prefer = id;
                    }
                }
                return prefer;
            }
        } catch (Exception e) {
            return null;
        }
    }
}
