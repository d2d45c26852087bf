/*
 * Client screen shown to a player for a trader NPC's trade. The left box shows the offered species
 * and the right box the requested one, each as an icon with its normalized id below it. The NPC's
 * UUID and both ids come in through the constructor, with null ids becoming empty. Trade sends a
 * packet with the UUID and the slot selected in Cobblemon's client storage, then closes the
 * screen; Close only closes it.
 */
package net.briretra.kantonpcs.screen.custom.tradernpc;

import com.cobblemon.mod.common.client.CobblemonClient;

import java.util.UUID;

import net.briretra.kantonpcs.network.packet.custom.PerformTraderTradeC2SPacket;
import net.briretra.kantonpcs.screen.ui.TexturedButtonWidget;
import net.briretra.kantonpcs.util.PokemonIconRenderer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class TraderNpcPlayerTradeScreen extends class_437 {
    private static final class_2960 BG = class_2960.method_60655("kantonpcs", "textures/gui/pokemons_npc_screen.png");
    private static final int BASE_W = 360, BASE_H = 225;

    private final UUID npcUuid;
    private final String requestSpecies;
    private final String offerSpecies;

    private int selectedSlot = 0;
    private TexturedButtonWidget tradeButton;
    private final boolean alreadyTraded;

    public TraderNpcPlayerTradeScreen(UUID npcUuid, String requestSpecies, String offerSpecies) {
        // The three-argument form passes false for alreadyTraded.
        this(npcUuid, requestSpecies, offerSpecies, false);
    }

    public TraderNpcPlayerTradeScreen(UUID npcUuid, String requestSpecies, String offerSpecies, boolean alreadyTraded) {
        super(class_2561.method_43470("Trade"));
        this.npcUuid = npcUuid;
        this.requestSpecies = requestSpecies == null ? "" : requestSpecies;
        this.offerSpecies = offerSpecies == null ? "" : offerSpecies;
        this.alreadyTraded = alreadyTraded;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        int x = (this.field_22789 - BASE_W) / 2;
        int y = (this.field_22790 - BASE_H) / 2;

        int bw = 90, bh = 20;
        this.method_37063(new TexturedButtonWidget(x + 20, y + BASE_H - 45, bw, bh, class_2561.method_43470("Close"), b -> {
            if (this.field_22787 != null) this.field_22787.method_1507(null);
        }));

        tradeButton = new TexturedButtonWidget(x + BASE_W - 20 - bw, y + BASE_H - 45, bw, bh, class_2561.method_43470("Trade"), b -> performTrade());
        this.method_37063(tradeButton);
    }

    /**
     * Trims, lowercases with the default locale and maps spaces and hyphens to underscores, so
     * "Ho-Oh" becomes "ho_oh". The result is used both for the icon lookup and for the caption.
     */
    private static String normalizeId(String raw) {
        if (raw == null) return "";
        return raw.trim().toLowerCase().replace(' ', '_').replace('-', '_');
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Draws the background directly instead of calling the parent render, which would paint
        // over the boxes drawn next.
        method_25420(ctx, mouseX, mouseY, delta);

        int x = (this.field_22789 - BASE_W) / 2;
        int y = (this.field_22790 - BASE_H) / 2;

        int size = 96;
        int leftX  = x + 28;
        // Two 96 px boxes sit 28 px in from each side; the right box is at x + 360 - 28 - 96 = x +
        // 236.
        int rightX = x + BASE_W - 28 - size;
        int boxY   = y + 40;

        drawBox(ctx, leftX, boxY, size, size);
        drawBox(ctx, rightX, boxY, size, size);

        // Widgets are drawn after the boxes so the buttons stay visible over them; only the
        // widgets, as super.method_25394 would draw the background again over the boxes.
        for (class_364 child : this.method_25396()) {
            if (child instanceof class_4068 drawable) drawable.method_25394(ctx, mouseX, mouseY, delta);
        }

        ctx.method_51448().method_22903();
        // Moves the titles, icons and captions 400 units forward in depth so they draw over the
        // boxes and widgets; the matching pop is at the end of the method.
        ctx.method_51448().method_46416(0.0F, 0.0F, 400.0F);

        class_2561 rightTitle = class_2561.method_43471("kantonpcs.trader.looking_for");
        ctx.method_27535(this.field_22793, class_2561.method_43471("kantonpcs.trader.given_cobblemon"), x + 42, y + 44, 0xFFFFFFFF);
        int rtw = this.field_22793.method_27525(rightTitle);
        // The right title is right-aligned so it ends 44 px from the panel's right edge.
        ctx.method_27535(this.field_22793, rightTitle, x + BASE_W - 44 - rtw, y + 44, 0xFFFFFFFF);

        // Icons are 80 px, centered with 8 px on each side and 4 px below the box top; captions
        // are centered under the icon, 6 px below the box.
        int iconSize = size - 16;
        int iconY = boxY + 4;
        int iconPad = (size - iconSize) / 2;

        int leftIconX = leftX + iconPad;
        int rightIconX = rightX + iconPad;

        PokemonIconRenderer.renderAny(ctx, leftIconX,  iconY, iconSize, normalizeId(offerSpecies));
        PokemonIconRenderer.renderAny(ctx, rightIconX, iconY, iconSize, normalizeId(requestSpecies));

        ctx.method_27534(this.field_22793, class_2561.method_43470(normalizeId(offerSpecies)), leftIconX + iconSize / 2, boxY + size + 6, 0xFFC0C0C0);
        ctx.method_27534(this.field_22793, class_2561.method_43470(normalizeId(requestSpecies)), rightIconX + iconSize / 2, boxY + size + 6, 0xFFC0C0C0);

        ctx.method_51448().method_22909();
    }

    private static void drawBox(class_332 ctx, int x, int y, int w, int h) {
        int border = 0xFF5F6A6A;
        int inner  = 0xFF7E8C8C;
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, border);
        ctx.method_25294(x, y, x + w, y + h, inner);
    }

    private void performTrade() {
        int slot = 0;
        // Falls back to slot 0 if reading Cobblemon's selected slot throws.
        try { slot = CobblemonClient.INSTANCE.getStorage().getSelectedSlot(); } catch (Throwable ignored) {}
        // The screen closes straight after sending, so the trade's outcome is not shown here.
        ClientPlayNetworking.send(new PerformTraderTradeC2SPacket(npcUuid, slot));
        if (this.field_22787 != null) this.field_22787.method_1507(null);
    }

    @Override public boolean method_25421() { return false; }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25420(ctx, mouseX, mouseY, delta);
        int x = (this.field_22789 - BASE_W) / 2;
        int y = (this.field_22790 - BASE_H) / 2;
        ctx.method_25290(BG, x, y, 0.0F, 0.0F, BASE_W, BASE_H, BASE_W, BASE_H);
    }
}
