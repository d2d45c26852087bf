/*
 * Edits the money reward a battle NPC pays, plus its name, and returns to whichever screen opened
 * it. Init lays out every widget relative to a 360x225 panel centred in the window and fills the
 * fields from the entity. Save writes both values into the client-side entity through
 * saveToEntity. It then sends the parsed amount with the NPC's id in a money-reward packet and
 * reopens the parent screen. Back reopens the parent without writing anything.
 */
package net.briretra.kantonpcs.screen.custom.battlenpc;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.UpdateBattleNpcMoneyRewardC2SPacket;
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
public class BattleNpcEditMoneyScreen extends class_437 implements ISaveableScreen {
    private final class_437 parent;
    private final BattleNPCEntity npcEntity;

    private static final class_2960 BACKGROUND_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/pokemons_npc_screen.png");
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;

    private TexturedTextFieldWidget npcName;          // name box
    private TexturedTextFieldWidget amountField;      // money amount input

    private int BACK_BTN_X;
    private int BACK_BTN_Y;
    private int BACK_BTN_W = 20;
    private int BACK_BTN_H = 20;

    private int NAME_X;
    private int NAME_Y;
    private int NAME_W = 100;
    private int NAME_H = 14;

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

    /**
     * Top-left of the panel: a 480x300 window gives cx = (480-360)/2 = 60 and cy = (300-225)/2 =
     * 37 after integer division, and a window smaller than the panel makes them negative.
     */
    private int cx, cy;

    public BattleNpcEditMoneyScreen(class_437 parent, BattleNPCEntity npcEntity) {
        super(class_2561.method_43471("screen.kantonpcs.battlenpc.money.title"));
        this.parent = parent;
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        cx = (this.field_22789 - BASE_WIDTH) / 2;
        cy = (this.field_22790 - BASE_HEIGHT) / 2;

        BACK_BTN_X = cx + 12;
        BACK_BTN_Y = cy + 3;

        NAME_X = cx + 34;
        NAME_Y = cy + 10;

        // place input next to a label
        LABEL_X = cx + 20;
        LABEL_Y = cy + 72;

        // With LABEL_X = cx + 20 the field starts at cx + 115, and FIELD_Y sits 2 px above the
        // label so the 20 px box lines up with the text.
        FIELD_X = LABEL_X + 95; // push input to the right
        FIELD_Y = LABEL_Y - 2;



        INFO_X = FIELD_X;
        INFO_Y = FIELD_Y + FIELD_H + 6;

        // Works out to cx + 148 + 96 = cx + 244, and 55 px above the panel bottom, i.e. cy + 170.
        SAVE_X = cx + 148 + (SAVE_W + 6);
        SAVE_Y = cy + BASE_HEIGHT - 55;

        // Name field
        this.npcName = new TexturedTextFieldWidget(
                this.field_22793, NAME_X, NAME_Y, NAME_W, NAME_H, class_2561.method_43470("Enter name..."));
        this.npcName.method_1852(npcEntity.getNpcName());
        this.method_37063(this.npcName);

        // Back
        this.method_37063(new TexturedButtonWidget(
                BACK_BTN_X, BACK_BTN_Y, BACK_BTN_W, BACK_BTN_H,
                class_2561.method_43470("<"), b -> class_310.method_1551().method_1507(this.parent)
        ));

        //Money
        this.amountField = new TexturedTextFieldWidget(this.field_22793, FIELD_X, FIELD_Y, FIELD_W, FIELD_H, class_2561.method_43470("0"));
        // Math.max shows a negative stored reward as 0, because a minus sign could never be typed
        // back in through the digit-only filter set next.
        this.amountField.method_1852(String.valueOf(Math.max(0, npcEntity.getMoneyReward())));
        // Nine digits cap the value at 999,999,999, below Integer.MAX_VALUE, so any accepted text
        // parses without overflow; the empty string is also accepted.
        this.amountField.method_1890(s -> s.matches("^\\d{0,9}$")); // only digits up to 9 chars
        this.method_37063(this.amountField);


        // Save -> update money immediately
        this.method_37063(new TexturedButtonWidget(SAVE_X, SAVE_Y, SAVE_W, SAVE_H, class_2561.method_43470("Save"), b -> {
            // The entity is updated first and the packet then reads the same field, so the client
            // copy and the sent amount match.
            this.saveToEntity();
            ClientPlayNetworking.send(new UpdateBattleNpcMoneyRewardC2SPacket(
                    this.npcEntity.method_5667(), getAmountSafe()
            ));
            class_310.method_1551().method_1507(this.parent);
        }));
    }

    /**
     * Blank or null text gives 0, so an emptied field saves a reward of 0, and any text that still
     * fails to parse also falls back to 0 instead of throwing inside the click handler.
     */
    private int getAmountSafe() {
        String t = this.amountField.method_1882();
        if (t == null || t.isBlank()) return 0;
        try {
            return Integer.parseInt(t.trim());
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25420(ctx, mouseX, mouseY, delta);
        ctx.method_25290(BACKGROUND_TEXTURE, cx, cy, 0, 0, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    /**
     * Returning false keeps the game from pausing while this screen is open.
     */
    @Override public boolean method_25421() { return false; }

    @Override
    public void saveToEntity() {
        this.npcEntity.setNpcName(this.npcName.method_1882());
        this.npcEntity.setMoneyReward(getAmountSafe());
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);

        // Label next to input
        ctx.method_51439(this.field_22793,
                class_2561.method_43470("Money Reward:"),
                LABEL_X, LABEL_Y, 0xFFFFFF, true);

    }
}
