/*
 * Lets the user edit a rival NPC's display name and money reward on a fixed 360x225 textured panel
 * centred in the window. The setup method works out every widget position from the panel's
 * top-left corner (cx, cy). It then adds a name field, a digits-only amount field, a back button
 * and a save button. Save writes both values to the held entity through saveToEntity, sends the
 * parsed amount with the entity's UUID to the server, and then shows the parent screen again. The
 * back button shows the parent without writing anything.
 */
package net.briretra.kantonpcs.screen.custom.rivalnpc;

import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.UpdateRivalNpcMoneyRewardC2SPacket;
import net.briretra.kantonpcs.screen.ui.TexturedButtonWidget;
import net.briretra.kantonpcs.screen.ui.TexturedTextFieldWidget;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class RivalNpcEditMoneyScreen extends class_437 implements ISaveableScreen {
    /**
     * Screen that both the back button and the save button switch to.
     */
    private final class_437 parent;
    /**
     * Entity whose name and reward fill the fields in setup, and which saveToEntity writes back
     * to.
     */
    private final RivalNPCEntity npcEntity;
    // NPC Name
    private TexturedTextFieldWidget npcName;
    private TexturedTextFieldWidget amountField;
    // Background texture and base size
    private static final class_2960 BACKGROUND_TEXTURE = class_2960.method_60655("kantonpcs",
            "textures/gui/pokemons_npc_screen.png");
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;
    // Back button position
    private int BACK_BTN_X;
    private int BACK_BTN_Y;
    private int BACK_BTN_W = 20;
    private int BACK_BTN_H = 20;
    // NPC Name box (top center-left)
    private int NAME_X;
    private int NAME_Y;
    private int NAME_W = 100;
    private int NAME_H = 14;
    // Field position/size
    private int FIELD_X;
    private int FIELD_Y;
    private int FIELD_W = 200;
    private int FIELD_H = 20;
    private int LABEL_X;
    private int LABEL_Y;
    private int INFO_X;
    private int INFO_Y;
    private int SAVE_X;
    private int SAVE_Y;
    private int SAVE_W = 90;
    private int SAVE_H = 20;
    // Panel layout positions
    private int cx;
    private int cy;

    public RivalNpcEditMoneyScreen(class_437 parent, RivalNPCEntity npcEntity) {
        super(class_2561.method_43471("screen.kantonpcs.battlenpc.money.title"));
        this.parent = parent;
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        cx = (this.field_22789 - BASE_WIDTH) / 2;
        cy = (this.field_22790 - BASE_HEIGHT) / 2;
        // Top-left back button
        BACK_BTN_X = cx + 12;
        BACK_BTN_Y = cy + 3;

        // NPC Name box (top centered-left)
        NAME_X = cx + 34;
        NAME_Y = cy + 10;

    // Field placement
    LABEL_X = cx + 20;
    LABEL_Y = cy + 72;
    // The field starts 95 pixels right of the label text and 2 pixels higher, so the 20-high field
    // roughly centres on the label line.
    FIELD_X = LABEL_X + 95;
    FIELD_Y = LABEL_Y - 2;
    // Info row placed under the field
    INFO_X = FIELD_X;
    INFO_Y = FIELD_Y + FIELD_H + 6;
    // Save button, one button width further right
    this.SAVE_X = this.cx + 148 + (this.SAVE_W + 6);
    this.SAVE_Y = this.cy + BASE_HEIGHT - 55;

        this.npcName = new TexturedTextFieldWidget(this.field_22793, this.NAME_X, this.NAME_Y, this.NAME_W, this.NAME_H,
            class_2561.method_43470("Enter name..."));
        // The name box starts out holding the entity's current name.
        this.npcName.method_1852(npcEntity.getNpcName());
        this.method_37063(this.npcName);

        // Back button at top-left panel corner
        this.method_37063(new TexturedButtonWidget(BACK_BTN_X, BACK_BTN_Y, BACK_BTN_W, BACK_BTN_H,
                class_2561.method_43470("<"), b -> class_310.method_1551().method_1507(parent)));

    // Money amount field (center)
    this.amountField = new TexturedTextFieldWidget(this.field_22793, this.FIELD_X, this.FIELD_Y, this.FIELD_W, this.FIELD_H, class_2561.method_43470("0"));
    // A negative stored reward is shown as 0; this text is placed before the filter on the next
    // line is installed.
    this.amountField.method_1852(String.valueOf(Math.max(0, npcEntity.getMoneyReward())));
        // Accepts zero to nine digits, so the largest value that can be typed, 999999999, fits in
        // an int, and an empty field is allowed; getAmountSafe turns the empty case into 0.
        this.amountField.method_1890(s -> s.matches("^\\d{0,9}$"));
        this.method_37063(this.amountField);

        // Save button
        this.method_37063(new TexturedButtonWidget(SAVE_X, SAVE_Y, SAVE_W, SAVE_H, class_2561.method_43470("Save"), b -> {
            saveToEntity();
            // send server update with new reward value
            ClientPlayNetworking.send(new UpdateRivalNpcMoneyRewardC2SPacket(this.npcEntity.method_5667(), getAmountSafe()));
            class_310.method_1551().method_1507(parent);
        }));
    }

    /**
     * Returns 0 instead of throwing for null, blank or unparsable text; for example '' gives 0 and
     * ' 42 ' gives 42 after trimming.
     */
    private int getAmountSafe() {
        String t = this.amountField.method_1882();
        if (t == null || t.isBlank()) return 0;
        try { return Integer.parseInt(t.trim()); } catch (NumberFormatException e) { return 0; }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        // Draw the panel background
        context.method_25290(BACKGROUND_TEXTURE, cx, cy, 0.0F, 0.0F, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void saveToEntity() {
        // Called by the save button before the packet goes out; the name is taken as typed, with
        // no check, and the reward through getAmountSafe.
        this.npcEntity.setNpcName(this.npcName.method_1882());
        this.npcEntity.setMoneyReward(getAmountSafe());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51439(this.field_22793, class_2561.method_43470("Money Reward:"), this.LABEL_X, this.LABEL_Y, 0xFFFFFF, true);
    }
}
