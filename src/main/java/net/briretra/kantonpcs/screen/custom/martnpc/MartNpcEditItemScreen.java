/*
 * Lets a player edit a Mart NPC's item reward, a command to run when that reward is given, and a
 * "reset always" flag, along with the NPC's name. Init lays out every widget relative to a centred
 * 360x225 panel and fills each field from the entity. A change listener on the item-id field
 * revalidates the text on every edit and enables or disables the Save button. Save writes the
 * values into the local entity, then sends one packet for the reward and one for the command, both
 * keyed by the NPC's UUID, and reopens the main Mart editor.
 */
package net.briretra.kantonpcs.screen.custom.martnpc;

import java.util.List;

import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.UpdateNpcItemRewardC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.UpdateNpcVictoryCommandC2SPacket;
import net.briretra.kantonpcs.screen.ui.TexturedButtonWidget;
import net.briretra.kantonpcs.screen.ui.TexturedCyclingButtonWidget;
import net.briretra.kantonpcs.screen.ui.TexturedTextFieldWidget;
import net.briretra.kantonpcs.util.NpcRewardFieldUtil;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class MartNpcEditItemScreen extends class_437 implements ISaveableScreen {
    private final class_437 parent;
    private final MartNPCEntity npcEntity;

    private static final class_2960 BACKGROUND_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/pokemons_npc_screen.png");
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;

    private TexturedTextFieldWidget npcName;
    private TexturedTextFieldWidget itemIdField;
    private TexturedTextFieldWidget commandField;
    private TexturedButtonWidget saveBtn;
    private TexturedCyclingButtonWidget<Boolean> resetAlwaysBtn;
    private TexturedButtonWidget backBtn;

    /**
     * Top-left corner of the panel. It is recomputed on every init, so all positions below follow
     * window resizes; e.g. a 480-wide screen gives cx = (480 - 360) / 2 = 60.
     */
    private int cx, cy;
    private int BACK_BTN_X, BACK_BTN_Y;
    private int BACK_BTN_W = 20, BACK_BTN_H = 20;
    private int NAME_X, NAME_Y;
    private int NAME_W = 100, NAME_H = 14;
    private int FIELD_X, FIELD_Y;
    private int FIELD_W = 200, FIELD_H = 20;
    private int COMMAND_Y;
    private int LABEL_X, LABEL_Y;
    private int COMMAND_LABEL_Y;
    private int INFO_X, INFO_Y;
    private int SAVE_X, SAVE_Y;
    private int SAVE_W = 90, SAVE_H = 20;
    private int RESET_X, RESET_Y;
    private int RESET_W = 140, RESET_H = 20;

    /**
     * Kept current by onItemIdChanged; it gates both the Save button and the red error line drawn
     * in render.
     */
    private boolean itemIdValid = true;
    /**
     * Seeded from the entity in init, flipped by the cycling button's callback, and read by both
     * save paths.
     */
    private boolean rewardResetAlways = false;

    // simple color for invalid state
    private static final int ERROR_COLOR = 0xFF5555;

    private static final class_2561 ERROR_TEXT = class_2561.method_43470("Invalid item ID");

    public MartNpcEditItemScreen(class_437 parent, MartNPCEntity npcEntity) {
        super(class_2561.method_43470("NPC Item"));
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

        // Centred on the screen rather than on the panel, which works out to the same place: with
        // width 480, 240 - 100 = 140 = cx + 80.
        FIELD_X = this.field_22789 / 2 - FIELD_W / 2;
        FIELD_Y = cy + 64;
        COMMAND_Y = FIELD_Y + 46;

        LABEL_X = FIELD_X;
        LABEL_Y = FIELD_Y - 14;
        COMMAND_LABEL_Y = COMMAND_Y - 14;

        INFO_X = FIELD_X;
        INFO_Y = COMMAND_Y + FIELD_H + 6;

        // Works out to cx + 244, so Save sits in the panel's right-hand column; the reset button
        // starts at 244 - 146 = cx + 98 and ends 6 px to Save's left.
        SAVE_X = cx + 148 + (SAVE_W + 6);
        // 225 - 55 puts the Save/Reset row at cy + 170.
        SAVE_Y = cy + BASE_HEIGHT - 55;

        RESET_X = SAVE_X - RESET_W - 6;
        RESET_Y = SAVE_Y;

        npcName = new TexturedTextFieldWidget(
                field_22793,
                NAME_X,
                NAME_Y,
                NAME_W,
                NAME_H,
                class_2561.method_43470("Enter name...")
        );
        npcName.method_1852(npcEntity.getNpcName());
        method_37063(npcName);

        // Going back opens a fresh main editor without calling saveToEntity, so edits made on this
        // screen are dropped.
        backBtn = new TexturedButtonWidget(
                BACK_BTN_X, BACK_BTN_Y, BACK_BTN_W, BACK_BTN_H,
                class_2561.method_43470("<"),
                btn -> class_310.method_1551().method_1507(new MartNpcEditScreen(npcEntity))
        );
        method_37063(backBtn);

        itemIdField = new TexturedTextFieldWidget(
                field_22793,
                FIELD_X,
                FIELD_Y,
                FIELD_W,
                FIELD_H,
                class_2561.method_43473()
        );
        {
            // Prefers the raw reward text when it is non-empty and otherwise falls back to the
            // stored item id, so the field shows what the player last typed.
            String current = npcEntity.getRewardItemRaw() != null && !npcEntity.getRewardItemRaw().isEmpty()
                    ? npcEntity.getRewardItemRaw()
                    : npcEntity.getRewardItemId();
            // A null from both getters becomes "", which gives the field and the validator a
            // non-null string.
            if (current == null) current = "";  
            itemIdField.method_1852(current);
        }
        itemIdField.method_1863(this::onItemIdChanged);
        onItemIdChanged(itemIdField.method_1882());                  
        method_37063(itemIdField);

        commandField = new TexturedTextFieldWidget(
            field_22793,
            FIELD_X,
            COMMAND_Y,
            FIELD_W,
            FIELD_H,
            class_2561.method_43473()
        );
        {
            String command = npcEntity.getOnVictoryCommand();
            if (command == null) command = "";
            commandField.method_1852(command);
        }
        method_37063(commandField);

        rewardResetAlways = npcEntity.isRewardResetAlways();
        // Cycles between the two values in the list, starting from the entity's current setting;
        // the first callback builds the "Yes"/"No" label and the second stores the choice.
        resetAlwaysBtn = new TexturedCyclingButtonWidget<>(
            RESET_X,
            RESET_Y,
            RESET_W,
            RESET_H,
            java.util.List.of(false, true),
            rewardResetAlways,
            value -> class_2561.method_43470("Reset Always: " + (value ? "Yes" : "No")),
            value -> rewardResetAlways = value
        );
        method_37063(resetAlwaysBtn);

        saveBtn = new TexturedButtonWidget(
            SAVE_X,
            SAVE_Y,
            SAVE_W,
            SAVE_H,
            class_2561.method_43470("Save"),
            btn -> {
                // keep existing local save
                this.saveToEntity();

                // read exactly what's in the field (no defaulting)
                String out = (itemIdField.method_1882() == null) ? "" : itemIdField.method_1882().trim();
                String commandOut = (commandField.method_1882() == null) ? "" : commandField.method_1882().trim();
                // The reward packet carries the trimmed item text together with the reset flag;
                // the victory command goes separately. The server gets both even if only one
                // changed.
                ClientPlayNetworking.send(new UpdateNpcItemRewardC2SPacket(npcEntity.method_5667(), out, rewardResetAlways));
                ClientPlayNetworking.send(new UpdateNpcVictoryCommandC2SPacket(npcEntity.method_5667(), commandOut));

                class_310.method_1551().method_1507(new MartNpcEditScreen(npcEntity));
            }
        );
        saveBtn.field_22763 = itemIdValid; // disable if invalid on open
        method_37063(saveBtn);
    }

    /**
     * Called for every edit of the item-id field. The null check covers the manual call in init,
     * which runs before Save is built.
     */
    private void onItemIdChanged(String text) {
        itemIdValid = isValidItemId(text);
        if (saveBtn != null) saveBtn.field_22763 = itemIdValid;
    }

    private boolean isValidItemId(String s) {
        return NpcRewardFieldUtil.isValidRewardField(s);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Widgets are drawn first, so the labels, placeholders and hints below appear on top of
        // them.
        super.method_25394(ctx, mouseX, mouseY, delta);

        ctx.method_51439(this.field_22793, class_2561.method_43470("Reward Item"), LABEL_X, LABEL_Y, 0xFFFFFF, false);
        ctx.method_51439(this.field_22793, class_2561.method_43470("On Reward Command"), LABEL_X, COMMAND_LABEL_Y, 0xFFFFFF, false);

        // Placeholder (only when empty & unfocused)
        if ((itemIdField.method_1882() == null || itemIdField.method_1882().isEmpty()) && !itemIdField.method_25370()) {
            // With FIELD_H 20 this is FIELD_Y + 1, so the grey placeholder sits just inside the
            // empty, unfocused field.
            int phY = FIELD_Y + (FIELD_H - 18) / 2;
            ctx.method_51439(this.field_22793, class_2561.method_43470("ID (namespace:path)"), FIELD_X + 2, phY, 0xA0A0A0, false);
        }

            if ((commandField.method_1882() == null || commandField.method_1882().isEmpty()) && !commandField.method_25370()) {
                int phY = COMMAND_Y + (FIELD_H - 18) / 2;
                ctx.method_51439(this.field_22793, class_2561.method_43470("give @s minecraft:diamond"), FIELD_X + 2, phY, 0xA0A0A0, false);
            }

        // hint under commands
        {
            // Wraps to the 200 px field width, so the hint may take several lines below the
            // command field.
            ctx.method_51440(
                this.field_22793,
                class_2561.method_43470("Executed server-side when this NPC gives its reward. @s becomes that player."),
                INFO_X,
                INFO_Y,
                FIELD_W,
                0xFFFFFF
            );
        }

        // Error text (only if non-empty & invalid)
        String txt = itemIdField.method_1882();
        // Blank or whitespace-only text never shows the message, even though Save stays disabled
        // whenever the validator rejects it.
        boolean showError = txt != null && !txt.trim().isEmpty() && !itemIdValid;
        if (showError) {
            int errX = cx + 30;
            int errY = cy + BASE_HEIGHT - 30;
            ctx.method_51439(this.field_22793, ERROR_TEXT, errX, errY, ERROR_COLOR, false);
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        context.method_25290(BACKGROUND_TEXTURE, cx, cy, 0, 0, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    @Override
    public boolean method_25421() {
        // Returning false keeps the game running while this editor is open.
        return false;
    }

    @Override
    public void saveToEntity() {
        // Only changes the client-side entity. The server learns of the item and command through
        // the packets in the Save handler; the name is not among them.
        npcEntity.setNpcName(npcName.method_1882());

        String v = (itemIdField.method_1882() == null) ? "" : itemIdField.method_1882().trim();
        String command = (commandField.method_1882() == null) ? "" : commandField.method_1882().trim();
        npcEntity.setRewardItemId(v);
        npcEntity.setOnVictoryCommand(command);
        npcEntity.setRewardResetAlways(rewardResetAlways);
    }
}
