/*
 * Client-side screen that sets whether a battle NPC seeks players, its seek range, and its name.
 * Initialization reads the entity's current flag and range, forces the range to at least 1, and
 * places widgets relative to a centred 360x225 panel. The toggle changes only a local flag. Save
 * runs saveToEntity to parse and clamp the range and write name, flag and range to the local
 * entity. It then sends those values plus the reward item id to the server and returns to
 * BattleNpcEditScreen. Back returns without touching the entity.
 */
package net.briretra.kantonpcs.screen.custom.battlenpc;

import java.util.List;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.SyncBattleNPCDataC2SPacket;
import net.briretra.kantonpcs.screen.ui.TexturedButtonWidget;
import net.briretra.kantonpcs.screen.ui.TexturedCyclingButtonWidget;
import net.briretra.kantonpcs.screen.ui.TexturedTextFieldWidget;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class BattleNpcSeekPlayerScreen extends class_437 implements ISaveableScreen {
    private final BattleNPCEntity npcEntity;

    private static final class_2960 BACKGROUND_TEXTURE =
            class_2960.method_60655("kantonpcs", "textures/gui/pokemons_npc_screen.png");
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;

    // Data
    private TexturedTextFieldWidget npcName;
    private boolean seekEnabled;
    /**
     * At least 1 after init and between 1 and 128 after saveToEntity.
     */
    private int seekRange;

    // Widgets
    private TexturedCyclingButtonWidget<Boolean> seekToggle;
    private TexturedTextFieldWidget rangeField;

    // Cached layout
    private int BACK_BTN_X, BACK_BTN_Y, BACK_BTN_W = 20, BACK_BTN_H = 20;
    private int NAME_X, NAME_Y, NAME_W = 100, NAME_H = 14;
    private int TOGGLE_X, TOGGLE_Y, TOGGLE_W = 150, TOGGLE_H = 20;
    private int RANGE_X, RANGE_Y, RANGE_W = 60, RANGE_H = 20;
    private int SAVE_X, SAVE_Y, SAVE_W = 90, SAVE_H = 20;
    private int RANGE_LABEL_X, RANGE_LABEL_Y;

    public BattleNpcSeekPlayerScreen(BattleNPCEntity npcEntity) {
        super(class_2561.method_43470("Seek Player"));
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        int cx = (this.field_22789 - BASE_WIDTH) / 2;
        int cy = (this.field_22790 - BASE_HEIGHT) / 2;

        seekEnabled = npcEntity.willSeekPlayer();
        // An entity range of 0 or less is shown and kept as 1.
        seekRange = Math.max(1, npcEntity.getSeekRange());

        // Layout
        BACK_BTN_X = cx + 12;      BACK_BTN_Y = cy + 3;
        NAME_X     = cx + 34;      NAME_Y     = cy + 10;
        TOGGLE_X   = cx + 30;      TOGGLE_Y   = cy + 105;
        RANGE_X    = cx + 220;     RANGE_Y    = cy + 111;
        // The label sits 4 px left of and 12 px above the range field.
        RANGE_LABEL_X = RANGE_X - 4;
        RANGE_LABEL_Y = RANGE_Y - 12;
        // Works out to cx + 244 and cy + 170, so the save button sits near the panel's lower
        // right.
        SAVE_X     = cx + 148 + (50 + 46);
        SAVE_Y     = cy + BASE_HEIGHT - 55;

        npcName = new TexturedTextFieldWidget(this.field_22793,
                NAME_X, NAME_Y, NAME_W, NAME_H, class_2561.method_43470("Enter name..."));
        npcName.method_1852(npcEntity.getNpcName());
        method_37063(npcName);

        // Back
        method_37063(new TexturedButtonWidget(BACK_BTN_X, BACK_BTN_Y, BACK_BTN_W, BACK_BTN_H,
                class_2561.method_43470("<"),
                b -> class_310.method_1551().method_1507(new BattleNpcEditScreen(npcEntity))));

        // Toggle
        seekToggle = new TexturedCyclingButtonWidget<>(
                TOGGLE_X, TOGGLE_Y, TOGGLE_W, TOGGLE_H,
                List.of(Boolean.TRUE, Boolean.FALSE),
                seekEnabled,
                v -> class_2561.method_43470(v ? "Seek Player: Yes" : "Seek Player: No"),
                v -> seekEnabled = v
        );
        method_37063(seekToggle);

        // Range field
        rangeField = new TexturedTextFieldWidget(this.field_22793,
                RANGE_X, RANGE_Y, RANGE_W, RANGE_H,
                class_2561.method_43470("Blocks Range (limit: 16)"));
        // Prefilled with the clamped range, so a stored 0 appears as "1".
        rangeField.method_1852(Integer.toString(seekRange));
        method_37063(rangeField);

        // Save
        method_37063(new TexturedButtonWidget(SAVE_X, SAVE_Y, SAVE_W, SAVE_H,
                class_2561.method_43470("Save"),
                b -> {
                    // Must run first so seekRange holds the parsed, clamped value and the entity
                    // name equals the field text before the compound is built; typing "200" sends
                    // 128.
                    saveToEntity();

                    // Send the seek settings to the server
                    class_2487 nbt = new class_2487();
                    nbt.method_10582("NpcName", npcEntity.getNpcName());
                    nbt.method_10556("SeekPlayer", seekEnabled);
                    nbt.method_10569("SeekRange", seekRange);
                    // A null reward id is sent as an empty string, so the key is always present.
                    nbt.method_10582("RewardItemId", npcEntity.getRewardItemId() == null ? "" : npcEntity.getRewardItemId());
                    ClientPlayNetworking.send(new SyncBattleNPCDataC2SPacket(npcEntity.method_5667(), nbt));

                    class_310.method_1551().method_1507(new BattleNpcEditScreen(npcEntity));
                }));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51439(this.field_22793, class_2561.method_43470("Blocks Range (limit: 16)"),
                RANGE_LABEL_X, RANGE_LABEL_Y, 0xFFFFFF, false);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        // Recomputes the panel origin with the same formula as init, not from the cached layout
        // fields.
        int cx = (this.field_22789 - BASE_WIDTH) / 2;
        int cy = (this.field_22790 - BASE_HEIGHT) / 2;
        context.method_25290(BACKGROUND_TEXTURE, cx, cy, 0.0F, 0.0F, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override public boolean method_25421() { return false; }

    // Sincroniza tudo no entity (ISaveable)
    @Override
    public void saveToEntity() {
        npcEntity.setNpcName(npcName.method_1882());

        // número inteiro
        try {
            // Surrounding spaces are trimmed, so " 12 " gives 12. Clamping turns "0" into 1 and
            // "200" into 128.
            int parsed = Integer.parseInt(rangeField.method_1882().trim());
            if (parsed < 1) parsed = 1;
            if (parsed > 128) parsed = 128; // Limite
            seekRange = parsed;
        } catch (NumberFormatException ignored) {
            // fallback
            seekRange = Math.max(1, npcEntity.getSeekRange());
            // Writes the restored value back into the field so it shows what was actually saved.
            rangeField.method_1852(Integer.toString(seekRange));
        }

        npcEntity.setSeekPlayer(seekEnabled);
        npcEntity.setSeekRange(seekRange);
    }
}
