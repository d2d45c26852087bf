/*
 * Client-side shop screen for a mart NPC or a vending machine, with a BUY and a SELL tab that list
 * entries, let the player pick one and a quantity, and send buy or sell packets keyed by the NPC's
 * UUID. Opening the screen or switching tabs sends a request packet for the current tab, and the
 * lists on screen change only when setBuyEntries or setSellEntries replaces them, which also
 * clears selection and scroll. Rendering, hover tracking and clicks each recompute the same
 * centred 360x220 layout from the screen size and share the selected, hovered and scroll indexes
 * into the active list. Buy entries carry free-form product and cost strings that static helpers
 * split on top-level commas and pipes, strip of "x N" counts, read as give commands, item ids or
 * species keys, and turn into icon stacks used only for display.
 */
package net.briretra.kantonpcs.screen.custom.martnpc;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.briretra.kantonpcs.block.KBlocks;
import net.briretra.kantonpcs.desc.DescriptionProvider;
import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.BuyItemC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.RequestOpenMartBuyScreenC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.RequestOpenMartSellScreenC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.SellItemC2SPacket;
import net.briretra.kantonpcs.screen.ui.ArrowDownButtonWidget;
import net.briretra.kantonpcs.screen.ui.ArrowUpButtonWidget;
import net.briretra.kantonpcs.screen.ui.TexturedButtonWidget;
import net.briretra.kantonpcs.util.PlayerMoneyManager;
import net.briretra.kantonpcs.util.PokemonIconRenderer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_7923;
import net.minecraft.class_898;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;

/**
 * Screen state lives in instance fields; button labels are read from tab only when init runs, so a
 * tab change clears and rebuilds the widgets, while the button handlers read tab, selected and
 * selectedQuantity at click time.
 */
@Environment(EnvType.CLIENT)
public class MartNpcScreen extends class_437 {

    /**
     * The active tab decides which list getSize, rendering, clicks, the action button and
     * requestData work on.
     */
    @Environment(EnvType.CLIENT)
    public enum Tab {BUY, SELL}

    /**
     * Client-only list item for BUY shops.
     *
     * @param stack     the preview stack to show in the UI
     * @param price     price shown when not trading
     * @param desc      free-form NPC description (used in hover panel)
     * @param index     row index in the shop
     * @param costItemId the item ID of the trade cost (null if not a trade)
     * @param costCount  the count of the trade cost (0 if not a trade)
     */
    @Environment(EnvType.CLIENT)
    public record BuyEntry(
            class_1799 stack, int price, String desc, int index,
            class_2960 costItemId, int costCount, String costKey, String productKey
    ) {
        /**
         * Shorthand for item-cost entries: costKey becomes the cost id's text, or empty when there
         * is no cost id, and productKey is empty, so the product preview falls back to the entry's
         * stack.
         */
        public BuyEntry(class_1799 stack, int price, String desc, int index, class_2960 costItemId, int costCount) {
            this(stack, price, desc, index, costItemId, costCount, costItemId == null ? "" : costItemId.toString(), "");
        }

        /**
         * Keeps an explicit costKey string, which may hold comma-separated cost groups with
         * pipe-separated alternatives, and leaves productKey empty.
         */
        public BuyEntry(class_1799 stack, int price, String desc, int index, class_2960 costItemId, int costCount, String costKey) {
            this(stack, price, desc, index, costItemId, costCount, costKey, "");
        }

        /**
         * Returns true when this entry represents a trade (has a cost configured).
         */
        public boolean isTrade() {
            // A key that trims to empty does not make a trade on its own; e.g. costKey "  " with
            // costItemId set but costCount 0 is a money entry, while the same entry with costCount
            // 2 is a trade.
            return (costKey != null && !costKey.trim().isEmpty()) || (costItemId != null && costCount > 0);
        }
    }

    /**
     * Client-only list item for SELL shops.
     *
     * @param stack  the preview stack to show in the UI
     * @param price  sell unit price
     * @param slot   inventory slot this stack occupies
     * @param desc   optional free-form description
     */
    @Environment(EnvType.CLIENT)
    public record SellEntry(
            class_1799 stack, int price, int slot, String desc
    ) {
        /**
         * Defaults desc to an empty string, which the render pass passes to
         * DescriptionProvider.resolveClient and replaces with the hover hint text when that yields
         * null or empty.
         */
        public SellEntry(class_1799 stack, int price, int slot) {
            this(stack, price, slot, "");
        }
    }

    /**
     * Both textures are drawn 1:1 from u,v 0,0 with texture size equal to drawn size, so the
     * images must be 360x220 for the main panel and 76x53 for the quantity pod.
     */
    private static final class_2960 BACKGROUND = class_2960.method_60655("kantonpcs", "textures/gui/mart_shop.png");
    private static final class_2960 SHOP_QUANTITY_BACKGROUND = class_2960.method_60655("kantonpcs", "textures/gui/mart_shop_quantity.png");

    /**
     * Every handler centres the panel with (screenSize - size) / 2; a 480x300 screen gives
     * backgroundX 60 and backgroundY 40, and all list, preview and button positions are offsets
     * from these two values.
     */
    private static final int BACKGROUND_WIDTH = 360;
    private static final int BACKGROUND_HEIGHT = 220;

    /**
     * Row pitch of the list: row i starts at listY + i * 25, and its hit area and background run
     * from 2px above that to 6px above the next row, so rows never share an edge.
     */
    private static final int ITEM_HEIGHT = 25;
    /**
     * Also bounds scrolling: scroll stops at size - 4, so once a list has four or more entries the
     * last page still shows four rows.
     */
    private static final int MAX_VISIBLE_ITEMS = 4;
    /**
     * With more than 3 products a buy row shows only 2 icons and then "..." in the third slot; the
     * preview grid does the same with 4, showing 3 icons and then the dots.
     */
    private static final int MAX_LIST_PRODUCT_ICONS = 3;
    private static final int MAX_PREVIEW_PRODUCT_ICONS = 4;

    /**
     * Horizontal step between product icons in a row; the row's name text moves right by this much
     * for each extra icon slot.
     */
    private static final int LIST_PRODUCT_ICON_SPACING = 15;

    // Scale for the hover description icon
    private static final float DESC_ICON_SCALE = 1.5f;

    // Pokemon species preview sprite scale.
    private static final float PREVIEW_SPECIES_ICON_SCALE = 2.5f;

    // Per-icon nudges (in px).
    private static final int DESC_ICON_NUDGE_X = -5;
    private static final int DESC_ICON_NUDGE_Y = -4;
    /**
     * Lifts each row's text 4px above the vertical centre computed in the list loop.
     */
    private static final int TEXT_BASELINE_NUDGE_Y = -4;

    // Keep the big hover icon FIXED in place; move the TEXT/HINT instead.
    // Negative to shift left toward the icon, positive to shift right.
    private static final int DESC_OFFSET_X = -126;
    /**
     * With DESC_OFFSET_X this puts the description's top-left at backgroundX + 174 (180 + 120 -
     * 126) and backgroundY + 158 (220 - 54 - 8) in the render pass.
     */
    private static final int DESC_OFFSET_Y = -8;

    /**
     * Additional hint-only offsets so you can nudge the hover hint
     * separately without affecting the big-icon layout. Positive X moves
     * the hint to the right; positive Y moves it downward.
     */
    private static final int HOVER_HINT_EXTRA_X = 9;
    /**
     * Applied only in the branch with no row to show, after the hint is centred, so they move the
     * hint without moving description lines.
     */
    private static final int HOVER_HINT_EXTRA_Y = 11;

    // Maximum number of wrapped description lines
    private static final int DESC_MAX_LINES = 4;
    // Extra safety gap to keep text off the preview icon (draw-space px)
    private static final int DESC_SAFE_GAP_FROM_ICON = 10;
    /**
     * Added to the font line height before scaling by DESC_TEXT_SCALE; a line height of 9 would
     * give a step of round(10 * 0.92) = 9 px.
     */
    private static final int DESC_LINE_SPACING = 1;

    // Species icon nudges in the info panel preview.
    static final int PREVIEW_SPECIES_ICON_NUDGE_Y = -22;
    /**
     * With the other nudges the sell-tab species sprite's top-left lands at previewX - 5, previewY
     * - 18 with size 40; a single buy species reaches the same point but renderProductIcon then
     * draws it 2px further up-left at size 44.
     */
    static final int PREVIEW_SPECIES_ICON_NUDGE_X = -8;

    // List-row Pokemon icon nudges relative to the item icon.
    static final int LIST_SPECIES_ICON_NUDGE_X = 0;
    /**
     * Applied only to species products in renderListProductIcons; the -7 lifts the sprite relative
     * to a 16px item icon in the same slot.
     */
    static final int LIST_SPECIES_ICON_NUDGE_Y = -7;

    // Padding to keep text inside panel and away from edges (in draw-space px)
    private static final int DESC_RIGHT_PADDING = 10;
    /**
     * Used only in the minimum left bound for the hint, not for description lines.
     */
    private static final int DESC_TEXT_INSET_X = 6; // small left inset inside panel

    // Scale of the description text
    private static final float DESC_TEXT_SCALE = 0.92f;

    /**
     * Identifies the NPC in every packet this screen sends and is the id resolveNpc matches
     * against loaded entities.
     */
    private final UUID npcUuid;

    /**
     * Fixed by the constructor; it picks the title key and swaps the NPC model in the preview
     * frame for the vending machine block's item.
     */
    private final boolean vendingMode;
    /**
     * Null while the NPC is not found among the client's loaded entities; the render pass retries
     * resolveNpc each frame until it is found.
     */
    private MartNPCEntity npcEntity;

    /**
     * Reads the kantonpcs_species string from the stack's custom data component, the same
     * component productFromToken writes when it builds species icons; a null stack, no component,
     * no key or an empty value all give null.
     */
    private static String getSpeciesFromStack(class_1799 st) {
        if (st == null) return null;
        class_9279 cd = st.method_57824(class_9334.field_49628);
        if (cd == null) return null;
        class_2487 t = cd.method_57461();
        if (t.method_10545("kantonpcs_species")) {
            String sp = t.method_10558("kantonpcs_species");
            if (sp != null && !sp.isEmpty()) return sp;
        }
        return null;
    }

    /**
     * Starts on BUY, so the first requestData from init asks for the buy list.
     */
    private Tab tab = Tab.BUY;
    /**
     * Replaced as a whole by the setters and not edited here; each list is read only while its tab
     * is active.
     */
    private java.util.List<BuyEntry> buy = new java.util.ArrayList<>();
    private java.util.List<SellEntry> sell = new java.util.ArrayList<>();

    /**
     * selected and hovered are absolute indexes into the active list, not row positions on screen,
     * with -1 meaning none; hover wins over selection for the preview and description.
     */
    private int selected = -1;
    private int hovered = -1;
    private int scroll = 0;

    /**
     * Kept within 1 to 64 by the arrow buttons and reset to 1 on a row click or tab switch; the
     * setters leave it as it is.
     */
    private int selectedQuantity = 1;

    /**
     * Defaults to shop mode, which shows the NPC model.
     */
    public MartNpcScreen(UUID npcUuid) { this(npcUuid, false); }

    public MartNpcScreen(UUID npcUuid, boolean vendingMode) {
        // The title key depends on vendingMode; the render pass builds the same text again from
        // the same keys to draw it at its own position.
        super(vendingMode ? class_2561.method_43471("screen.kantonpcs.vending_machine") : class_2561.method_43471("screen.kantonpcs.poke_shop"));
        this.npcUuid = npcUuid;
        this.vendingMode = vendingMode;
    }

    /**
     * Linear scan of the client world's entities for a MartNPCEntity whose id equals npcUuid;
     * returns null before the client or its world exists, or when no such entity is loaded.
     */
    private MartNPCEntity resolveNpc() {
        if (this.field_22787 == null || this.field_22787.field_1687 == null) return null;
        for (class_1297 e : this.field_22787.field_1687.method_18112()) {
            if (e instanceof MartNPCEntity m && m.method_5667().equals(npcUuid)) return m;
        }
        return null;
    }

    /**
     * Copies the incoming list and resets selection and scroll, because old indexes may point past
     * the end of the new list.
     */
    public void setBuyEntries(java.util.List<BuyEntry> list) {
        this.buy = new java.util.ArrayList<>(list);
        this.selected = -1;
        this.scroll = 0;
    }

    public void setSellEntries(java.util.List<SellEntry> list) {
        this.sell = new java.util.ArrayList<>(list);
        this.selected = -1;
        this.scroll = 0;
    }

    /**
     * Runs on open and again after switchTab clears widgets; each button's position is an offset
     * from the centred panel, and the arrow handlers do nothing while no row is selected.
     */
    @Override
    protected void method_25426() {
        // Resolve NPC for the preview model
        this.npcEntity = resolveNpc();

        int backgroundX = (this.field_22789 - BACKGROUND_WIDTH) / 2;
        int backgroundY = (this.field_22790 - BACKGROUND_HEIGHT) / 2;

        // Top-right toggle
        this.method_37063(new TexturedButtonWidget(
        backgroundX + 290, backgroundY + 3, 60, 20,
        (tab == Tab.BUY ? class_2561.method_43471("screen.kantonpcs.shop.sell_tab") : class_2561.method_43471("screen.kantonpcs.shop.buy_tab")),
        b -> switchTab(tab == Tab.BUY ? Tab.SELL : Tab.BUY)
        ));

        // Quantity controls on the right
        this.method_37063(new ArrowUpButtonWidget(
        backgroundX + BACKGROUND_WIDTH + 14, backgroundY + 34, 24, 20, class_2561.method_43473(),
        b -> { if (selected >= 0) {
            // The step is 64 when class_437.method_25441() is true, else 16 when method_25442()
            // is, else 1; e.g. quantity 60 plus 16 clamps to 64, and quantity 5 minus 16 clamps to
            // 1.
            int step = class_437.method_25441() ? 64 : (class_437.method_25442() ? 16 : 1);
            selectedQuantity = Math.max(1, Math.min(64, selectedQuantity + step));
        } }
        ));

        this.method_37063(new ArrowDownButtonWidget(
        backgroundX + BACKGROUND_WIDTH + 14, backgroundY + 60, 24, 20, class_2561.method_43473(),
        b -> { if (selected >= 0) {
            int step = class_437.method_25441() ? 64 : (class_437.method_25442() ? 16 : 1);
            selectedQuantity = Math.max(1, Math.min(64, selectedQuantity - step));
        } }
        ));

        // Bottom-right Buy/Sell button
        this.method_37063(new TexturedButtonWidget(
        backgroundX + BACKGROUND_WIDTH + 18, backgroundY + 92, 60, 20,
        (tab == Tab.BUY ? class_2561.method_43471("screen.kantonpcs.shop.buy_btn") : class_2561.method_43471("screen.kantonpcs.shop.sell_btn")),
        b -> onAction()
        ));

        // Ask server for contents depending on current tab
        requestData();
    }

    /**
     * Size of the active list, used for every bounds check in rendering, hover, clicks and
     * scrolling.
     */
    private int getSize() {
        return tab == Tab.BUY ? buy.size() : sell.size();
    }

    /**
     * Clears selection, scroll and quantity before the rebuild, since an index into one list means
     * nothing in the other; the other list keeps its old contents until a setter replaces it.
     */
    private void switchTab(Tab next) {
        this.tab = next;
        this.selected = -1;
        this.scroll = 0;
        this.selectedQuantity = 1;
        // clear rebuilds the widgets to update button texts
        this.method_41843();
        requestData();
    }

    /**
     * Only sends a request and waits for nothing, so the list shown changes only when
     * setBuyEntries or setSellEntries is called.
     */
    private void requestData() {
        if (tab == Tab.BUY) {
            ClientPlayNetworking.send(new RequestOpenMartBuyScreenC2SPacket(npcUuid));
        } else {
            ClientPlayNetworking.send(new RequestOpenMartSellScreenC2SPacket(npcUuid));
        }
    }

    /**
     * Buy packets carry the entry's own index field rather than its list position, while sell
     * packets carry the inventory slot; both send the current quantity, and nothing is sent
     * without a selection.
     */
    private void onAction() {
        if (selected < 0) return;
        if (tab == Tab.BUY) {
            var e = buy.get(selected);
            ClientPlayNetworking.send(new BuyItemC2SPacket(npcUuid, e.index(), selectedQuantity));
        } else {
            var e = sell.get(selected);
            ClientPlayNetworking.send(new SellItemC2SPacket(npcUuid, e.slot(), selectedQuantity));
        }
    }

    // --- Rendering ---
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        int backgroundX = (this.field_22789 - BACKGROUND_WIDTH) / 2;
        int backgroundY = (this.field_22790 - BACKGROUND_HEIGHT) / 2;
        context.method_25290(BACKGROUND, backgroundX, backgroundY, 0.0f, 0.0f, BACKGROUND_WIDTH, BACKGROUND_HEIGHT, BACKGROUND_WIDTH, BACKGROUND_HEIGHT);

        // Right quantity pod background
        int quantityX = backgroundX + BACKGROUND_WIDTH + 10;
        // The pod sits 10px right of the panel; the arrows at x + 14 (y + 34 and y + 60) fall
        // inside it, and the action button at y + 92 sits below its bottom at y + 83.
        int quantityY = backgroundY + 30;
        context.method_25290(SHOP_QUANTITY_BACKGROUND, quantityX, quantityY, 0.0f, 0.0f, 76, 53, 76, 53);
    }

    // Renders a living entity inside a scissored frame, temporarily posed to face forward.
    void drawEntity(class_332 context, int x, int y, int size, class_1309 entity, int frameX, int frameY, int frameWidth, int frameHeight) {
        // Every change is undone in reverse: push the matrices, start the scissor, translate to
        // x,y at depth 50, scale, turn 180 degrees about Y and override the rotations, then
        // restore the rotations, end the scissor and pop, so none of it carries into later draws.
        class_4587 matrices = context.method_51448();

        matrices.method_22903();
        context.method_44379(frameX, frameY, frameX + frameWidth, frameY + frameHeight);

        matrices.method_22904(x, y, 50.0);
        // The scale is size divided by the entity's method_17682 value; the caller passes -170, so
        // the scale is negative on all three axes.
        float enlarge = (float)size / entity.method_17682();
        matrices.method_22905(enlarge, enlarge, enlarge);
        // Turn the model around to face the viewer
        matrices.method_22907(new Quaternionf().rotateY((float)Math.toRadians(180)));

        // The entity's current rotation values are saved because the preview writes over them on
        // the live entity, and they are put back right after the draw.
        float yaw = entity.method_36454();
        float pitch = entity.method_36455();
        float headYaw = entity.field_6241;
        float bodyYaw = entity.field_6283;

        // Temporary pose for the preview
        entity.method_36456(0f);
        entity.method_36457(0f);
        // Head and body values are set to -20 while yaw and pitch are zeroed, giving a fixed pose
        // however the NPC is facing in the world.
        entity.field_6241 = -20f;
        entity.field_6283 = -20f;

        class_308.method_24211();
        class_898 dispatcher = class_310.method_1551().method_1561();
        // Disable shadows while rendering
        dispatcher.method_3948(false);
        // The dispatcher's field_4678 is saved, cleared for this draw and restored afterwards,
        // together with the shadow switch around it.
        final class_1297 prev = dispatcher.field_4678;
        dispatcher.field_4678 = null;

        // The dispatcher draws the entity at the matrices' origin with delta 1.0;
        // RenderSystem.runAsFancy wraps only this call.
        RenderSystem.runAsFancy(() -> dispatcher.method_3954(entity, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F, matrices, context.method_51450(), 15728880));

        dispatcher.method_3948(true);
        dispatcher.field_4678 = prev;
        class_308.method_24210();

        // Restore the entity's original rotation
        entity.method_36456(yaw);
        entity.method_36457(pitch);
        entity.field_6241 = headYaw;
        entity.field_6283 = bodyYaw;

        context.method_51452();
        context.method_44380();
        matrices.method_22909();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Draw order matters: background and widgets first, then title, money and description,
        // then the preview, list rows, scrollbar and quantity readout on top of them.
        super.method_25394(context, mouseX, mouseY, delta); // background and widgets

        class_310 client = class_310.method_1551();
        int backgroundX = (this.field_22789 - BACKGROUND_WIDTH) / 2;
        int backgroundY = (this.field_22790 - BACKGROUND_HEIGHT) / 2;

        //Title
        class_2561 titleTextObj = vendingMode ? class_2561.method_43471("screen.kantonpcs.vending_machine") : class_2561.method_43471("screen.kantonpcs.poke_shop");
        int titleWidth = client.field_1772.method_27525(titleTextObj);

        // Centres the title on backgroundX + 70, the middle of the left preview column, since 180
        // - 110 = 70.
        int titleX = backgroundX + BACKGROUND_WIDTH / 2 - titleWidth / 2 - 110;
        context.method_51439(client.field_1772, titleTextObj, titleX, backgroundY + 9, 0xFFFFFF, true);

        // The money line sits 50px above the panel bottom, centred on the same x as the title, and
        // reads the player's balance from PlayerMoneyManager on every frame.
        int moneyY = backgroundY + BACKGROUND_HEIGHT - 50;
        if (client.field_1724 != null) {
            int money = PlayerMoneyManager.getMoney(client.field_1724);
            String moneyText = class_2561.method_43469("screen.kantonpcs.moneytext", money).getString();
            int moneyTextWidth = client.field_1772.method_1727(moneyText);

            int moneyX = backgroundX + BACKGROUND_WIDTH / 2 - moneyTextWidth / 2 - 110;
            context.method_51439(client.field_1772, class_2561.method_43470(moneyText), moneyX, moneyY, 0xFFFFFF, true);

        // descWidth starts at 140, the value the hint branch centres on, and is recomputed only
        // when a row is shown.
        int descLeft = backgroundX + BACKGROUND_WIDTH / 2 + 120 + DESC_OFFSET_X;
        int descTop  = backgroundY + BACKGROUND_HEIGHT - 54 + DESC_OFFSET_Y;
        int descWidth = 140; // recalculated below based on safe left (icon area) and panel margins

        // Preview index: hovered row, else selected row
        int previewIndex = (hovered >= 0) ? hovered : selected;
        // Center the big icon between the NPC (left) and the right panel: (backgroundX+180 with BACKGROUND_WIDTH=360)
        int previewX = backgroundX + BACKGROUND_WIDTH / 2 - 41;
        int previewY = backgroundY + BACKGROUND_HEIGHT - 62;
        // Uses the same hovered-then-selected rule as the description, so moving over rows
        // previews them without changing the selection; an index past the list's end is skipped
        // rather than read.
        if (previewIndex >= 0 && previewIndex < getSize()) {
            if (tab == Tab.BUY) {
                // Shops can contain single species/items or grouped products joined by
                // commas, e.g. "iv_sweets x2, cheri_berry x10".
                renderPreviewProductIcons(context, parseProductDisplayEntries(buy.get(previewIndex)), previewX + 8 + DESC_ICON_NUDGE_X, previewY + 8 + DESC_ICON_NUDGE_Y);
            } else {
                var entry = sell.get(previewIndex);
                var stack = entry.stack();
                // A stack tagged with a species is drawn as a sprite of size round(16 * 2.5) = 40;
                // any other stack is drawn as an item at 1.5x.
                String sp = getSpeciesFromStack(stack);
                if (sp != null) {
                    // Pokémon preview box positioned 22px higher than item icon baseline
                    int ix = previewX + 8 + DESC_ICON_NUDGE_X + PREVIEW_SPECIES_ICON_NUDGE_X;
                    int iy = previewY + 8 + DESC_ICON_NUDGE_Y + PREVIEW_SPECIES_ICON_NUDGE_Y;
                    int size = Math.round(16f * PREVIEW_SPECIES_ICON_SCALE);
                    PokemonIconRenderer.renderSpecies(context, ix, iy, size, sp);
                } else {
                    // Coordinates are divided by the scale because the matrix multiplies them
                    // back; e.g. ix 150 becomes round(150 / 1.5) = 100, which lands at 150 once
                    // scaled.
                    float s = DESC_ICON_SCALE;
                    int ix = previewX + 8 + DESC_ICON_NUDGE_X;
                    int iy = previewY + 8 + DESC_ICON_NUDGE_Y;
                    context.method_51448().method_22903();
                    context.method_51448().method_22905(s, s, 1f);
                    context.method_51427(stack, Math.round(ix / s), Math.round(iy / s));
                    context.method_51448().method_22909();
                }
            }
        }

        // Description text (hover desc or hint)
        int showIdx = (hovered >= 0) ? hovered : selected;
        // The description's left edge is pushed right if it would reach the preview icon; with the
        // default offsets safeLeft is backgroundX + 47, so descLeft stays at backgroundX + 174 and
        // descWidth becomes max(60, 350 - 174) = 176.
        if (showIdx >= 0 && showIdx < getSize()) {
            String descRaw = (tab == Tab.BUY) ? buy.get(showIdx).desc() : sell.get(showIdx).desc();
            boolean fromKey = (descRaw != null && descRaw.startsWith("desc."));
            // Compute original draw-space icon geometry first
            int iconLeft = backgroundX + BACKGROUND_WIDTH / 2 - 41 + 8;
            int iconRight = iconLeft + 16; // 16px icon width in draw space
            // Left anchor: right edge of the icon plus gap, shifted by the description offset
            int safeLeft = iconRight + DESC_SAFE_GAP_FROM_ICON + DESC_OFFSET_X;
            if (descLeft < safeLeft) descLeft = safeLeft;
            int panelRight = backgroundX + BACKGROUND_WIDTH - 10;
            descWidth = Math.max(60, panelRight - descLeft);

            // Wrap width in scaled text space
            String desc = DescriptionProvider.resolveClient(descRaw);
            if (desc == null || desc.isEmpty()) desc = class_2561.method_43471("screen.kantonpcs.shop.hover_hint").getString();
            // Text wraps at the unscaled width that fills descWidth after scaling by 0.92; 176 /
            // 0.92 rounds to 191.
            int wrapWidth = Math.round(descWidth / DESC_TEXT_SCALE);
            var wrapped = client.field_1772.method_1728(class_2561.method_43470(desc), wrapWidth);
            int ty = descTop;
            // At most four wrapped lines are drawn and the rest is not shown.
            int lines = Math.min(DESC_MAX_LINES, wrapped.size());
            for (int i = 0; i < lines; i++) {
                var line = wrapped.get(i);
                context.method_51448().method_22903();
                context.method_51448().method_22905(DESC_TEXT_SCALE, DESC_TEXT_SCALE, 1f);
                // Coordinates are divided by the scale because the matrix is already scaled
                context.method_51430(client.field_1772, line, Math.round(descLeft / DESC_TEXT_SCALE), Math.round(ty / DESC_TEXT_SCALE), 0xFFFFFF, true);
                context.method_51448().method_22909();
                // Each step is rounded on its own, so with a line height of 9 every line moves
                // down round(10 * 0.92) = 9 px from the previous one.
                ty += Math.round((client.field_1772.field_2000 + DESC_LINE_SPACING) * DESC_TEXT_SCALE);
            }
        } else {
            // With no row to show, the hint is centred on descLeft + 70 from its scaled width,
            // then moved by the hint-only offsets; e.g. a 100px hint is 92px wide once scaled, so
            // drawX = cx - 46 + 9.
            String hintText = class_2561.method_43471("screen.kantonpcs.shop.hover_hint").getString();
            // Center hint horizontally within panel in draw-space
            int tw0 = client.field_1772.method_1727(hintText);
            int cx = descLeft + (descWidth / 2);
            // Minimum left bound: icon right edge + GAP + offset + inset
            int iconLeft0 = backgroundX + BACKGROUND_WIDTH / 2 - 41 + 8;
            int iconRight0 = iconLeft0 + 16; // 16px icon
            int safeLeftForHint = iconRight0 + DESC_SAFE_GAP_FROM_ICON + DESC_OFFSET_X + DESC_TEXT_INSET_X;
            if (descLeft < safeLeftForHint) descLeft = safeLeftForHint;
            int drawX = cx - Math.round((tw0 * DESC_TEXT_SCALE) / 2f) + HOVER_HINT_EXTRA_X; // allow X adjust
            int drawY = descTop + HOVER_HINT_EXTRA_Y; // allow Y adjust

            context.method_51448().method_22903();
            context.method_51448().method_22905(DESC_TEXT_SCALE, DESC_TEXT_SCALE, 1f);
            // Coordinates are divided by the scale because the matrix is already scaled
            context.method_51439(client.field_1772, class_2561.method_43470(hintText), Math.round(drawX / DESC_TEXT_SCALE), Math.round(drawY / DESC_TEXT_SCALE), 0xFFFFFF, true);
            context.method_51448().method_22909();
        }

        }

        // ---- Preview panel ----
        int frameX = backgroundX + 10;
        // The preview frame is a 130x130 box at backgroundX + 10, backgroundY + 12; drawEntity
        // scissors the NPC model to it.
        int frameY = backgroundY + 12;
        int frameWidth = 130;
        int frameHeight = 130;

        // Render the NPC model for shops; render vending machines as the block item.
        if (!vendingMode) {
            // Retried on every frame because the NPC may not have been loaded when init ran.
            if (npcEntity == null) npcEntity = resolveNpc();
            if (npcEntity != null) {
                // The model is anchored at backgroundX + 70, backgroundY + 210, below the frame's
                // bottom edge at backgroundY + 142, and the scissor keeps only what falls inside
                // the frame.
                drawEntity(context, backgroundX + 70, backgroundY + 210, -170, npcEntity, frameX, frameY, frameWidth, frameHeight);
            }
        } else {
            // Translate to the frame centre (backgroundX + 69, backgroundY + 87), scale by 6.5,
            // then shift by -8,-8 so the centre of the 16px item sits on that point, giving an
            // icon about 104px wide at depth 200.
            class_1799 stack = new class_1799(KBlocks.CELADON_CITY_DEPT_STORE_VENDING_MACHINE);

            class_4587 matrices = context.method_51448();
            matrices.method_22903();

            // Offset drawing to the center of the preview box because draw origin is top-left of the item
            float centerX = (float)frameX + frameWidth / 2f - 6.0f;
            float centerY = (float)frameY + (float)frameHeight / 2f + 10.0f;

            matrices.method_46416(centerX, centerY, 200.0f);
            float scale = 6.5f;
            matrices.method_22905(scale, scale, scale);
            matrices.method_46416(-8.0f, -8.0f, 0.0f);

            class_308.method_24211();
            context.method_51427(stack, 0, 0);
            class_308.method_24210();

            matrices.method_22909();
        }

        // List area mirrors the menu layout on the right side of the screen
        int listX = backgroundX + 180 - 39;
        // listX is backgroundX + 141 and listY backgroundY + 45; the mouse-move and click handlers
        // repeat these values and the row bounds, so all three must change together.
        int listY = backgroundY + 45;
        int listWidth = 200;

        // Clearing both indexes keeps the preview, description, action button and quantity readout
        // from using an index into an empty list.
        if (getSize() == 0){
            selected = -1;
            hovered = -1;
        } // reset when empty

        // Draws up to four rows from scroll onward; idx is absolute, so comparing it with selected
        // and hovered needs no scroll correction.
        for (int i = 0; i < MAX_VISIBLE_ITEMS; i++) {
            int idx = i + scroll;
            if (idx >= getSize()) break;
            int y = listY + i * ITEM_HEIGHT;

            // Centres text vertically in the 25px row and lifts it 4px; with a line height of 9
            // that is row y + 8 - 4 = y + 4.
            int baseTextY = y + (ITEM_HEIGHT - client.field_1772.field_2000) / 2 + TEXT_BASELINE_NUDGE_Y;
            boolean sel = (selected == idx);
            boolean hov = (hovered == idx);
            int textColor = sel ? 0xFFAA00 : (hov ? 0xFFFFFF : 0xE0E0E0);

            int rowLeft   = listX - 4;
            int rowRight  = rowLeft + listWidth + 8;
            int rowTop    = y - 2;
            int rowBottom = y + ITEM_HEIGHT - 6;

            // ---- Row background (hover/selection) — uses the same rowLeft/rowRight bounds
            int bgCol = sel ? 0x80FFFFFF
                        : (hov ? 0x40202020 : 0x00000000);
            // Only the top byte is tested, so a colour with alpha 0 draws nothing; rows that are
            // neither selected nor hovered use 0 and are skipped.
            if ((bgCol >>> 24) != 0) {
                context.method_25294(rowLeft, rowTop, rowRight, rowBottom, bgCol);
            }

            if (tab == Tab.BUY) {
                BuyEntry e = buy.get(idx);

                // Product icon on the left. This is intentionally generic, not Pokémon-specific:
                // shop entries may be regular items, a range of species, or multiple items joined
                // by commas.
                List<ProductDisplayEntry> products = parseProductDisplayEntries(e);
                // ITEM_HEIGHT / 2 - 12 is 0 with integer division, so icons start at the row's own
                // y.
                int productIconY = y + ITEM_HEIGHT / 2 - 12;
                int productSlots = renderListProductIcons(context, client, products, listX - 1, productIconY, baseTextY);
                // The name starts after the icon slots: 1 slot gives listX + 24 and 3 slots give
                // listX + 54.
                int nameXBuy = listX + 24 + Math.max(0, productSlots - 1) * LIST_PRODUCT_ICON_SPACING;

                // Money rows right-align the price 6px from the list's right edge and shrink the
                // name to stay 6px clear of it, which can cut the name to "..." or to nothing.
                if (!e.isTrade()) {
                    String pstr = "$" + e.price();
                    int pw = client.field_1772.method_1727(pstr);
                    int px = listX + listWidth - pw - 6;

                    int maxNameWidth = Math.max(0, px - nameXBuy - 6);
                    String displayName = fitTextToWidth(client, productDisplayName(products, e.stack()), maxNameWidth);
                    context.method_51439(client.field_1772, class_2561.method_43470(displayName), nameXBuy, baseTextY, 0xFFFFFF, true);
                    context.method_51439(client.field_1772, class_2561.method_43470(pstr), px, baseTextY, 0xFFFFFF, true);
                } else {
                    // Trade rows show up to three cost icons right-aligned in 18px steps with
                    // their counts; two costs start at listX + 160 and end at listX + 194, and a
                    // "+" past the list edge marks more than three.
                    List<CostDisplayEntry> costs = parseCostDisplayEntries(e);
                    int costSlots = Math.min(MAX_LIST_PRODUCT_ICONS, costs.size());
                    int startIconX = listX + listWidth - 22 - Math.max(0, costSlots - 1) * 18;

                    int maxNameWidth = Math.max(0, startIconX - nameXBuy - 6);
                    String displayName = fitTextToWidth(client, productDisplayName(products, e.stack()), maxNameWidth);
                    context.method_51439(client.field_1772, class_2561.method_43470(displayName), nameXBuy, baseTextY, 0xFFFFFF, true);

                    int iconY = y + ITEM_HEIGHT / 2 - 12;
                    for (int c = 0; c < costSlots; c++) {
                        CostDisplayEntry cost = costs.get(c);
                        // The count is set on a copy, so the parsed entry's stack keeps its own
                        // count.
                        class_1799 costStack = cost.stack().method_7972();
                        costStack.method_7939(Math.max(1, cost.count()));
                        int iconX = startIconX + c * 18;
                        context.method_51427(costStack, iconX, iconY);
                        context.method_51431(client.field_1772, costStack, iconX, iconY);
                    }

                    if (costs.size() > costSlots) {
                        context.method_51439(client.field_1772, class_2561.method_43470("+"), listX + listWidth - 2, baseTextY, 0xFFFFFF, true);
                    }
                }
            } else {
                // Sell rows show the stack itself, its full name without fitting, and the unit
                // price right-aligned.
                SellEntry e = sell.get(idx);
                context.method_51427(e.stack(), listX - 1, y + ITEM_HEIGHT / 2 - 12);
                int nameXSell = listX + 24;
                context.method_51439(client.field_1772, e.stack().method_7964(), nameXSell, baseTextY, 0xFFFFFF, true);
                String pstr = "$" + e.price();
                int pw = client.field_1772.method_1727(pstr);
                int px = listX + listWidth - pw - 6;
                context.method_51439(client.field_1772, class_2561.method_43470(pstr), px, baseTextY, 0xFFFFFF, true);
            }
        }

        // Scrollbar matches the menu style
        int visible = Math.min(MAX_VISIBLE_ITEMS, getSize());
        // Shown only when rows exceed four; e.g. 10 entries give totalScrollable 6, a 112px track,
        // a knob of max(12, (int)(112 * 0.4)) = 44px, and at scroll 3 the knob sits (int)(0.5 *
        // 68) = 34px down the track.
        int totalScrollable = Math.max(0, getSize() - visible);
        if (totalScrollable > 0) {
            int trackTop = listY - 10;
            int trackHeight = MAX_VISIBLE_ITEMS * ITEM_HEIGHT + 12;
            int knobHeight = Math.max(12, (int)(trackHeight * ((float)visible / Math.max(1, getSize()))));
            int knobTravel = trackHeight - knobHeight;
            int knobY = trackTop + (int)((float)scroll / totalScrollable * knobTravel);

            // The track sits between 12 and 4px in from the panel's right edge, just right of the
            // row backgrounds, which end 15px in.
            int trackLeft = backgroundX + BACKGROUND_WIDTH - 12;
            int trackRight = backgroundX + BACKGROUND_WIDTH - 4;
            context.method_25294(trackLeft, trackTop, trackRight, trackTop + trackHeight, 0x30FFFFFF);
            context.method_25294(trackLeft + 1, knobY, trackRight - 1, knobY + knobHeight, 0x90FFFFFF);
        }

        // Selected quantity and price
        if (selected >= 0 && ((tab == Tab.BUY && selected < buy.size()) || (tab == Tab.SELL && selected < sell.size()))) {
            // The check against the active list's size keeps a stale selection from reading past
            // its end.
            int quantityX = backgroundX + BACKGROUND_WIDTH + 10;
            int quantityY = backgroundY + 30;

            String qtyText = Integer.toString(selectedQuantity);
            int qtyWidth = client.field_1772.method_1727(qtyText);

            // The quantity text is centred on quantityX + 18, one pixel further left.
            context.method_51439(client.field_1772, class_2561.method_43470(qtyText), quantityX + 18 - qtyWidth / 2 - 1, quantityY + 23, 0xFFFFFF, false);

            String priceText;
            // Trades show a cost summary instead of money; e.g. one cost of 5 per unit at quantity
            // 3 reads "x15".
            if (tab == Tab.BUY && buy.get(selected).isTrade()) {
                priceText = tradeSummary(buy.get(selected), selectedQuantity);
            } else {

                int unitPrice = (tab == Tab.BUY) ? buy.get(selected).price() : sell.get(selected).price();
                int total = selectedQuantity * unitPrice;
                priceText = "$" + total;
            }

            // The price is right-aligned to quantityX + 68 but never starts left of both quantityX
            // + 32 and 6px past the quantity text, so a long price extends right instead of
            // covering the number.
            int priceWidth = client.field_1772.method_1727(priceText);
            int priceRight = quantityX + 76 - 8;
            int minGap = 6;
            int qtyCenterX = quantityX + 18;
            int qtyRight = qtyCenterX + qtyWidth / 2;
            int minLeft = Math.max(quantityX + 18 + 8 + minGap, qtyRight + minGap);
            int priceLeft = priceRight - priceWidth;
            if (priceLeft < minLeft) priceLeft = minLeft;

            context.method_51439(client.field_1772, class_2561.method_43470(priceText), priceLeft, quantityY + 23, 0xFFFFFF, false);
        }
    }

    /**
     * Recomputes hovered on every mouse move with the same row bounds as the render pass, taking
     * the first visible row that contains the pointer, and leaves -1 when none does.
     */
    @Override
    public void method_16014(double mouseX, double mouseY) {
        super.method_16014(mouseX, mouseY);
        int backgroundX = (this.field_22789 - BACKGROUND_WIDTH) / 2;
        int backgroundY = (this.field_22790 - BACKGROUND_HEIGHT) / 2;
        int listX = backgroundX + 180 - 39;
        int listY = backgroundY + 45;
        int listWidth = 200;

        hovered = -1;
        for (int i = 0; i < MAX_VISIBLE_ITEMS; i++) {
            int idx = i + scroll;
            if (idx >= getSize()) break;
            int y = listY + i * ITEM_HEIGHT;
            int rowLeft = listX - 4;
            int rowRight = rowLeft + listWidth + 8;
            int rowTop = y - 2;
            int rowBottom = y + ITEM_HEIGHT - 6;
            if (mouseX >= rowLeft && mouseX <= rowRight && mouseY >= rowTop && mouseY <= rowBottom) {
                hovered = idx; break;
            }
        }
    }

    private boolean isKeyPressed(int glfwKey) {
        long windowHandle = class_310.method_1551().method_22683().method_4490();
        return GLFW.glfwGetKey(windowHandle, glfwKey) == GLFW.GLFW_PRESS;
    }

    private void updateQuantity(int delta) {
        int size = (tab == Tab.BUY) ? buy.size() : sell.size();
        if (selected < 0 || selected >= size) return;
        selectedQuantity = Math.max(1, selectedQuantity + delta);
    }

    /**
     * Moves exactly one row per wheel event whatever the amount, with negative amounts scrolling
     * down; with 10 entries maxScroll is 6, and false is returned at either limit or for an amount
     * of 0.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int maxScroll = Math.max(0, getSize() - MAX_VISIBLE_ITEMS);
        if (verticalAmount < 0 && scroll < maxScroll) {
            scroll++;
            return true;
        }
        if (verticalAmount > 0 && scroll > 0) {
            scroll--;
            return true;
        }
        return false;
    }

    /**
     * Widgets get the click first through super, so a press on a button never also selects a row;
     * a click on a row selects it and resets quantity to 1, and clicks elsewhere keep the
     * selection.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (super.method_25402(mouseX, mouseY, button)) return true;

        int backgroundX = (this.field_22789 - BACKGROUND_WIDTH) / 2;
        int backgroundY = (this.field_22790 - BACKGROUND_HEIGHT) / 2;
        int listX = backgroundX + 180 - 39;
        int listY = backgroundY + 45;
        int listWidth = 200;

        for (int i = 0; i < MAX_VISIBLE_ITEMS; i++) {
            int idx = i + scroll;
            if (idx >= getSize()) break;
            int y = listY + i * ITEM_HEIGHT;
            int rowLeft = listX - 4;
            int rowRight = rowLeft + listWidth + 8;
            int rowTop = y - 2;
            int rowBottom = y + ITEM_HEIGHT - 6;
            if (mouseX >= rowLeft && mouseX <= rowRight && mouseY >= rowTop && mouseY <= rowBottom) {
                selected = idx;
                selectedQuantity = 1; // reset when switching
                return true;
            }
        }

        return false;
    }

    /** Renders the horizontal product icon stack used by buy rows. */
    private int renderListProductIcons(class_332 context, class_310 client, List<ProductDisplayEntry> products, int x, int y, int textY) {
        // Returns how many icon slots the row uses so the caller can offset the name, and an empty
        // list still reserves one; e.g. 5 products draw 2 icons, put "..." at x + 31 and return 3,
        // while 2 products return 2.
        if (products == null || products.isEmpty()) return 1;

        int visibleIcons = products.size() > MAX_LIST_PRODUCT_ICONS
                ? MAX_LIST_PRODUCT_ICONS - 1
                : products.size();
        visibleIcons = Math.max(0, Math.min(visibleIcons, products.size()));

        for (int i = 0; i < visibleIcons; i++) {
            ProductDisplayEntry product = products.get(i);
            int iconX = x + i * LIST_PRODUCT_ICON_SPACING;
            int iconY = y;
            // Only species sprites get the list nudge; item icons stay on the 15px slot grid.
            if (product != null && product.species() != null && !product.species().isEmpty()) {
                iconX += LIST_SPECIES_ICON_NUDGE_X;
                iconY += LIST_SPECIES_ICON_NUDGE_Y;
            }
            renderProductIcon(context, product, iconX, iconY, 16);
        }

        if (products.size() > visibleIcons) {
            int dotsX = x + visibleIcons * LIST_PRODUCT_ICON_SPACING + 1;
            context.method_51439(client.field_1772, class_2561.method_43470("..."), dotsX, textY, 0xFFFFFF, true);
            return visibleIcons + 1;
        }

        return Math.max(1, visibleIcons);
    }

    /** Small 2-column preview for joined item/Pokémon rewards in the right-hand panel. */
    private void renderPreviewProductIcons(class_332 context, List<ProductDisplayEntry> products, int x, int y) {
        // A single product is drawn large, a species at size 40 and an item at round(16 * 1.5) =
        // 24; several products form a two-column grid of 18px cells starting 2px up and left of
        // x,y.
        if (products == null || products.isEmpty()) return;
        if (products.size() == 1) {
            ProductDisplayEntry product = products.get(0);
            if (product.species() != null && !product.species().isEmpty()) {
                int size = Math.round(16f * PREVIEW_SPECIES_ICON_SCALE);
                renderProductIcon(context, product, x + PREVIEW_SPECIES_ICON_NUDGE_X, y + PREVIEW_SPECIES_ICON_NUDGE_Y, size);
            } else {
                renderProductIcon(context, product, x, y, Math.round(16f * DESC_ICON_SCALE));
            }
            return;
        }

        class_310 client = class_310.method_1551();
        // E.g. 6 products: 3 icons fill cells (col 0, row 0), (1, 0) and (0, 1), and "..." goes in
        // cell (1, 1), 4px lower to sit mid-cell.
        int visibleIcons = products.size() > MAX_PREVIEW_PRODUCT_ICONS
                ? MAX_PREVIEW_PRODUCT_ICONS - 1
                : products.size();
        visibleIcons = Math.max(0, Math.min(visibleIcons, products.size()));
        int cell = 18;
        int startX = x - 2;
        int startY = y - 2;
        for (int i = 0; i < visibleIcons; i++) {
            int col = i % 2;
            int row = i / 2;
            renderProductIcon(context, products.get(i), startX + col * cell, startY + row * cell, 16);
        }
        if (products.size() > visibleIcons) {
            int col = visibleIcons % 2;
            int row = visibleIcons / 2;
            context.method_51439(client.field_1772, class_2561.method_43470("..."), startX + col * cell, startY + row * cell + 4, 0xFFFFFF, true);
        }
    }

    /** Normal items and Pokémon sprites share this path. */
    private static void renderProductIcon(class_332 context, ProductDisplayEntry product, int x, int y, int size) {
        if (product == null) return;
        class_310 client = class_310.method_1551();
        int count = Math.max(1, product.count());

        // Species are drawn 4px larger than size and 2px up-left, so a 16px slot gets a 20px
        // sprite around it; counts above 1 get an "xN" label whose right end sits 5px past x +
        // max(10, size).
        if (product.species() != null && !product.species().isEmpty()) {
            int speciesSize = Math.max(16, size + 4);
            PokemonIconRenderer.renderSpecies(context, x - 2, y - 2, speciesSize, product.species());
            if (count > 1 && client != null && client.field_1772 != null) {
                String countText = "x" + count;
                int tx = x + Math.max(10, size) - client.field_1772.method_1727(countText) + 5;
                int ty = y + Math.max(8, size) - 6;
                context.method_51439(client.field_1772, class_2561.method_43470(countText), tx, ty, 0xFFFFFF, true);
            }
            return;
        }

        class_1799 stack = product.stack();
        if (stack == null || stack.method_7960()) return;
        // A copy is drawn so that setting the display count does not change the product's stored
        // stack; counts below 1 are shown as 1.
        class_1799 renderStack = stack.method_7972();
        renderStack.method_7939(count);
        if (size == 16) {
            context.method_51427(renderStack, x, y);
            if (client != null && client.field_1772 != null) context.method_51431(client.field_1772, renderStack, x, y);
            return;
        }

        // Other sizes translate to x,y before scaling so the scale does not move the origin; size
        // 24 gives 1.5x with the item drawn at 0,0.
        float s = size / 16f;
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0);
        context.method_51448().method_22905(s, s, 1f);
        context.method_51427(renderStack, 0, 0);
        if (client != null && client.field_1772 != null) context.method_51431(client.field_1772, renderStack, 0, 0);
        context.method_51448().method_22909();
    }

    /** A display-only product represented by a concrete item stack and optional species icon/name. */
    @Environment(EnvType.CLIENT)
    private record ProductDisplayEntry(class_1799 stack, String species, String name, int count) {}

    /**
     * productKey is split on top-level commas and each token parsed alone, dropping tokens that
     * resolve to nothing; if none are left, or the key is blank, the entry's stack is used, so any
     * entry with a non-empty stack yields at least one product.
     */
    private static List<ProductDisplayEntry> parseProductDisplayEntries(BuyEntry entry) {
        List<ProductDisplayEntry> out = new ArrayList<>();
        if (entry == null) return out;
        String raw = entry.productKey() == null ? "" : entry.productKey().trim();
        if (!raw.isEmpty()) {
            for (String token : splitCommaTokens(raw)) {
                ProductDisplayEntry product = productFromToken(token);
                if (product != null) out.add(product);
            }
        }
        if (out.isEmpty()) {
            ProductDisplayEntry fallback = productFromStack(entry.stack());
            if (fallback != null) out.add(fallback);
        }
        return out;
    }

    /**
     * Uses the stack's name, falling back to the prettified species key only when that name is
     * empty; count is the stack's count, at least 1.
     */
    private static ProductDisplayEntry productFromStack(class_1799 stack) {
        if (stack == null || stack.method_7960()) return null;
        String species = getSpeciesFromStack(stack);
        String name = stack.method_7964().getString();
        if ((name == null || name.isEmpty()) && species != null) name = prettifyTokenName(species);
        return new ProductDisplayEntry(stack, species, name == null ? "" : name, Math.max(1, stack.method_7947()));
    }

    private static ProductDisplayEntry productFromToken(String raw) {
        ParsedProductDisplay parsed = ParsedProductDisplay.parse(raw);
        if (parsed == null || parsed.key().isEmpty()) return null;
        String token = parsed.key();
        int count = Math.max(1, parsed.count());

        GiveCommandProductDisplay commandProduct = GiveCommandProductDisplay.parse(token, count);
        if (commandProduct != null) {
            class_2960 commandId = resolveItemIdentifier(commandProduct.itemIdText());
            if (commandId != null && class_7923.field_41178.method_10250(commandId)) {
                class_1792 commandItem = class_7923.field_41178.method_10223(commandId);
                if (commandItem != null && commandItem != class_1802.field_8162) {
                    class_1799 stack = new class_1799(commandItem);
                    int commandCount = Math.max(1, commandProduct.count());
                    stack.method_7939(commandCount);
                    return new ProductDisplayEntry(stack, null, stack.method_7964().getString(), commandCount);
                }
            }
        }

        // Falls back to the token's first identifier, e.g. "minecraft:potion[...]" gives
        // "minecraft:potion", and accepts it only if registered and not class_1802.field_8162.
        String idToken = firstIdentifierToken(token);
        class_2960 id = resolveItemIdentifier(idToken);
        if (id != null && class_7923.field_41178.method_10250(id)) {
            class_1792 item = class_7923.field_41178.method_10223(id);
            if (item != null && item != class_1802.field_8162) {
                class_1799 stack = new class_1799(item);
                stack.method_7939(count);
                return new ProductDisplayEntry(stack, null, stack.method_7964().getString(), count);
            }
        }

        // Any token that is not a registered item is treated as a species: the normalized key goes
        // into the custom data component that getSpeciesFromStack reads, with a prettified custom
        // name, so list and preview code draw it as a species sprite.
        String species = normalizeSpeciesKey(token);
        if (species.isEmpty()) return null;
        class_1799 icon = new class_1799(class_1802.field_8448);
        icon.method_7939(count);
        class_2487 tag = new class_2487();
        tag.method_10582("kantonpcs_species", species);
        icon.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        icon.method_57379(class_9334.field_49631, class_2561.method_43470(prettifyTokenName(species)));
        return new ProductDisplayEntry(icon, species, prettifyTokenName(species), count);
    }

    /**
     * Joins non-empty product names with " + ", e.g. "Pikachu + Eevee"; a blank name falls back to
     * its product stack's name, and an all-empty result falls back to fallbackStack's name.
     */
    private static String productDisplayName(List<ProductDisplayEntry> products, class_1799 fallbackStack) {
        if (products == null || products.isEmpty()) {
            return fallbackStack == null || fallbackStack.method_7960() ? "" : fallbackStack.method_7964().getString();
        }
        StringBuilder out = new StringBuilder();
        for (ProductDisplayEntry product : products) {
            if (product == null) continue;
            String name = product.name() == null ? "" : product.name().trim();
            if (name.isEmpty() && product.stack() != null && !product.stack().method_7960()) name = product.stack().method_7964().getString();
            if (name.isEmpty()) continue;
            if (out.length() > 0) out.append(" + ");
            out.append(name);
        }
        if (out.length() == 0 && fallbackStack != null && !fallbackStack.method_7960()) return fallbackStack.method_7964().getString();
        return out.toString();
    }

    /**
     * Returns the text unchanged if it fits, else the longest trimmed prefix that fits with "..."
     * appended, shortening one character at a time; if "..." alone is too wide it returns as many
     * dots as fit, and a width of 0 or less returns an empty string.
     */
    private static String fitTextToWidth(class_310 client, String raw, int maxWidth) {
        String text = raw == null ? "" : raw.trim();
        if (client == null || client.field_1772 == null || text.isEmpty()) return text;
        if (maxWidth <= 0) return "";
        if (client.field_1772.method_1727(text) <= maxWidth) return text;
        String suffix = "...";
        if (client.field_1772.method_1727(suffix) > maxWidth) {
            StringBuilder small = new StringBuilder();
            for (int i = 0; i < suffix.length(); i++) {
                String next = small.toString() + suffix.charAt(i);
                if (client.field_1772.method_1727(next) > maxWidth) break;
                small.append(suffix.charAt(i));
            }
            return small.toString();
        }
        for (int end = text.length(); end > 0; end--) {
            String candidate = text.substring(0, end).trim() + suffix;
            if (client.field_1772.method_1727(candidate) <= maxWidth) return candidate;
        }
        return suffix;
    }

    /**
     * A give command yields its item id; otherwise a trailing count such as " x3" or "x3" is
     * removed and everything from the first bracket or space on is dropped.
     */
    private static String firstIdentifierToken(String raw) {
        String s = raw == null ? "" : raw.trim();
        if (s.isEmpty()) return "";
        ParsedGiveDisplayCommand command = ParsedGiveDisplayCommand.parse(s);
        if (command != null) return command.itemIdText();
        Matcher countMatcher = Pattern.compile("^(.+?)(?:\\s+[xX]\\s*\\d+|\\s*[xX]\\d+)$").matcher(s);
        if (countMatcher.matches()) s = countMatcher.group(1).trim();
        return extractBaseItemId(s);
    }

    private static List<String> splitCommaTokens(String raw) {
        return splitTopLevel(raw, ',');
    }

    private static List<String> splitPipeTokens(String raw) {
        return splitTopLevel(raw, '|');
    }

    /**
     * Splits only on delimiters outside brackets, braces, parentheses and quotes, so "potion[a,b],
     * apple" gives two tokens; a backslash keeps the next character literal and stays in the
     * token, closers without an opener are ignored instead of going negative, and tokens are
     * trimmed with empty ones dropped.
     */
    private static List<String> splitTopLevel(String raw, char delimiter) {
        List<String> out = new ArrayList<>();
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

            if (ch == delimiter && square == 0 && curly == 0 && paren == 0) {
                String token = cur.toString().trim();
                if (!token.isEmpty()) out.add(token);
                cur.setLength(0);
            } else {
                cur.append(ch);
            }
        }

        // The text after the last delimiter is added here, so input with no delimiter yields one
        // token.
        String token = cur.toString().trim();
        if (!token.isEmpty()) out.add(token);
        return out;
    }

    /**
     * Keeps only the text before the first comma and first space, strips the known prefixes, then
     * anything up to a colon, and lowercases: "cobblemon:Pikachu shiny" gives "pikachu", and
     * "pokemon:cobblemon:mew" loses both prefixes to give "mew".
     */
    private static String normalizeSpeciesKey(String raw) {
        String s = raw == null ? "" : raw.trim();
        if (s.isEmpty()) return "";
        int comma = s.indexOf(',');
        if (comma >= 0) s = s.substring(0, comma).trim();
        int sp = s.indexOf(' ');
        String first = sp >= 0 ? s.substring(0, sp) : s;
        String t = first;
        if (t.startsWith("pokemon:")) t = t.substring("pokemon:".length());
        if (t.startsWith("poke:")) t = t.substring("poke:".length());
        if (t.startsWith("cobblemon:")) t = t.substring("cobblemon:".length());
        // A bare prefix with no colon is cut only if something follows it, so a token equal to the
        // prefix alone stays as it is.
        if (t.startsWith("cobblemon") && t.indexOf(':') < 0) {
            String cut = t.substring("cobblemon".length());
            if (!cut.isEmpty()) t = cut;
        }
        int colon = t.indexOf(':');
        // A colon in last position is left in place, so "abc:" stays "abc:".
        if (colon >= 0 && colon < t.length() - 1) t = t.substring(colon + 1);
        return t.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Turns underscores and hyphens into single spaces and capitalizes the first letter of each
     * word, leaving the other letters as given: "mr_mime" gives "Mr Mime" and "iv__sweets" gives
     * "Iv Sweets".
     */
    private static String prettifyTokenName(String raw) {
        String s = raw == null ? "" : raw.trim();
        if (s.isEmpty()) return "";
        s = s.replace('_', ' ').replace('-', ' ');
        StringBuilder out = new StringBuilder();
        boolean upper = true;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (Character.isWhitespace(ch)) {
                if (out.length() > 0 && out.charAt(out.length() - 1) != ' ') out.append(' ');
                upper = true;
                continue;
            }
            if (upper) {
                out.append(Character.toUpperCase(ch));
                upper = false;
            } else {
                out.append(ch);
            }
        }
        return out.toString().trim();
    }

    /**
     * Accepts a full give command, multiplying its count by the outer count, or a non-command
     * token containing '[' whose base id is a registered item, keeping the outer count; any other
     * token gives null so productFromToken moves on to plain ids.
     */
    @Environment(EnvType.CLIENT)
    private record GiveCommandProductDisplay(String itemIdText, int count) {
        static GiveCommandProductDisplay parse(String raw, int outerCount) {
            String s = raw == null ? "" : raw.trim();
            if (s.isEmpty()) return null;
            ParsedGiveDisplayCommand command = ParsedGiveDisplayCommand.parse(s);
            if (command == null) {
                if (s.indexOf('[') >= 0) {
                    String base = extractBaseItemId(s);
                    class_2960 id = resolveItemIdentifier(base);
                    if (id != null && class_7923.field_41178.method_10250(id) && class_7923.field_41178.method_10223(id) != class_1802.field_8162) {
                        return new GiveCommandProductDisplay(base, Math.max(1, outerCount));
                    }
                }
                return null;
            }
            return new GiveCommandProductDisplay(command.itemIdText(), safeMultiply(command.count(), outerCount));
        }
    }

    @Environment(EnvType.CLIENT)
    private record ParsedGiveDisplayCommand(String itemIdText, int count) {
        static ParsedGiveDisplayCommand parse(String raw) {
            String cmd = raw == null ? "" : raw.trim();
            if (cmd.startsWith("/")) cmd = cmd.substring(1).trim();
            if (cmd.isEmpty()) return null;
            List<String> tokens = splitCommandTokens(cmd);
            if (tokens.size() < 3) return null;

            String root = tokens.get(0).toLowerCase(Locale.ROOT);
            if (!root.equals("give") && !root.equals("minecraft:give")) return null;

            String itemSpec = tokens.get(2) == null ? "" : tokens.get(2).trim();
            if (itemSpec.isEmpty()) return null;

            String base = extractBaseItemId(itemSpec);
            class_2960 id = resolveItemIdentifier(base);
            if (id == null || !class_7923.field_41178.method_10250(id)) return null;
            class_1792 item = class_7923.field_41178.method_10223(id);
            if (item == class_1802.field_8162) return null;

            int count = 1;
            if (tokens.size() >= 4) {
                try {
                    count = Math.max(1, Integer.parseInt(tokens.get(3)));
                } catch (Exception ignored) {
                    count = 1;
                }
            }
            return new ParsedGiveDisplayCommand(base, count);
        }
    }

    /**
     * Treats values below 1 as 1 and caps the product at Integer.MAX_VALUE; e.g. 70000 * 70000 =
     * 4,900,000,000 comes back as 2,147,483,647.
     */
    private static int safeMultiply(int a, int b) {
        long result = (long) Math.max(1, a) * (long) Math.max(1, b);
        if (result > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return (int) result;
    }

    /**
     * Cuts at the first bracket, then at the first space: "minecraft:potion[potion_contents=x] 2"
     * gives "minecraft:potion".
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

    /**
     * Splits an optional trailing count from a token: "cheri_berry x10", "cheri_berry X 10" and
     * "cheri_berryx10" all give key "cheri_berry" and 10; a count too large for int falls back to
     * 1, and 0 becomes 1.
     */
    @Environment(EnvType.CLIENT)
    private record ParsedProductDisplay(String key, int count) {
        static ParsedProductDisplay parse(String raw) {
            String s = raw == null ? "" : raw.trim();
            if (s.isEmpty()) return null;
            int count = 1;
            Matcher m = Pattern.compile("^(.+?)(?:\\s+[xX]\\s*(\\d+)|\\s*[xX](\\d+))?$").matcher(s);
            if (m.matches()) {
                String key = m.group(1) == null ? "" : m.group(1).trim();
                String c = m.group(2) != null ? m.group(2) : m.group(3);
                if (c != null && !c.isEmpty()) {
                    try {
                        count = Math.max(1, Integer.parseInt(c));
                    } catch (Exception ignored) {
                        count = 1;
                    }
                }
                return new ParsedProductDisplay(key, count);
            }
            return new ParsedProductDisplay(s, count);
        }
    }

    /**
     * No resolved costs read "Trade", one cost reads its per-unit count times quantity, and
     * several read as a count such as "3 items".
     */
    private static String tradeSummary(BuyEntry entry, int quantity) {
        List<CostDisplayEntry> costs = parseCostDisplayEntries(entry);
        if (costs.isEmpty()) return "Trade";
        if (costs.size() == 1) return "x" + (Math.max(1, costs.get(0).count()) * Math.max(1, quantity));
        return costs.size() + " items";
    }

    /** Parses a readable display list, cycling through alternatives over time. */
    private static List<CostDisplayEntry> parseCostDisplayEntries(BuyEntry entry) {
        // costKey wins; without it, costItemId and costCount become text such as
        // "minecraft:emerald x3", with no suffix for a count of 1. Commas separate groups and
        // pipes separate alternatives, one alternative per group is shown via cycleIndex, and
        // costCount is the default count only for a single group with a single alternative.
        List<CostDisplayEntry> out = new ArrayList<>();
        if (entry == null) return out;
        String raw = entry.costKey() == null ? "" : entry.costKey().trim();
        if (raw.isEmpty() && entry.costItemId() != null && entry.costCount() > 0) {
            raw = entry.costItemId().toString() + (entry.costCount() == 1 ? "" : " x" + entry.costCount());
        }
        List<String> groups = splitCommaTokens(raw);
        boolean singleGroup = groups.size() == 1;
        for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
            List<String> alternatives = splitPipeTokens(groups.get(groupIndex));
            boolean singleAlternative = alternatives.size() == 1;
            List<CostDisplayEntry> parsedAlternatives = new ArrayList<>();
            for (String alternative : alternatives) {
                ParsedCostDisplay parsed = ParsedCostDisplay.parse(alternative, singleGroup && singleAlternative ? entry.costCount() : 1);
                if (parsed == null || parsed.itemIdText().isEmpty()) continue;
                class_2960 id = resolveItemIdentifier(parsed.itemIdText());
                // Alternatives that do not resolve are skipped, and a group with none left adds
                // nothing, so the result can be shorter than the number of groups.
                if (id == null) continue;
                class_1792 costItem = class_7923.field_41178.method_10223(id);
                if (costItem != null && costItem != class_1802.field_8162) {
                    parsedAlternatives.add(new CostDisplayEntry(new class_1799(costItem), Math.max(1, parsed.count())));
                }
            }
            if (!parsedAlternatives.isEmpty()) {
                out.add(parsedAlternatives.get(cycleIndex(groupIndex, parsedAlternatives.size())));
            }
        }
        return out;
    }

    /**
     * Picks a position that advances every 20 ticks, with salt offsetting each group so groups
     * show different positions at once; e.g. tick 100, salt 1, size 3 gives (5 + 1) % 3 = 0, and
     * without a world wall-clock milliseconds / 50 stand in for ticks.
     */
    private static int cycleIndex(int salt, int size) {
        if (size <= 1) return 0;
        class_310 mc = class_310.method_1551();
        long ticks = (mc != null && mc.field_1687 != null) ? mc.field_1687.method_8510() : System.currentTimeMillis() / 50L;
        return (int) ((ticks / 20L + salt) % size);
    }

    @Environment(EnvType.CLIENT)
    private record CostDisplayEntry(class_1799 stack, int count) {}

    /**
     * Same count-suffix parsing as ParsedProductDisplay, except the count defaults to a positive
     * defaultCount; e.g. "emerald" with defaultCount 4 gives 4, while "emerald x2" gives 2 either
     * way.
     */
    @Environment(EnvType.CLIENT)
    private record ParsedCostDisplay(String itemIdText, int count) {
        static ParsedCostDisplay parse(String raw, int defaultCount) {
            String s = raw == null ? "" : raw.trim();
            if (s.isEmpty()) return null;
            int count = defaultCount > 0 ? defaultCount : 1;
            Matcher m = Pattern.compile("^(.+?)(?:\\s+[xX]\\s*(\\d+)|\\s*[xX](\\d+))?$").matcher(s);
            if (m.matches()) {
                String idPart = m.group(1) == null ? "" : m.group(1).trim();
                String c = m.group(2) != null ? m.group(2) : m.group(3);
                if (c != null && !c.isEmpty()) {
                    try {
                        count = Math.max(1, Integer.parseInt(c));
                    } catch (Exception ignored) {
                        count = defaultCount > 0 ? defaultCount : 1;
                    }
                }
                return new ParsedCostDisplay(idPart, count);
            }
            return new ParsedCostDisplay(s, count);
        }
    }

    /**
     * Lookup order is the id as written, then the same path under minecraft, then the first
     * registered id with that path in the "cobblemon" namespace, then the first with that path in
     * any namespace, else null; the last two steps scan every registered item id.
     */
    private static class_2960 resolveItemIdentifier(String raw) {
        if (raw == null) return null;
        String s = raw.trim();
        if (s.isEmpty()) return null;
        try {
            class_2960 given = class_2960.method_60654(s);
            if (class_7923.field_41178.method_10250(given)) return given;
            String path = given.method_12832();
            class_2960 mc = class_2960.method_60655("minecraft", path);
            if (class_7923.field_41178.method_10250(mc)) return mc;
            java.util.Optional<class_2960> cobblemon = class_7923.field_41178.method_10235().stream()
                    .filter(id -> id.method_12832().equals(path))
                    .filter(id -> "cobblemon".equals(id.method_12836()))
                    .findFirst();
            if (cobblemon.isPresent()) return cobblemon.get();
            return class_7923.field_41178.method_10235().stream()
                    .filter(id -> id.method_12832().equals(path))
                    .findFirst()
                    .orElse(null);
        } catch (Exception ignored) {
        }
        // Reached only if the first block threw; it reruns the same chain with the whole text as
        // the path.
        try {
            class_2960 mc = class_2960.method_60655("minecraft", s);
            if (class_7923.field_41178.method_10250(mc)) return mc;
            java.util.Optional<class_2960> cobblemon = class_7923.field_41178.method_10235().stream()
                    .filter(id -> id.method_12832().equals(s))
                    .filter(id -> "cobblemon".equals(id.method_12836()))
                    .findFirst();
            if (cobblemon.isPresent()) return cobblemon.get();
            return class_7923.field_41178.method_10235().stream()
                    .filter(id -> id.method_12832().equals(s))
                    .findFirst()
                    .orElse(null);
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    public boolean method_25421() { return false; }
}
