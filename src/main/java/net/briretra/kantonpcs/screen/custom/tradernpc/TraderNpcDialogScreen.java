/*
 * Shows a centred yes/no trade prompt for one NPC. "Yes" replaces this screen with a
 * TraderNpcPlayerTradeScreen that carries the same NPC UUID, request id, offer id and already
 * flag, and "no" closes the dialog. A ClientNpcDialogBattleProtection built for the NPC UUID is
 * opened when the widgets are built and ticked on every tick. It is closed on both the close path
 * and the removal path, so its calls bracket the dialog's lifetime.
 */
package net.briretra.kantonpcs.screen.custom.tradernpc;

import java.util.UUID;

import net.briretra.kantonpcs.util.ClientNpcDialogBattleProtection;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class TraderNpcDialogScreen extends class_437 {
    private final UUID npcUuid;
    private final ClientNpcDialogBattleProtection battleProtection;
    private final String main;
    private final String yes;
    private final String no;
    private final String requestId;
    private final String offerId;
    private final boolean already;

    public TraderNpcDialogScreen(UUID npcUuid, String main, String yes, String no,
                                 String requestId, String offerId, boolean already) {
        super(class_2561.method_43470("Trader"));
        this.npcUuid = npcUuid;
        this.battleProtection = new ClientNpcDialogBattleProtection(npcUuid);
        this.main = main;
        this.yes = yes;
        this.no = no;
        this.requestId = requestId;
        this.offerId = offerId;
        this.already = already;
    }

    /**
     * Builds the prompt from the two ids, using "POKÉMON" for any null or blank id. For example,
     * requestId "pikachu" with offerId "" gives "Quer trocar seu pikachu por meu POKÉMON?".
     */
    public TraderNpcDialogScreen(UUID npcUuid, String requestId, String offerId, boolean already) {
        this(npcUuid,
                "Quer trocar seu "
                        + (requestId == null || requestId.isBlank() ? "POKÉMON" : requestId)
                        + " por meu "
                        + (offerId == null || offerId.isBlank() ? "POKÉMON" : offerId)
                        + "?",
                "Sim",
                "Não",
                requestId,
                offerId,
                already);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        battleProtection.open();

        // The box is 360 by 120, centred; on a 480-wide screen x = (480 - 360) / 2 = 60. The
        // render method repeats these numbers, so both must change together or the buttons will
        // drift off the drawn box.
        final int w = 360, h = 120;
        final int x = (this.field_22789 - w) / 2;
        final int y = (this.field_22790 - h) / 2;

        this.method_37063(class_4185.method_46430(class_2561.method_43470(yes),
                b -> class_310.method_1551().method_1507(
                        new TraderNpcPlayerTradeScreen(npcUuid, requestId, offerId, already)))
                .method_46434(x + 30, y + 76, 120, 20).method_46431());

        // x + w - 150 ends this 120-wide button 30 px before the right edge, which mirrors the yes
        // button's 30 px inset on the left.
        this.method_37063(class_4185.method_46430(class_2561.method_43470(no),
                        b -> this.method_25419())
                .method_46434(x + w - 150, y + 76, 120, 20).method_46431());
    }

    @Override
    public void method_25393() {
        super.method_25393();
        battleProtection.tick();
    }

    @Override
    public void method_25419() {
        // The protection is released on both the explicit close path and the removal path, so
        // leaving the screen by either route ends it.
        battleProtection.close();
        super.method_25419();
    }

    @Override
    public void method_25432() {
        battleProtection.close();
        super.method_25432();
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        final int w = 360, h = 120;
        final int x = (this.field_22789 - w) / 2;
        final int y = (this.field_22790 - h) / 2;

        // The draw order matters: dim the whole screen, fill the panel, outline it, wrap the main
        // text to w - 28 px, then let super draw the buttons on top.
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);
        ctx.method_25294(x, y, x + w, y + h, 0xCC151515);
        ctx.method_49601(x, y, w, h, 0xFF2A2A2A);

        ctx.method_51440(this.field_22793, class_2561.method_43470(main), x + 14, y + 16, w - 28, 0xFFFFFF);

        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    /**
     * Gives the same outcome as the two buttons, for callers that answer without a click.
     */
    public void applyAnswer(boolean yes) {
        if (yes) {
            class_310.method_1551().method_1507(
                    new TraderNpcPlayerTradeScreen(npcUuid, requestId, offerId, already)
            );
        } else {
            this.method_25419();
        }
    }

    public void renderDialogBox(class_332 context, float delta) {
    }

    // getters
    public UUID getNpcUuid() { return npcUuid; }

    public boolean method_25421() { return false; }
}
