/*
 * Lets the player turn a rival NPC's player-seeking on or off, set its seek range and rename it.
 * The toggle and the range field only change local state. Save copies it to the client entity
 * through saveToEntity, then sends name, seek flag, range and reward item id in a
 * SyncRivalNPCDataC2SPacket before returning to the edit screen. Back returns without saving.
 */
package net.briretra.kantonpcs.screen.custom.rivalnpc;

import java.util.List;

import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.SyncRivalNPCDataC2SPacket;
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
public class RivalNpcSeekPlayerScreen extends class_437 implements ISaveableScreen {

    private final RivalNPCEntity npcEntity;

    private static final class_2960 BACKGROUND_TEXTURE = class_2960.method_60655("kantonpcs","textures/gui/pokemons_npc_screen.png");
    private static final int BASE_WIDTH = 360, BASE_HEIGHT = 225;
    private TexturedTextFieldWidget npcName;

    /**
     * Local working copies. The cycling button writes seekEnabled, and saveToEntity recomputes
     * seekRange from the range field.
     */
    private boolean seekEnabled;
    private int seekRange;
    private TexturedCyclingButtonWidget<Boolean> seekToggle;
    private TexturedTextFieldWidget rangeField;

    /**
     * Layout coordinates. The x and y values are set in method_25426 from the centered panel
     * origin, and the sizes are fixed.
     */
    private int BACK_BTN_X, BACK_BTN_Y, BACK_BTN_W = 20, BACK_BTN_H = 20;
    private int NAME_X, NAME_Y, NAME_W = 100, NAME_H = 14;

    private int TOGGLE_X, TOGGLE_Y, TOGGLE_W = 150, TOGGLE_H = 20;

    private int RANGE_X, RANGE_Y, RANGE_W = 60, RANGE_H = 20;

    private int SAVE_X, SAVE_Y, SAVE_W = 90, SAVE_H = 20;
    private int RANGE_LABEL_X, RANGE_LABEL_Y;

    public RivalNpcSeekPlayerScreen(RivalNPCEntity npcEntity) {
        super(class_2561.method_43470("Seek Player"));
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        int cx = (this.field_22789 - BASE_WIDTH) / 2;
        int cy = (this.field_22790 - BASE_HEIGHT) / 2;

        seekEnabled = npcEntity.willSeekPlayer();
        // A stored range below 1 is shown as 1.
        this.seekRange = Math.max(1, npcEntity.getSeekRange());

        BACK_BTN_X = cx + 12; BACK_BTN_Y = cy + 3;
        NAME_X     = cx + 34; NAME_Y     = cy + 10;
        TOGGLE_X   = cx + 30; TOGGLE_Y   = cy + 105;
        RANGE_X    = cx + 220; RANGE_Y   = cy + 111;
        // The range label is drawn 12 pixels above and 4 to the left of its field by method_25394.
        RANGE_LABEL_X = RANGE_X - 4;
        RANGE_LABEL_Y = RANGE_Y - 12;
        SAVE_X     = cx + 148 + (SAVE_W + 6); SAVE_Y     = cy + BASE_HEIGHT - 55;

        this.npcName = new TexturedTextFieldWidget(field_22793, NAME_X, NAME_Y, NAME_W, NAME_H, class_2561.method_43470("Enter name..."));
        this.npcName.method_1852(npcEntity.getNpcName());
        this.method_37063(npcName);

        this.method_37063(new TexturedButtonWidget(
                BACK_BTN_X, BACK_BTN_Y, BACK_BTN_W, BACK_BTN_H, class_2561.method_43470("<"),
                btn -> class_310.method_1551().method_1507(new RivalNpcEditScreen(npcEntity))
        ));

        // Cycles between TRUE and FALSE starting at the entity's value. The callback only updates
        // seekEnabled, and the entity is changed on Save.
        seekToggle = new TexturedCyclingButtonWidget<>(
                TOGGLE_X, TOGGLE_Y, TOGGLE_W, TOGGLE_H,
                List.of(Boolean.TRUE, Boolean.FALSE),
                seekEnabled,
                v -> class_2561.method_43470(v ? "Seek Player: Yes" : "Seek Player: No"),
                v -> seekEnabled = v
        );
        this.method_37063(seekToggle);

        this.rangeField = new TexturedTextFieldWidget(field_22793, RANGE_X, RANGE_Y, RANGE_W, RANGE_H, class_2561.method_43470("Blocks Range (limit: 16)"));
        this.rangeField.method_1852(Integer.toString(seekRange));
        this.method_37063(this.rangeField);

        this.method_37063(new TexturedButtonWidget(
                SAVE_X, SAVE_Y, SAVE_W, SAVE_H, class_2561.method_43470("Save"),
                btn -> {
                    // saveToEntity runs first, so the name read from the entity and the clamped
                    // seekRange are the values that get sent.
                    saveToEntity();

                    class_2487 nbt = new class_2487();
                    nbt.method_10582("NpcName", npcEntity.getNpcName());
                    nbt.method_10556("SeekPlayer", seekEnabled);
                    nbt.method_10569("SeekRange", seekRange);
                    // A null reward item id is sent as an empty string, so the key is always
                    // present.
                    nbt.method_10582("RewardItemId", npcEntity.getRewardItemId() == null ? "" : npcEntity.getRewardItemId());

                    ClientPlayNetworking.send(new SyncRivalNPCDataC2SPacket(this.npcEntity.method_5667(), nbt));
                    class_310.method_1551().method_1507(new RivalNpcEditScreen(npcEntity));
                }
        ));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51439(field_22793, class_2561.method_43470("Blocks Range (limit: 16)"), RANGE_LABEL_X, RANGE_LABEL_Y, 0xFFFFFF, false);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        // Recomputes the panel origin itself, because cx and cy are locals of method_25426 and are
        // not stored.
        int cx = (this.field_22789 - BASE_WIDTH) / 2;
        int cy = (this.field_22790 - BASE_HEIGHT) / 2;
        context.method_25290(BACKGROUND_TEXTURE, cx, cy, 0.0F, 0.0F, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void saveToEntity() {
        npcEntity.setNpcName(this.npcName.method_1882());
        // The range is clamped to 1–128, so "0" gives 1 and "200" gives 128. Non-numeric text
        // falls back to the entity's current range (at least 1) and rewrites the field to match.
        try {
            int parsed = Integer.parseInt(this.rangeField.method_1882().trim());
            if (parsed < 1) {
                parsed = 1;
            }
            if (parsed > 128) {
                parsed = 128;
            }
            this.seekRange = parsed;
        } catch (NumberFormatException ignored) {
            this.seekRange = Math.max(1, npcEntity.getSeekRange());
            this.rangeField.method_1852(Integer.toString(this.seekRange));
        }
        npcEntity.setSeekPlayer(this.seekEnabled);
        npcEntity.setSeekRange(this.seekRange);
    }
}
