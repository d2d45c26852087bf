/*
 * Lets the player edit a move-tutor NPC's name, reward item, on-victory command and whether the
 * reward always resets. The init step lays every widget out relative to the centered 360 by 225
 * background and keeps the positions in fields that the render pass reuses for labels,
 * placeholders and the error line. Each change to the item field is checked with
 * NpcRewardFieldUtil, and the Save button is active only while that check passes. Saving copies
 * the values onto the local entity and sends two packets to the server: one with the trimmed item
 * and the reset flag, one with the trimmed command. It then opens MoveTutorNpcEditScreen; the back
 * button opens that screen without saving.
 */
package net.briretra.kantonpcs.screen.custom.movetutornpc;

import java.util.List;

import net.briretra.kantonpcs.entity.custom.MoveTutorNPCEntity;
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
public class MoveTutorNpcEditItemScreen extends class_437 implements ISaveableScreen {
    private final class_437 parent;
    private final MoveTutorNPCEntity npcEntity;

    private static final class_2960 BACKGROUND_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/pokemons_npc_screen.png");
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;

    // Widgets
    private TexturedTextFieldWidget npcName;
    private TexturedTextFieldWidget itemIdField;
    private TexturedTextFieldWidget commandField;
    private TexturedButtonWidget saveBtn;
    private TexturedCyclingButtonWidget<Boolean> resetAlwaysBtn;
    private TexturedButtonWidget backBtn;

    // Layout
    private int cx, cy;
    /**
     * The position fields are recomputed on each init from the current screen size; the width and
     * height fields keep their fixed values.
     */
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

    // State
    private boolean itemIdValid = true;
    /**
     * Holds the toggle's value until save; the cycling button's callback updates it, and nothing
     * writes it to the entity before saving.
     */
    private boolean rewardResetAlways = false;

    // Colors
    private static final int ERROR_COLOR = 0xFF5555;
    private static final class_2561 ERROR_TEXT = class_2561.method_43470("Invalid item ID");

    public MoveTutorNpcEditItemScreen(class_437 parent, MoveTutorNPCEntity npcEntity) {
        super(class_2561.method_43470("NPC Item"));
        this.parent = parent;
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Centered background positions
        cx = (this.field_22789 - BASE_WIDTH) / 2;
        cy = (this.field_22790 - BASE_HEIGHT) / 2;

        // Layout positions
        BACK_BTN_X = cx + 12;
        BACK_BTN_Y = cy + 3;

        NAME_X = cx + 34;
        NAME_Y = cy + 10;

        // The fields are centered on the screen rather than offset from cx; for a 480-wide screen,
        // FIELD_X is 240 - 100 = 140, which is cx + 80.
        FIELD_X = this.field_22789 / 2 - FIELD_W / 2;
        FIELD_Y = cy + 64;
        // The command field sits 46 pixels below the item field, each label sits 14 pixels above
        // its field, and the info text starts 6 pixels below the command field.
        COMMAND_Y = FIELD_Y + 46;
        LABEL_X = FIELD_X;
        LABEL_Y = FIELD_Y - 14;
        COMMAND_LABEL_Y = COMMAND_Y - 14;
        INFO_X = FIELD_X;
        INFO_Y = COMMAND_Y + FIELD_H + 6;

        // Save lands at cx + 244, cy + 170, and the reset toggle sits 6 pixels to its left at cx +
        // 244 - 146 = cx + 98.
        SAVE_X = cx + 148 + (SAVE_W + 6);
        SAVE_Y = cy + BASE_HEIGHT - 55;

         RESET_X = SAVE_X - RESET_W - 6;
         RESET_Y = SAVE_Y;

        // Name field (top-left)
        npcName = new TexturedTextFieldWidget(this.field_22793, NAME_X, NAME_Y, NAME_W, NAME_H, class_2561.method_43470("Enter name..."));
        npcName.method_1852(npcEntity.getNpcName());
        this.method_37063(npcName);

        // Back button
        backBtn = new TexturedButtonWidget(BACK_BTN_X, BACK_BTN_Y, BACK_BTN_W, BACK_BTN_H,
                class_2561.method_43470("<"),
                b -> class_310.method_1551().method_1507(new MoveTutorNpcEditScreen(npcEntity)));
        this.method_37063(backBtn);

        // Reward item id field (centered)
         itemIdField = new TexturedTextFieldWidget(this.field_22793, FIELD_X, FIELD_Y, FIELD_W, FIELD_H, class_2561.method_43473());
        // Prefers the entity's raw reward text when it is non-empty, otherwise uses the reward
        // item ID, and falls back to an empty string if that is null.
        String current = (npcEntity.getRewardItemRaw() != null && !npcEntity.getRewardItemRaw().isEmpty())
                ? npcEntity.getRewardItemRaw() : npcEntity.getRewardItemId();
        if (current == null) current = "";
        itemIdField.method_1852(current);
        itemIdField.method_1863(this::onItemIdChanged);
        // Initialize validity
        onItemIdChanged(itemIdField.method_1882());
        this.method_37063(itemIdField);

         commandField = new TexturedTextFieldWidget(this.field_22793, FIELD_X, COMMAND_Y, FIELD_W, FIELD_H, class_2561.method_43473());
         String command = npcEntity.getOnVictoryCommand();
         if (command == null) {
             command = "";
         }
         commandField.method_1852(command);
         this.method_37063(commandField);

         rewardResetAlways = npcEntity.isRewardResetAlways();
         // The toggle cycles between false and true, starts at the entity's stored value, and its
         // label reads Yes or No.
         resetAlwaysBtn = new TexturedCyclingButtonWidget<Boolean>(
                 RESET_X,
                 RESET_Y,
                 RESET_W,
                 RESET_H,
                 List.of(false, true),
                 rewardResetAlways,
                 value -> class_2561.method_43470("Reset Always: " + (value ? "Yes" : "No")),
                 value -> rewardResetAlways = value
         );
         this.method_37063(resetAlwaysBtn);

        // Save button (bottom-right)
        saveBtn = new TexturedButtonWidget(SAVE_X, SAVE_Y, SAVE_W, SAVE_H, class_2561.method_43470("Save"), b -> {
            // Update local entity
            saveToEntity();
            // Send packet to server with new values
            String out = itemIdField.method_1882() == null ? "" : itemIdField.method_1882().trim();
            String commandOut = commandField.method_1882() == null ? "" : commandField.method_1882().trim();
            // Both packets are keyed by the entity's UUID and carry the same trimmed text that
            // saveToEntity has just stored locally.
            ClientPlayNetworking.send(new UpdateNpcItemRewardC2SPacket(npcEntity.method_5667(), out, rewardResetAlways));
            ClientPlayNetworking.send(new UpdateNpcVictoryCommandC2SPacket(npcEntity.method_5667(), commandOut));
            // Return to Edit screen
            class_310.method_1551().method_1507(new MoveTutorNpcEditScreen(npcEntity));
        });
        // Applies the validity computed earlier in init, so a stored item that fails the check
        // opens the screen with Save disabled.
        saveBtn.field_22763 = itemIdValid;
        this.method_37063(saveBtn);
    }

    private void onItemIdChanged(String text) {
        itemIdValid = isValidItemId(text);
        // The null check covers the first call from init, which happens before the Save button
        // exists.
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

        // Labels
        ctx.method_51439(this.field_22793, class_2561.method_43470("Reward Item"), LABEL_X, LABEL_Y, 0xFFFFFF, false);
        ctx.method_51439(this.field_22793, class_2561.method_43470("On Reward Command"), LABEL_X, COMMAND_LABEL_Y, 0xFFFFFF, false);

        // Placeholder when empty and not focused
        if ((itemIdField.method_1882() == null || itemIdField.method_1882().isEmpty()) && !itemIdField.method_25370()) {
            // (FIELD_H - 18) / 2 is 1, so the placeholder starts one pixel below the field's top
            // and two pixels in from its left edge.
            int phY = FIELD_Y + (FIELD_H - 18) / 2;
            ctx.method_51439(this.field_22793, class_2561.method_43470("ID (namespace:path)"), FIELD_X + 2, phY, 0xA0A0A0, false);
        }

        // Placeholder for command
        if ((commandField.method_1882() == null || commandField.method_1882().isEmpty()) && !commandField.method_25370()) {
            int phY = COMMAND_Y + (FIELD_H - 18) / 2;
            ctx.method_51439(this.field_22793, class_2561.method_43470("give @s minecraft:diamond"), FIELD_X + 2, phY, 0xA0A0A0, false);
        }

        // Info line
        ctx.method_51440(this.field_22793, class_2561.method_43470("Executed server-side when this NPC gives its reward. @s becomes that player."), INFO_X, INFO_Y, FIELD_W, 0xFFFFFF);

        // Error message (below the save button)
        String txt = itemIdField.method_1882();
        // The error is shown only for non-blank text that fails the check; a blank field never
        // shows it, though Save still follows the check's result for blank text.
        boolean showError = (txt != null && !txt.trim().isEmpty()) && !itemIdValid;
        if (showError) {
            int errX = cx + 30;
            // cy + 195 places the error below the Save button, which spans cy + 170 to cy + 190,
            // starting 30 pixels in from the background's left edge.
            int errY = cy + BASE_HEIGHT - 30;
            ctx.method_51439(this.field_22793, ERROR_TEXT, errX, errY, ERROR_COLOR, false);
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        // Uses cx and cy from init, so it relies on init having run for the current screen size.
        context.method_25290(BACKGROUND_TEXTURE, cx, cy, 0, 0, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void saveToEntity() {
        // The item ID and command are trimmed before storing, while the name is stored as typed;
        // the reset flag is the toggle's current value.
        npcEntity.setNpcName(npcName.method_1882());
        String v = itemIdField.method_1882() == null ? "" : itemIdField.method_1882().trim();
        String command = commandField.method_1882() == null ? "" : commandField.method_1882().trim();
        npcEntity.setRewardItemId(v);
        npcEntity.setOnVictoryCommand(command);
        npcEntity.setRewardResetAlways(rewardResetAlways);
    }
}
