/*
 * Lets the user edit a battle NPC's name, reward item ID, reset-always flag and on-victory
 * command. method_25426 computes every widget position from the panel origin cx/cy into fields
 * that method_25394 and method_25420 read later. It then loads the current values and hooks the
 * item field to onItemIdChanged, so isValidItemId enables or disables Save as the user types. Save
 * copies the values into the entity through saveToEntity, then sends the trimmed reward and flag
 * in UpdateNpcItemRewardC2SPacket. It sends the trimmed command in
 * UpdateNpcVictoryCommandC2SPacket and reopens BattleNpcEditScreen.
 */
package net.briretra.kantonpcs.screen.custom.battlenpc;

import java.util.List;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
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
public class BattleNpcEditItemScreen extends class_437 implements ISaveableScreen {
    private final class_437 parent;
    private final BattleNPCEntity npcEntity;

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
     * Panel origin, set in method_25426. The layout fields below are only valid after that method
     * has run, and the render methods depend on them.
     */
    private int cx, cy;
    private int BACK_BTN_X, BACK_BTN_Y, BACK_BTN_W = 20, BACK_BTN_H = 20;
    private int NAME_X, NAME_Y, NAME_W = 100, NAME_H = 14;

    private int FIELD_X, FIELD_Y, FIELD_W = 200, FIELD_H = 20;
    private int COMMAND_Y;

    private int LABEL_X, LABEL_Y;
    private int COMMAND_LABEL_Y;
    private int INFO_X, INFO_Y;

    private int SAVE_X, SAVE_Y, SAVE_W = 90, SAVE_H = 20;

    private int RESET_X, RESET_Y, RESET_W = 140, RESET_H = 20;

    private boolean itemIdValid = true;
    private boolean rewardResetAlways = false;

    public BattleNpcEditItemScreen(class_437 parent, BattleNPCEntity npcEntity) {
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

        // Centred on the window, not the panel. With width 480 this gives 240 - 100 = 140, while
        // cx is 60, so the field starts 80px into the panel.
        FIELD_X = this.field_22789 / 2 - FIELD_W / 2;
        FIELD_Y = cy + 64;
        // The command field sits 46px below the item field, and each label is drawn 14px above its
        // field.
        COMMAND_Y = FIELD_Y + 46;
        LABEL_X = FIELD_X;
        LABEL_Y = FIELD_Y - 14;
        COMMAND_LABEL_Y = COMMAND_Y - 14;

        INFO_X = FIELD_X;
        INFO_Y = COMMAND_Y + FIELD_H + 6;
        // Save sits at cx + 244. The reset button is placed to its left with a 6px gap, at cx +
        // 244 - 146 = cx + 98.
        SAVE_X = cx + 148 + (SAVE_W + 6);
        SAVE_Y = cy + BASE_HEIGHT - 55;

        RESET_X = SAVE_X - RESET_W - 6;
        RESET_Y = SAVE_Y;

        npcName = new TexturedTextFieldWidget(
                this.field_22793,
                NAME_X,
                NAME_Y,
                NAME_W,
                NAME_H,
                class_2561.method_43470("Enter name...")
        );
        npcName.method_1852(npcEntity.getNpcName());
        method_37063(npcName);

        backBtn = new TexturedButtonWidget(
                BACK_BTN_X,
                BACK_BTN_Y,
                BACK_BTN_W,
                BACK_BTN_H,
                class_2561.method_43470("<"),
                b -> class_310.method_1551().method_1507(new BattleNpcEditScreen(npcEntity))
        );
        method_37063(backBtn);

        itemIdField = new TexturedTextFieldWidget(
                this.field_22793,
                FIELD_X,
                FIELD_Y,
                FIELD_W,
                FIELD_H,
                class_2561.method_43473()
        );

        // A null stored value becomes "", so the field never holds null.
        String current = npcEntity.getRewardItemId();
        if (current == null) current = "";
        itemIdField.method_1852(current);
        itemIdField.method_1863(this::onItemIdChanged);
        // The initial text is validated explicitly. saveBtn is still null here, so only
        // itemIdValid changes, and that value is applied to the button when it is created.
        onItemIdChanged(itemIdField.method_1882());
        method_37063(itemIdField);

        commandField = new TexturedTextFieldWidget(
                this.field_22793,
                FIELD_X,
                COMMAND_Y,
                FIELD_W,
                FIELD_H,
                class_2561.method_43473()
        );

        String command = npcEntity.getOnVictoryCommand();
        if (command == null) command = "";
        commandField.method_1852(command);
        method_37063(commandField);

        rewardResetAlways = npcEntity.isRewardResetAlways();
        // Cycles between false and true. Each change writes rewardResetAlways, which saveToEntity
        // and the reward packet read.
        resetAlwaysBtn = new TexturedCyclingButtonWidget<>(
                RESET_X, RESET_Y, RESET_W, RESET_H,
                List.of(false, true),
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
                b -> {
                    saveToEntity();
                    // A null becomes "" and whitespace is trimmed, matching what saveToEntity
                    // stored.
                    String rewardOut = itemIdField.method_1882() == null ? "" : itemIdField.method_1882().trim();
                    String commandOut = commandField.method_1882() == null ? "" : commandField.method_1882().trim();
                    // Two separate packets, reward then command, both keyed by
                    // npcEntity.method_5667().
                    ClientPlayNetworking.send(new UpdateNpcItemRewardC2SPacket(
                            npcEntity.method_5667(),
                            rewardOut,
                            rewardResetAlways
                    ));
                    ClientPlayNetworking.send(new UpdateNpcVictoryCommandC2SPacket(
                            npcEntity.method_5667(),
                            commandOut
                    ));
                    class_310.method_1551().method_1507(new BattleNpcEditScreen(npcEntity));
                }
        );
        // The button's field_22763 mirrors itemIdValid. onItemIdChanged keeps it updated on every
        // edit after this point.
        saveBtn.field_22763 = itemIdValid;
        method_37063(saveBtn);
    }

    private void onItemIdChanged(String text) {
        this.itemIdValid = isValidItemId(text);
        if (saveBtn != null) saveBtn.field_22763 = itemIdValid;
    }

    /**
     * Null or blank counts as valid. Any '[' is accepted without further checks. A comma-separated
     * list needs every part non-blank and registered in class_7923.field_41178. For example
     * ",diamond" fails on the empty first part, while "diamond,," passes because String.split
     * drops trailing empty strings. A part without ':' matches the path of any registered ID,
     * whatever its namespace.
     */
    private boolean isValidItemId(String s) {
        if (s == null) return true;
        String v = s.trim();
        if (v.isEmpty()) return true;
        if (v.indexOf('[') >= 0) return true;
        if (v.indexOf(',') >= 0) {
            String[] parts = v.split(",");
            for (String p : parts) {
                String t = p == null ? "" : p.trim();
                if (t.isEmpty()) return false;
                if (t.indexOf(':') < 0) {
                    boolean found = false;
                    for (class_2960 id : class_7923.field_41178.method_10235()) {
                        if (id.method_12832().equals(t)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) return false;
                } else {
                    // method_12829 can return null for text it cannot parse. That case is rejected
                    // here together with unregistered IDs.
                    class_2960 id = class_2960.method_12829(t);
                    if (id == null || !class_7923.field_41178.method_10250(id)) return false;
                }
            }
            return true;
        }
        if (v.indexOf(':') >= 0) {
            class_2960 id = class_2960.method_12829(v);
            return id != null && class_7923.field_41178.method_10250(id);
        }
        // Bare path with no namespace: a linear scan over every registry key, succeeding on the
        // first key whose path matches.
        for (class_2960 id : class_7923.field_41178.method_10235()) {
            if (id.method_12832().equals(v)) return true;
        }
        return false;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);

        ctx.method_51439(field_22793, class_2561.method_43470("Reward Item"), LABEL_X, LABEL_Y, 0xFFFFFF, false);
        ctx.method_51439(field_22793, class_2561.method_43470("On Victory Command"), LABEL_X, COMMAND_LABEL_Y, 0xFFFFFF, false);

        // The grey hint shows only while the field is empty and its method_25370 is false.
        if ((itemIdField.method_1882() == null || itemIdField.method_1882().isEmpty()) && !itemIdField.method_25370()) {
            // (20 - 18) / 2 = 1, so the hint sits 1px below the field's top edge.
            int phY = FIELD_Y + (FIELD_H - 18) / 2;
            ctx.method_51439(field_22793, class_2561.method_43470("ID (namespace:path)"), FIELD_X + 2, phY, 0xA0A0A0, false);
        }

        if ((commandField.method_1882() == null || commandField.method_1882().isEmpty()) && !commandField.method_25370()) {
            int phY = COMMAND_Y + (FIELD_H - 18) / 2;
            ctx.method_51439(field_22793, class_2561.method_43470("give @s minecraft:diamond"), FIELD_X + 2, phY, 0xA0A0A0, false);
        }

        // The text wraps at FIELD_W, which is 200px, starting just below the command field.
        ctx.method_51440(
                field_22793,
                class_2561.method_43470("Executed server-side after the player wins. @s becomes the winning player."),
                INFO_X,
                INFO_Y,
                FIELD_W,
                0xFFFFFF
        );

        // The error shows only for non-blank text that failed validation, since blank text is
        // always valid.
        String txt = itemIdField.method_1882();
        if (txt != null && !txt.trim().isEmpty()) {
            if (!itemIdValid) {
                int errX = cx + 30;
                int errY = cy + BASE_HEIGHT - 30;
                ctx.method_51439(field_22793, ERROR_TEXT, errX, errY, ERROR_COLOR, false);
            }
        }
    }

    private static final int ERROR_COLOR = 0xFF5555;
    private static final class_2561 ERROR_TEXT = class_2561.method_43470("Invalid item ID");

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        context.method_25290(BACKGROUND_TEXTURE, cx, cy, 0, 0, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * The name is stored untrimmed, the reward and command are trimmed with null turned into "",
     * and the cycling button's flag is copied as is.
     */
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
