/*
 * Client screen showing a trader's offer and request as two species icons on a translucent panel,
 * with Cancel and Trade buttons below. The ids come from the entity's trade fields or from
 * setSpeciesIds, and null ids become empty strings. Cancel closes the screen.
 */
package net.briretra.kantonpcs.screen.custom.tradernpc;

import net.briretra.kantonpcs.entity.custom.TraderNPCEntity;
import net.briretra.kantonpcs.util.PokemonIconRenderer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class TraderNpcTradeScreen extends class_437 {
    private String givenSpeciesId = "";
    private String lookingForSpeciesId = "";

    private int panelX, panelY, panelW, panelH;

    public TraderNpcTradeScreen() {
        super(class_2561.method_43470("Trader"));
    }

    public TraderNpcTradeScreen(TraderNPCEntity npc) {
        this();
        if (npc != null) {
            this.givenSpeciesId = npc.getTradeOfferId() == null ? "" : npc.getTradeOfferId();
            this.lookingForSpeciesId = npc.getTradeRequestId() == null ? "" : npc.getTradeRequestId();
        }
    }

    /**
     * Returns this so the call can be chained after the no-argument constructor; null ids become
     * empty.
     */
    public TraderNpcTradeScreen setSpeciesIds(String given, String looking) {
        this.givenSpeciesId = given == null ? "" : given;
        this.lookingForSpeciesId = looking == null ? "" : looking;
        return this;
    }

    @Override
    protected void method_25426() {
        // A 360x210 panel centered on the screen; both buttons sit 24 px above its bottom edge, 20
        // px in from each side.
        panelW = 360;
        panelH = 210;
        panelX = (this.field_22789 - panelW) / 2;
        panelY = (this.field_22790 - panelH) / 2;

        int btnY = panelY + panelH - 24;

        this.method_37063(class_4185
                .method_46430(class_2561.method_43471("kantonpcs.trader.cancel"), b -> this.method_25419())
                .method_46433(panelX + 20, btnY)
                .method_46437(90, 20)
                .method_46431());

        this.method_37063(class_4185
                .method_46430(class_2561.method_43470("Trade"), b -> {})
                .method_46433(panelX + panelW - 20 - 90, btnY)
                .method_46437(90, 20)
                .method_46431());
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // The background, panel fills and icons are drawn before the widgets, so the buttons end
        // up on top.
        super.method_25420(ctx, mouseX, mouseY, delta);

        // The fills use translucent ARGB colours: the outer panel at alpha 0xAA, the inner area at
        // 0x66 and the icon frames at 0x55, so the background shows through.
        ctx.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xAA1A1F25);

        ctx.method_25294(panelX + 12, panelY + 34, panelX + panelW - 12, panelY + panelH - 36, 0x661F242A);

        ctx.method_51439(this.field_22793, class_2561.method_43470("Given Pok\u00e9mon"), panelX + 20, panelY + 12, 0xE0FFFFFF, false);
        String lookingTxt = "Looking For";
        // The right title is placed so that its measured width ends 20 px from the panel's right
        // edge.
        ctx.method_51439(this.field_22793, class_2561.method_43470(lookingTxt), panelX + panelW - 20 - this.field_22793.method_1727(lookingTxt), panelY + 12, 0xE0FFFFFF, false);

        int size = 104;
        int leftX = panelX + 28;
        int rightX = panelX + panelW - 28 - size;
        int top = panelY + 52;
        // Each frame extends 8 px around its 104 px icon; the right icon is at panelX + 360 - 28 -
        // 104 = panelX + 228.
        ctx.method_25294(leftX - 8, top - 8, leftX + size + 8, top + size + 8, 0x5520282F);
        ctx.method_25294(rightX - 8, top - 8, rightX + size + 8, top + size + 8, 0x5520282F);

        PokemonIconRenderer.renderSpecies(ctx, leftX, top, size, givenSpeciesId);
        PokemonIconRenderer.renderSpecies(ctx, rightX, top, size, lookingForSpeciesId);

        // Only the widgets: super.method_25394 would draw the background again over the panel.
        for (class_364 child : this.method_25396()) {
            if (child instanceof class_4068 drawable) drawable.method_25394(ctx, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
