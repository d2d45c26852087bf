/*
 * Client-side editor for a dialog NPC's name, reward item, victory command and reset-always flag.
 * Positions are computed once in method_25426 from a centred 360x225 panel and reused when
 * rendering. Each edit of the item field is checked with NpcRewardFieldUtil, and the result sets
 * the Save button's field_22763 flag; non-blank invalid text also shows an error line. Save writes
 * the values into the entity, calls PacketHandler.suppressNextEditorOpen(2), sends an item-reward
 * packet and a victory-command packet, then opens DialogNpcEditScreen; the back button opens it
 * without saving.
 */
package net.briretra.kantonpcs.screen.custom.dialognpc;

import java.util.List;

import net.briretra.kantonpcs.entity.custom.DialogNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.UpdateNpcItemRewardC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.UpdateNpcVictoryCommandC2SPacket;
import net.briretra.kantonpcs.packet.PacketHandler;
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
public class DialogNpcEditItemScreen extends class_437 implements ISaveableScreen {
    private final class_437 parent;
    private final DialogNPCEntity npcEntity;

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
     * Panel top-left, set in method_25426 and read by both draw methods; zero until then.
     */
    private int cx, cy;

    private int BACK_BTN_X;
    private int BACK_BTN_Y;
    private int BACK_BTN_W = 20;
    private int BACK_BTN_H = 20;

    private int NAME_X, NAME_Y;
    private int NAME_W = 100, NAME_H = 14;

    private int FIELD_X, FIELD_Y;
    private int FIELD_W = 200, FIELD_H = 20;
    private int COMMAND_Y;

    private int LABEL_X, LABEL_Y;
    private int COMMAND_LABEL_Y;

    private int INFO_X, INFO_Y;

    private int SAVE_X, SAVE_Y;
    private int SAVE_W = 90;
    private int SAVE_H = 20;
    private int RESET_X, RESET_Y;
    private int RESET_W = 140;
    private int RESET_H = 20;

    /**
     * Starts true and is recomputed for the seeded text before the Save button is built.
     */
    private boolean itemIdValid = true;
    /**
     * Mirrors the cycling button; its callback flips it, and Save sends and stores it.
     */
    private boolean rewardResetAlways = false;

    private static final int ERROR_COLOR = 0xFF5555;
    private static final class_2561 ERROR_TEXT = class_2561.method_43470("Invalid item ID");

    public DialogNpcEditItemScreen(class_437 parent, DialogNPCEntity npcEntity) {
        super(class_2561.method_43470("NPC Item"));
        this.parent = parent;
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // E.g. a 480x270 window gives cx 60, cy 22, so the fields sit at x 140 (window centre 240
        // minus 100) and y 86.
        cx = (this.field_22789 - BASE_WIDTH) / 2;
        cy = (this.field_22790 - BASE_HEIGHT) / 2;

        BACK_BTN_X = cx + 12;
        BACK_BTN_Y = cy + 3;

        NAME_X = cx + 34;
        NAME_Y = cy + 10;

        FIELD_X = this.field_22789 / 2 - FIELD_W / 2;
        FIELD_Y = cy + 64;
        // The command field is 46 px below the item field; each label sits 14 px above its field.
        COMMAND_Y = FIELD_Y + 46;

        LABEL_X = FIELD_X;
        LABEL_Y = FIELD_Y - 14;
        COMMAND_LABEL_Y = COMMAND_Y - 14;

        INFO_X = FIELD_X;
        // Info text starts 6 px below the command field's bottom edge.
        INFO_Y = COMMAND_Y + FIELD_H + 6;

        // Save sits at panel x 244 and y 170; the reset button ends 6 px to its left, at panel x
        // 98 to 238.
        SAVE_X = cx + 148 + (SAVE_W + 6);
        SAVE_Y = cy + BASE_HEIGHT - 55;
        RESET_X = SAVE_X - RESET_W - 6;
        RESET_Y = SAVE_Y;

        this.npcName = new TexturedTextFieldWidget(
                this.field_22793, NAME_X, NAME_Y, NAME_W, NAME_H, class_2561.method_43470("Enter name...")
        );
        this.npcName.method_1852(npcEntity.getNpcName());
        this.method_37063(this.npcName);

        backBtn = new TexturedButtonWidget(BACK_BTN_X, BACK_BTN_Y, BACK_BTN_W, BACK_BTN_H, class_2561.method_43470("<"),
                b -> class_310.method_1551().method_1507(new DialogNpcEditScreen(npcEntity)));
        this.method_37063(backBtn);

        itemIdField = new TexturedTextFieldWidget(
                this.field_22793, FIELD_X, FIELD_Y, FIELD_W, FIELD_H, class_2561.method_43473()
        );
        // Prefers the raw reward text when non-empty, else the item ID, else "", so the field
        // never receives null.
        String current = npcEntity.getRewardItemRaw() != null && !npcEntity.getRewardItemRaw().isEmpty()
                ? npcEntity.getRewardItemRaw()
                : npcEntity.getRewardItemId();
        if (current == null) current = "";
        itemIdField.method_1852(current);
        itemIdField.method_1863(this::onItemIdChanged);
        onItemIdChanged(itemIdField.method_1882());
        this.method_37063(itemIdField);

        commandField = new TexturedTextFieldWidget(
                this.field_22793, FIELD_X, COMMAND_Y, FIELD_W, FIELD_H, class_2561.method_43473()
        );
        String command = npcEntity.getOnVictoryCommand();
        if (command == null) command = "";
        commandField.method_1852(command);
        this.method_37063(commandField);

        // Read before the cycling button is built so the button starts on the stored value.
        rewardResetAlways = npcEntity.isRewardResetAlways();

        resetAlwaysBtn = new TexturedCyclingButtonWidget<>(
                RESET_X, RESET_Y, RESET_W, RESET_H,
                List.of(false, true),
                rewardResetAlways,
                value -> class_2561.method_43470("Reset Always: " + (value ? "Yes" : "No")),
                value -> rewardResetAlways = value
        );
        this.method_37063(resetAlwaysBtn);

        saveBtn = new TexturedButtonWidget(SAVE_X, SAVE_Y, SAVE_W, SAVE_H, class_2561.method_43470("Save"), b -> {
            saveToEntity();
            // Trimmed the same way as in saveToEntity, so the packet and the entity get the same
            // text.
            String out = itemIdField.method_1882() == null ? "" : itemIdField.method_1882().trim();
            String commandOut = commandField.method_1882() == null ? "" : commandField.method_1882().trim();
            // Called before either packet is sent.
            PacketHandler.suppressNextEditorOpen(2);
            ClientPlayNetworking.send(new UpdateNpcItemRewardC2SPacket(npcEntity.method_5667(), out, rewardResetAlways));
            ClientPlayNetworking.send(new UpdateNpcVictoryCommandC2SPacket(npcEntity.method_5667(), commandOut));
            class_310.method_1551().method_1507(new DialogNpcEditScreen(npcEntity));
        });
        // Initial enabled state comes from validating the seeded text.
        saveBtn.field_22763 = itemIdValid;
        this.method_37063(saveBtn);
    }

    /**
     * The null check covers the first call during setup, before Save exists.
     */
    private void onItemIdChanged(String text) {
        itemIdValid = isValidItemId(text);
        if (saveBtn != null) {
            saveBtn.field_22763 = itemIdValid;
        }
    }

    private boolean isValidItemId(String s) {
        return NpcRewardFieldUtil.isValidRewardField(s);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);

        ctx.method_51439(this.field_22793, class_2561.method_43470("Reward Item"), LABEL_X, LABEL_Y, 0xFFFFFF, false);
        ctx.method_51439(this.field_22793, class_2561.method_43470("On Reward Command"), LABEL_X, COMMAND_LABEL_Y, 0xFFFFFF, false);

        // Grey placeholder drawn only while the field is empty and method_25370 is false; with
        // FIELD_H 20, phY is FIELD_Y + 1.
        if ((itemIdField.method_1882() == null || itemIdField.method_1882().isEmpty()) && !itemIdField.method_25370()) {
            int phY = FIELD_Y + (FIELD_H - 18) / 2;
            ctx.method_51439(this.field_22793, class_2561.method_43470("ID (namespace:path)"), FIELD_X + 2, phY, 0xA0A0A0, false);
        }
        if ((commandField.method_1882() == null || commandField.method_1882().isEmpty()) && !commandField.method_25370()) {
            int phY = COMMAND_Y + (FIELD_H - 18) / 2;
            ctx.method_51439(this.field_22793, class_2561.method_43470("give @s minecraft:diamond"), FIELD_X + 2, phY, 0xA0A0A0, false);
        }

        // Explains the command field, passing FIELD_W as the width.
        ctx.method_51440(
                this.field_22793,
                class_2561.method_43470("Executed server-side when this NPC gives its reward. @s becomes that player."),
                INFO_X, INFO_Y, FIELD_W, 0xFFFFFF
        );

        String txt = itemIdField.method_1882();
        // Blank or whitespace-only text never shows the error, whatever the validator returns for
        // it.
        boolean showError = txt != null && !txt.trim().isEmpty() && !itemIdValid;
        if (showError) {
            // Error line sits at panel (30, 195).
            int errX = cx + 30;
            int errY = cy + BASE_HEIGHT - 30;
            ctx.method_51439(this.field_22793, ERROR_TEXT, errX, errY, ERROR_COLOR, false);
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        // Draws the whole 360x225 texture once at the panel origin.
        context.method_25290(BACKGROUND_TEXTURE, cx, cy, 0.0F, 0.0F, BASE_WIDTH, BASE_HEIGHT, 360, 225);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Name is stored untrimmed; item and command are trimmed, and null becomes "".
     */
    @Override
    public void saveToEntity() {
        this.npcEntity.setNpcName(npcName.method_1882());
        String v = itemIdField.method_1882() == null ? "" : itemIdField.method_1882().trim();
        String command = commandField.method_1882() == null ? "" : commandField.method_1882().trim();
        this.npcEntity.setRewardItemId(v);
        this.npcEntity.setOnVictoryCommand(command);
        this.npcEntity.setRewardResetAlways(rewardResetAlways);
    }
}
