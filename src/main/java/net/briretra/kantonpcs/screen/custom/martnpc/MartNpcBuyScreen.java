/*
 * Shows one NPC's items for sale and sends a purchase request for the row the player picked.
 * Clicks on the list set the selected row, the -/+ buttons move the quantity, and the buy button
 * sends BuyItemC2SPacket with the selected entry's stored index and the quantity. Drawing shows
 * the background, the player's money, one name and price line per item, the quantity box, then the
 * widgets. Init, drawing and click handling each work out the same centred 360x220 panel origin,
 * so all three must change together.
 */
package net.briretra.kantonpcs.screen.custom.martnpc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.briretra.kantonpcs.network.packet.custom.BuyItemC2SPacket;
import net.briretra.kantonpcs.util.PlayerMoneyManager;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class MartNpcBuyScreen extends class_437 {
    @Environment(EnvType.CLIENT)
    public record BuyEntry(class_1799 stack, int price, String desc, int index) {}

    private static final class_2960 BG = class_2960.method_60655("kantonpcs", "textures/gui/shop.png");
    private static final class_2960 QTY_BG = class_2960.method_60655("kantonpcs", "textures/gui/shop_quantity.png");

    private final UUID npcUuid;
    private final List<BuyEntry> items;
    /**
     * -1 means no row is chosen, and the buy button then sends nothing.
     */
    private int selected = -1;
    /**
     * The -/+ buttons keep this between 1 and 64.
     */
    private int quantity = 1;

    public MartNpcBuyScreen(UUID npcUuid, List<BuyEntry> items) {
        super(class_2561.method_43471("screen.kantonpcs.item_buy"));
        this.npcUuid = npcUuid;
        // Copied, so later changes to the caller's list do not reach this screen.
        this.items = new ArrayList<>(items);
    }

    @Override
    protected void method_25426() {
        int w = 360; int h = 220;
        // Centres the panel; with a window width of 480 the panel's left edge is at (480 - 360) /
        // 2 = 60.
        int x = (this.field_22789 - w) / 2;
        int y = (this.field_22790 - h) / 2;
        // -/+ buttons
        this.method_37063(class_4185.method_46430(class_2561.method_43470("-"), b -> { if (quantity > 1) quantity--; })
            .method_46434(x + 260, y + 180, 20, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("+"), b -> { if (quantity < 64) quantity++; })
            .method_46434(x + 282, y + 180, 20, 20).method_46431());
        // Buy button
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.kantonpcs.item_buy.buy"), b -> {
            if (selected >= 0 && selected < items.size()) {
                BuyEntry e = items.get(selected);
                // Sends the entry's own index() rather than its row number i, so rows need not
                // match the server's order.
                ClientPlayNetworking.send(new BuyItemC2SPacket(npcUuid, e.index(), quantity));
            }
        }).method_46434(x + 220, y + 150, 120, 20).method_46431());
        super.method_25426();
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        this.method_25420(ctx, mouseX, mouseY, delta);
        int w = 360; int h = 220;
        int x = (this.field_22789 - w) / 2;
        int y = (this.field_22790 - h) / 2;
        ctx.method_25290(BG, x, y, 0.0F, 0.0F, w, h, w, h);

        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            int money = PlayerMoneyManager.getMoney(client.field_1724);
            ctx.method_51439(client.field_1772, class_2561.method_43469("screen.kantonpcs.moneytext", new Object[]{money}), x + 12, y + 8, 0xFFFFFF, true);
        }

        // draw list
        int startY = y + 32; int rowH = 20;
        for (int i = 0; i < items.size(); i++) {
            BuyEntry e = items.get(i);
            // Rows start 32 px below the panel top, 20 px apart; with y = 40, row i = 2 is drawn
            // at 40 + 32 + 40 = 112.
            int ry = startY + i * rowH;
            // The selected row is tinted so the player can see which item the buy button will
            // send.
            int color = (i == selected) ? 0xFFEEAA : 0xFFFFFF;
            String name = e.stack().method_7964().getString();
            String priceTxt = "$" + e.price();
            ctx.method_51439(client.field_1772, class_2561.method_43470(name), x + 16, ry, color, false);
            ctx.method_51439(client.field_1772, class_2561.method_43470(priceTxt), x + 260, ry, color, false);
        }
        // quantity UI
        ctx.method_25290(QTY_BG, x + 210, y + 176, 0.0F, 0.0F, 140, 28, 140, 28);
        ctx.method_51439(client.field_1772, class_2561.method_43470("x" + quantity), x + 220, y + 182, 0xFFFFFF, false);

        // Only the widgets: super.method_25394 would draw the background again over the shop.
        for (class_364 child : this.method_25396()) {
            if (child instanceof class_4068 drawable) drawable.method_25394(ctx, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int w = 360; int h = 220;
        int x = (this.field_22789 - w) / 2;
        int y = (this.field_22790 - h) / 2;
        int startY = y + 32; int rowH = 20;
        if (super.method_25402(mouseX, mouseY, button)) return true;
        for (int i = 0; i < items.size(); i++) {
            int ry = startY + i * rowH;
            // The hit box runs from 2 px above a row's text to 2 px above the next row's, so rows
            // never overlap. It must stay in step with the row layout used when drawing. Buttons
            // are tested before rows, so a button lying over a row takes the click.
            if (mouseX >= x + 12 && mouseX <= x + 340 && mouseY >= ry - 2 && mouseY <= ry + rowH - 2) {
                // Rows are tested top to bottom and the first match wins. With y = 40, row 0
                // covers 70 to 90 and row 1 covers 90 to 110, so a click at exactly 90 selects row
                // 0.
                selected = i; return true;
            }
        }
        // A click outside every button and row is not handled here.
        return false;
    }
}
