/*
 * Client-side editor screen for a rival NPC's name, reward item ID, reset-always flag and victory
 * command. Init computes every widget position from the centred panel into fields that render
 * reuses, loads the current values from the entity, and wires the item ID field to a validator
 * that enables or disables Save. Save trims the values, writes them into the entity, sends the
 * reward with its flag and the command to the server in two packets, and returns to
 * RivalNpcEditScreen; the back button returns without saving.
 */
package net.briretra.kantonpcs.screen.custom.rivalnpc;

import java.util.List;

import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.UpdateNpcItemRewardC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.UpdateNpcVictoryCommandC2SPacket;
import net.briretra.kantonpcs.screen.ui.TexturedButtonWidget;
import net.briretra.kantonpcs.screen.ui.TexturedCyclingButtonWidget;
import net.briretra.kantonpcs.screen.ui.TexturedTextFieldWidget;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public class RivalNpcEditItemScreen extends class_437 implements ISaveableScreen {
    private final class_437 parent;
    private final RivalNPCEntity npcEntity;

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
     * Panel corner and layout coordinates, recomputed on each init so a resize moves everything
     * together.
     */
    private int cx;
    private int cy;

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

    private int COMMAND_Y;

    private int LABEL_X;
    private int LABEL_Y;
    private int COMMAND_LABEL_Y;

    private int INFO_X;
    private int INFO_Y;

    private int SAVE_X;
    private int SAVE_Y;
    private int SAVE_W = 90;
    private int SAVE_H = 20;

    private int RESET_X;
    private int RESET_Y;
    private int RESET_W = 140;
    private int RESET_H = 20;

    /**
     * Result of the last validation; it starts true because an empty field counts as valid.
     */
    private boolean itemIdValid = true;

    private boolean rewardResetAlways = false;

    private static final int ERROR_COLOR = 0xFF5555;

    private static final class_2561 ERROR_TEXT = class_2561.method_43470("Invalid item ID");

    public RivalNpcEditItemScreen(class_437 parent, RivalNPCEntity npcEntity) {
        super(class_2561.method_43470("NPC Item"));
        this.parent = parent;
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // From this corner the reward field is centred horizontally at window width / 2 - 100 and
        // placed at cy + 64. The command field sits 46 px lower at cy + 110, and the info text
        // sits at cy + 136.
        cx = (field_22789 - BASE_WIDTH) / 2;
        cy = (field_22790 - BASE_HEIGHT) / 2;

        BACK_BTN_X = cx + 12;
        BACK_BTN_Y = cy + 3;

        NAME_X = cx + 34;
        NAME_Y = cy + 10;

        FIELD_X = field_22789 / 2 - FIELD_W / 2;
        FIELD_Y = cy + 64;

        COMMAND_Y = FIELD_Y + FIELD_H + 26;

        LABEL_X = FIELD_X;
        LABEL_Y = FIELD_Y - 14;
        COMMAND_LABEL_Y = COMMAND_Y - 14;

        INFO_X = FIELD_X;
        INFO_Y = COMMAND_Y + FIELD_H + 6;

        // Save sits at cx + 244, cy + 170; the reset toggle sits 6 px to its left, starting at cx
        // + 98.
        SAVE_X = cx + 148 + (SAVE_W + 6);
        SAVE_Y = cy + BASE_HEIGHT - 55;

        RESET_X = SAVE_X - RESET_W - 6;
        RESET_Y = SAVE_Y;

        npcName = new TexturedTextFieldWidget(field_22793, NAME_X, NAME_Y, NAME_W, NAME_H, class_2561.method_43470("Enter name..."));
        npcName.method_1852(npcEntity.getNpcName());
        method_37063(npcName);

        backBtn = new TexturedButtonWidget(BACK_BTN_X, BACK_BTN_Y, BACK_BTN_W, BACK_BTN_H, class_2561.method_43470("<"), (b) -> class_310.method_1551().method_1507(new RivalNpcEditScreen(npcEntity)));
        method_37063(backBtn);

        itemIdField = new TexturedTextFieldWidget(field_22793, FIELD_X, FIELD_Y, FIELD_W, FIELD_H, class_2561.method_43473());
        String current = npcEntity.getRewardItemId();
        if (current == null) current = "";
        itemIdField.method_1852(current);
        itemIdField.method_1863(this::onItemIdChanged);
        // setText above runs before the listener is attached, so validation is run once here by
        // hand. saveBtn is still null at this point, so only itemIdValid is set, and the code that
        // creates Save copies it into the button.
        onItemIdChanged(itemIdField.method_1882());
        method_37063(itemIdField);

        commandField = new TexturedTextFieldWidget(field_22793, FIELD_X, COMMAND_Y, FIELD_W, FIELD_H, class_2561.method_43473());
        String command = npcEntity.getOnVictoryCommand();
        if (command == null) command = "";
        commandField.method_1852(command);
        method_37063(commandField);

        // The toggle cycles false then true, starting at the entity's flag; its callback keeps
        // rewardResetAlways current for saving.
        rewardResetAlways = npcEntity.isRewardResetAlways();
        resetAlwaysBtn = new TexturedCyclingButtonWidget<>(RESET_X, RESET_Y, RESET_W, RESET_H,
                List.of(false, true),
                rewardResetAlways,
                value -> class_2561.method_43470("Reset Always: " + (value ? "Yes" : "No")),
                value -> rewardResetAlways = value);
        method_37063(resetAlwaysBtn);

        // Save first writes into the entity, then sends the same trimmed values: the reward with
        // the flag in one packet and the command in another, both keyed by the entity UUID.
        saveBtn = new TexturedButtonWidget(SAVE_X, SAVE_Y, SAVE_W, SAVE_H, class_2561.method_43470("Save"), (b) -> {
            saveToEntity();
            String rewardOut = itemIdField.method_1882() == null ? "" : itemIdField.method_1882().trim();
            String commandOut = commandField.method_1882() == null ? "" : commandField.method_1882().trim();
            ClientPlayNetworking.send(new UpdateNpcItemRewardC2SPacket(npcEntity.method_5667(), rewardOut, rewardResetAlways));
            ClientPlayNetworking.send(new UpdateNpcVictoryCommandC2SPacket(npcEntity.method_5667(), commandOut));
            class_310.method_1551().method_1507(new RivalNpcEditScreen(npcEntity));
        });
        saveBtn.field_22763 = itemIdValid;
        method_37063(saveBtn);
    }

    /**
     * Runs on each edit; the null check covers the first call, made during init.
     */
    private void onItemIdChanged(String text) {
        itemIdValid = isValidItemId(text);
        if (saveBtn != null) saveBtn.field_22763 = itemIdValid;
    }

    /**
     * Returns true for null, blank or bracketed input. Otherwise each comma-separated entry, or
     * the single value, must name a registered item, either as namespace:path or by path alone.
     */
    private boolean isValidItemId(String s) {
        if (s == null) return true;
        String v = s.trim();
        if (v.isEmpty()) return true; // empty is allowed
        if (v.indexOf('[') >= 0) return true; // bracketed input is accepted without a registry check

        // Comma-separated list: every entry must be a known item
        if (v.indexOf(',') >= 0) {
            // split drops trailing empty strings, so "diamond," checks only "diamond", while
            // ",diamond" or "a,,b" yields an empty entry and fails.
            String[] parts = v.split(",");
            for (String p : parts) {
                String t = p == null ? "" : p.trim();
                if (t.isEmpty()) return false;
                // An entry without ':' is compared with the path of every registered item ID, so
                // "diamond" passes if any namespace has it; this scans the whole item registry.
                if (t.indexOf(':') < 0) {
                    boolean found = false;
                    for (class_2960 id : class_7923.field_41178.method_10235()) {
                        if (id.method_12832().equals(t)) { found = true; break; }
                    }
                    if (!found) return false;
                } else {
                    // Parsing gives null for a malformed ID, which fails just as an unregistered
                    // one does.
                    class_2960 id = class_2960.method_12829(t);
                    if (id == null || !class_7923.field_41178.method_10250(id)) return false;
                }
            }
            return true;
        }
        if (v.indexOf(':') < 0) {
            // No namespace: match by path only
            for (class_2960 id : class_7923.field_41178.method_10235()) {
                if (id.method_12832().equals(v)) return true;
            }
            return false;
        } else {
            class_2960 id = class_2960.method_12829(v);
            return id != null && class_7923.field_41178.method_10250(id);
        }
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        ctx.method_51439(field_22793, class_2561.method_43470("Reward Item"), LABEL_X, LABEL_Y, 0xFFFFFF, false);
        ctx.method_51439(field_22793, class_2561.method_43470("On Victory Command"), LABEL_X, COMMAND_LABEL_Y, 0xFFFFFF, false);

        // Grey hints appear only while a field is empty and unfocused, 1 px below its top ((20 -
        // 18) / 2).
        if ((itemIdField.method_1882() == null || itemIdField.method_1882().isEmpty()) && !itemIdField.method_25370()) {
            int phY = FIELD_Y + (FIELD_H - 18) / 2;
            ctx.method_51439(field_22793, class_2561.method_43470("ID (namespace:path)"), FIELD_X + 2, phY, 0xA0A0A0, false);
        }
        if ((commandField.method_1882() == null || commandField.method_1882().isEmpty()) && !commandField.method_25370()) {
            int phY = COMMAND_Y + (FIELD_H - 18) / 2;
            ctx.method_51439(field_22793, class_2561.method_43470("give @s minecraft:diamond"), FIELD_X + 2, phY, 0xA0A0A0, false);
        }
        // The info text wraps at the field width.
        ctx.method_51440(field_22793, class_2561.method_43470("Executed server-side after the player wins. @s becomes the winning player."), INFO_X, INFO_Y, FIELD_W, 0xFFFFFF);

        String txt = itemIdField.method_1882();
        // The error shows only for non-blank invalid text, near the bottom left at cx + 30, cy +
        // 195.
        if (txt != null && !txt.trim().isEmpty() && !itemIdValid) {
            int errX = cx + 30;
            int errY = cy + BASE_HEIGHT - 30;
            ctx.method_51439(field_22793, ERROR_TEXT, errX, errY, ERROR_COLOR, false);
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        context.method_25290(BACKGROUND_TEXTURE, cx, cy, 0.0F, 0.0F, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void saveToEntity() {
        npcEntity.setNpcName(npcName.method_1882());
        String reward = itemIdField.method_1882() == null ? "" : itemIdField.method_1882().trim();
        String command = commandField.method_1882() == null ? "" : commandField.method_1882().trim();
        npcEntity.setRewardItemId(reward);
        npcEntity.setOnVictoryCommand(command);
        npcEntity.setRewardResetAlways(rewardResetAlways);
    }
}
