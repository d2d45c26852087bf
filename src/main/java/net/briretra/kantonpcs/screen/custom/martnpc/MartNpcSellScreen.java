/*
 * Client-side screen listing items the player can sell to one NPC, each with a price. Clicking a
 * row selects it, the minus and plus buttons keep a quantity between 1 and 64, and Sell sends
 * SellItemC2SPacket with the NPC's UUID, the entry's slot and the quantity. Render draws the
 * textured panel, the player's money, the rows and then the widgets. The item list is fixed when
 * the screen is built and is never refreshed here.
 */
package net.briretra.kantonpcs.screen.custom.martnpc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.briretra.kantonpcs.network.packet.custom.SellItemC2SPacket;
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
public class MartNpcSellScreen extends class_437 {
    @Environment(EnvType.CLIENT)
    public record SellEntry(class_1799 stack, int price, int slot) {}

    private static final class_2960 BG = class_2960.method_60655("kantonpcs", "textures/gui/shop.png");

    private final UUID npcUuid;
    private final List<SellEntry> items;
    /**
     * -1 means nothing is selected; the sell button then does nothing.
     */
    private int selected = -1;
    private int quantity = 1;

    public MartNpcSellScreen(UUID npcUuid, List<SellEntry> items) {
        super(class_2561.method_43471("screen.kantonpcs.item_sell"));
        this.npcUuid = npcUuid;
        // Copied so later changes to the caller's list do not shift the rows or indexes.
        this.items = new ArrayList<>(items);
    }

    @Override
    protected void method_25426() {

        // The same 360x220 panel layout is recomputed in render and in the click handler; all
        // three must match or rows and hits drift apart.
        int w = 360, h = 220, x = (this.field_22789 - w) / 2, y = (this.field_22790 - h) / 2;


        this.method_37063(class_4185.method_46430(class_2561.method_43470("-"), b -> {
            if (quantity > 1) quantity--;
        }).method_46434(x + 260, y + 180, 20, 20).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("+"), b -> {
            if (quantity < 64) quantity++;
        }).method_46434(x + 282, y + 180, 20, 20).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.kantonpcs.item_sell.sell"), b -> {
            if (selected >= 0 && selected < items.size()) {
                SellEntry e = items.get(selected);
                // Sends the entry's stored slot, not its row index, with the chosen quantity.
                // Selection and quantity are kept afterwards, so pressing again sends the same
                // request.
                ClientPlayNetworking.send(new SellItemC2SPacket(npcUuid, e.slot(), quantity));
            }
        }).method_46434(x + 220, y + 150, 120, 20).method_46431());

        super.method_25426();
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // The default background comes first and then the shop texture over it.
        this.method_25420(ctx, mouseX, mouseY, delta);
        int w = 360, h = 220, x = (this.field_22789 - w) / 2, y = (this.field_22790 - h) / 2;
        ctx.method_25290(BG, x, y, 0.0F, 0.0F, w, h, w, h);


        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            // Money is drawn only while a player exists.
            int money = PlayerMoneyManager.getMoney(client.field_1724);
            ctx.method_51439(client.field_1772, class_2561.method_43469("screen.kantonpcs.moneytext", money), x + 12, y + 8, 0xFFFFFF, true);
        }


        int startY = y + 32;
        int rowH = 20;
        for (int i = 0; i < items.size(); i++) {
            SellEntry e = items.get(i);
            // Each row is 20 pixels high starting 32 below the panel top; entry 3 is drawn at
            // y+92.
            int ry = startY + i * rowH;
            int color = (i == selected) ? 0xFFEEAA : 0xFFFFFF;
            String name = e.stack().method_7964().getString();
            String priceTxt = "$" + e.price();
            ctx.method_51439(client.field_1772, class_2561.method_43470(name), x + 16, ry, color, false);
            ctx.method_51439(client.field_1772, class_2561.method_43470(priceTxt), x + 260, ry, color, false);
        }

        // Only the widgets: super.method_25394 would draw the background again over the list.
        for (class_364 child : this.method_25396()) {
            if (child instanceof class_4068 drawable) drawable.method_25394(ctx, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int w = 360, h = 220, x = (this.field_22789 - w) / 2, y = (this.field_22790 - h) / 2;
        int startY = y + 32;
        int rowH = 20;
        if (super.method_25402(mouseX, mouseY, button)) return true;
        for (int i = 0; i < items.size(); i++) {
            int ry = startY + i * rowH;
            // Row i is drawn at startY + i*20 and hit from ry-2 to ry+18; for example, row 2 spans
            // y+70 to y+90. A shared edge goes to the lower index. Buttons are tested before rows,
            // so a button lying over a row takes the click.
            if (mouseX >= x + 12 && mouseX <= x + 340 && mouseY >= ry - 2 && mouseY <= ry + rowH - 2) {
                selected = i; // single select
                return true;
            }
        }
        // A click outside every row and button leaves the current selection unchanged.
        return false;
    }
}
