/*
 * Edits the single move a move-tutor NPC teaches, plus its name, on a 360x225 panel centred in the
 * window. method_25426 computes every widget position from the window size and fills the fields
 * from the entity. It also attaches a text listener that re-runs isValidMoveId, so the Save
 * button's field_22763 flag follows whether the text is non-blank and has no spaces. Save writes
 * the name and trimmed move into the local entity through saveToEntity, sends the move in an
 * UpdateNpcTutorMoveC2SPacket, and returns to MoveTutorNpcEditScreen. Back returns there without
 * writing anything.
 */
package net.briretra.kantonpcs.screen.custom.movetutornpc;

import net.briretra.kantonpcs.entity.custom.MoveTutorNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.UpdateNpcTutorMoveC2SPacket;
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
public class MoveTutorNpcEditMoveScreen extends class_437 implements ISaveableScreen {

    /**
     * The same object is handed to MoveTutorNpcEditScreen by both Back and Save, so values written
     * by saveToEntity show up there without a reload.
     */
    private final MoveTutorNPCEntity npcEntity;

    private static final class_2960 BACKGROUND_TEXTURE =
            class_2960.method_60655("kantonpcs", "textures/gui/pokemons_npc_screen.png");

    // full background size
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;

    // Fields/buttons
    private TexturedTextFieldWidget npcName;
    private TexturedTextFieldWidget moveField;
    private TexturedButtonWidget backBtn;
    private TexturedButtonWidget saveBtn;

    /**
     * Top-left corner of the centred background, set in method_25426 and reused by method_25420;
     * both stay 0 until method_25426 has run.
     */
    private int cx, cy;

    // back button
    private int BACK_BTN_X, BACK_BTN_Y;
    private int BACK_BTN_W = 20, BACK_BTN_H = 20;

    // name field
    private int NAME_X, NAME_Y;
    private int NAME_W = 100, NAME_H = 14;

    // center field positions (move id single-line)
    private int FIELD_X, FIELD_Y, FIELD_W = 200, FIELD_H = 20;

    // label above field
    private int LABEL_X, LABEL_Y;

    // info text near field
    private int INFO_X, INFO_Y;

    // save button
    private int SAVE_X, SAVE_Y;
    private int SAVE_W = 90, SAVE_H = 20;

    // validity flag
    private boolean moveIdValid = true;

    public MoveTutorNpcEditMoveScreen(MoveTutorNPCEntity npc) {
        super(class_2561.method_43470("Move Tutor - Edit Move"));
        this.npcEntity = npc;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Centres the panel: a width of 800 gives cx = (800 - 360) / 2 = 220, and integer division
        // drops the half unit on odd differences.
        cx = (this.field_22789 - BASE_WIDTH) / 2;
        cy = (this.field_22790 - BASE_HEIGHT) / 2;

        BACK_BTN_X = cx + 12;
        BACK_BTN_Y = cy + 3;

        NAME_X = cx + 34;
        NAME_Y = cy + 10;

        // center field positions
        FIELD_X = (this.field_22789 / 2) - (FIELD_W / 2);
        // The move field is centred on the whole window rather than offset from cx/cy, giving
        // FIELD_X = width / 2 - 100.
        FIELD_Y = (this.field_22790 / 2) - 10;

        LABEL_X = FIELD_X;
        LABEL_Y = FIELD_Y - 14;

        INFO_X = FIELD_X;
        INFO_Y = FIELD_Y + FIELD_H + 6;

        // Matches the second button column of MoveTutorNpcEditScreen: 148 + 96 = 244 from the
        // panel's left edge, so the 90-wide button ends at 334.
        SAVE_X = cx + 148 + (SAVE_W + 6);
        SAVE_Y = cy + BASE_HEIGHT - 55;

        // NPC name
        npcName = new TexturedTextFieldWidget(this.field_22793, NAME_X, NAME_Y, NAME_W, NAME_H, class_2561.method_43470("Enter name..."));
        npcName.method_1852(this.npcEntity.getNpcName());
        method_37063(npcName);

        // back button
        backBtn = new TexturedButtonWidget(BACK_BTN_X, BACK_BTN_Y, BACK_BTN_W, BACK_BTN_H, class_2561.method_43470("<"), button -> {
            // Opens a fresh parent screen without calling saveToEntity, so edits typed here are
            // dropped.
            class_310.method_1551().method_1507(new MoveTutorNpcEditScreen(npcEntity));
        });
        method_37063(backBtn);

        // center single-line move id field
        String current = this.npcEntity.getTutorMoveId() == null ? "" : this.npcEntity.getTutorMoveId();
        this.moveIdValid = isValidMoveId(current);
        moveField = new TexturedTextFieldWidget(this.field_22793, FIELD_X, FIELD_Y, FIELD_W, FIELD_H, class_2561.method_43473());
        moveField.method_1852(current);
        method_37063(moveField);

        // save button
        saveBtn = new TexturedButtonWidget(SAVE_X, SAVE_Y, SAVE_W, SAVE_H, class_2561.method_43470("Save"), button -> {
            // write current values into the entity and send packet
            this.saveToEntity();

            // Same trim as saveToEntity, so the packet and the local entity get the same text: "
            // thunderbolt " becomes "thunderbolt".
            String out = this.moveField.method_1882() == null ? "" : this.moveField.method_1882().trim();

            ClientPlayNetworking.send(new UpdateNpcTutorMoveC2SPacket(this.npcEntity.method_5667(), out));
            // return to edit root
            class_310.method_1551().method_1507(new MoveTutorNpcEditScreen(this.npcEntity));
        });
        this.saveBtn.field_22763 = this.moveIdValid;
        method_37063(saveBtn);

        // disable Save while the move id is invalid
        this.moveField.method_1863(this::onMoveTextChanged);
    }

    // validation helper: true when not blank and contains no spaces
    private boolean isValidMoveId(String text) {
        // "" and "thunder punch" are rejected, while "doubleedge" passes.
        return text != null && !text.trim().isEmpty() && !text.contains(" ");
    }

    private void onMoveTextChanged(String text) {
        // Trimming first means leading or trailing spaces alone don't disable Save, while an inner
        // space still does.
        String v = text == null ? "" : text.trim();
        this.moveIdValid = isValidMoveId(v);

        // update Save button active state if created
        if (this.saveBtn != null) {
            // The null check guards calls made before saveBtn exists; here the listener is
            // attached only after it is built.
            this.saveBtn.field_22763 = this.moveIdValid;
        }
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);

        // label above field
        ctx.method_51439(this.field_22793, class_2561.method_43470("Move ID (Cobblemon)"), LABEL_X, LABEL_Y, 0xFFFFFF, false);

        // placeholder when empty and not focused
        if ((moveField.method_1882() == null || moveField.method_1882().isBlank()) && !moveField.method_25370()) {
            // Centres 18 units of text height in the 20-high field: (20 - 18) / 2 = 1 below
            // FIELD_Y.
            int phY = FIELD_Y + (FIELD_H - 18) / 2;
            ctx.method_51439(this.field_22793, class_2561.method_43470("ex: thunder_punch"), FIELD_X + 2, phY, 0xA0A0A0, false);
        }

        // helper/info text under the field
        ctx.method_51440(this.field_22793, class_2561.method_43470("Enter the Cobblemon move ID (e.g. thunderbolt, acidspray, doubleedge)"),
                INFO_X, INFO_Y, FIELD_W, 0xFFFFFF);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void saveToEntity() {
        // Apply UI values to the entity
        npcEntity.setNpcName(this.npcName.method_1882());
        String v = this.moveField.method_1882() == null ? "" : this.moveField.method_1882().trim();
        npcEntity.setTutorMoveId(v);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        // Region and texture size are both 360x225, so the whole image is drawn once at cx, cy
        // without scaling.
        context.method_25290(BACKGROUND_TEXTURE, cx, cy, 0f, 0f, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }
}
