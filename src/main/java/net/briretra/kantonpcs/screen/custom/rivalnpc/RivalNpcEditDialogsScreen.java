/*
 * Client-side editor screen that lets a user set a rival NPC's name and dialog ID and preview the
 * dialog that ID resolves to. Init builds the widgets from the entity's current values. Each edit
 * of the dialog ID field re-runs updatePreview, which resolves the ID in the client's language
 * through the two dialog repositories and stores the lines that render draws, up to three per
 * segment. Save copies the field values into the entity, serialises the entity's custom data to
 * NBT and sends it to the server in one packet, then returns to RivalNpcEditScreen; the back
 * button returns without saving. The entity itself is drawn on the left, clipped into a frame.
 */
package net.briretra.kantonpcs.screen.custom.rivalnpc;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.briretra.kantonpcs.dialog.DialogChoiceRepository;
import net.briretra.kantonpcs.dialog.DialogRepository;
import net.briretra.kantonpcs.dialog.ResolvedDialogChoice;
import net.briretra.kantonpcs.dialog.ResolvedDialogSegments;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.SyncRivalNPCDataC2SPacket;
import net.briretra.kantonpcs.screen.ui.TexturedButtonWidget;
import net.briretra.kantonpcs.screen.ui.TexturedTextFieldWidget;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1309;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5455;
import net.minecraft.class_5481;
import net.minecraft.class_898;

import org.joml.Quaternionf;

@Environment(EnvType.CLIENT)
public class RivalNpcEditDialogsScreen extends class_437 implements ISaveableScreen {
    /**
     * Ordered-text forms of the main, yes and no lines chosen by updatePreview, rebuilt on each ID
     * change.
     */
    private List<class_5481> previewSimple = Collections.emptyList();
    private List<class_5481> previewYes = Collections.emptyList();
    private List<class_5481> previewNo = Collections.emptyList();

    private final RivalNPCEntity npcEntity;

    private static final class_2960 BACKGROUND_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/npc_screen.png");

    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;

    private TexturedTextFieldWidget dialogIdField;
    private TexturedTextFieldWidget npcName;

    /**
     * Raw segment lines that render draws; they hold empty lists rather than null, so render's
     * loops need no null checks.
     */
    private List<String> previewStart = Collections.emptyList();
    private List<String> previewEnd = Collections.emptyList();
    private List<String> previewPost = Collections.emptyList();
    /**
     * Red message under the preview; null when there is nothing to report.
     */
    private String errorMessage = null;

    public RivalNpcEditDialogsScreen(RivalNPCEntity npcEntity) {
        super(class_2561.method_43470("RivalNPC Edit Dialogs"));
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Top-left corner of the 360x225 panel centred in the window; in a 480x270 window, for
        // example, this gives (60, 22), since integer division drops the half pixel.
        int centerX = (field_22789 - BASE_WIDTH) / 2;
        int centerY = (field_22790 - BASE_HEIGHT) / 2;

        int buttonWidth = 90;
        int buttonHeight = 20;
        int spacing = 6;
        int startX = centerX;
        // startY is the panel top plus 205, so startY - 196 places the name field 9 px below the
        // panel top and startY - 202 places the back button 3 px below it.
        int startY = centerY + BASE_HEIGHT - buttonHeight;

        npcName = new TexturedTextFieldWidget(field_22793, startX + 34, startY - 196, 100, 14, class_2561.method_43470("Enter name..."));
        npcName.method_1852(npcEntity.getNpcName());
        method_37063(npcName);


        method_37063(new TexturedButtonWidget(startX + 11, startY - 202, 20, 20, class_2561.method_43470("<"), (btn) ->
                class_310.method_1551().method_1507(new RivalNpcEditScreen(npcEntity))
        ));

        // Save sits at centerX + 244 (148 plus one 96 px button step) and centerY + 170. Fields
        // are written into the entity first so that the NBT built next carries the edits, and the
        // client world's registry manager is passed to the entity's NBT writer. The whole
        // custom-data compound is sent with the entity UUID before the screen switches back.
        method_37063(new TexturedButtonWidget(startX + 148 + (buttonWidth + spacing), startY - 35, buttonWidth, buttonHeight, class_2561.method_43470("Save"), (btn) -> {
            saveToEntity();
            class_2487 npcData = new class_2487();
            class_5455 registryManager = class_310.method_1551().field_1687.method_30349();
            npcEntity.writeCustomDataToNbt(npcData, registryManager);
            ClientPlayNetworking.send(new SyncRivalNPCDataC2SPacket(npcEntity.method_5667(), npcData));
            class_310.method_1551().method_1507(new RivalNpcEditScreen(npcEntity));
        }));

        // Dialog ID input
        dialogIdField = new TexturedTextFieldWidget(field_22793, startX + 140, startY - 150, 200, 14, class_2561.method_43470("Enter dialog ID..."));
        dialogIdField.method_1852(npcEntity.getDialogId());
        // The listener is attached after the initial text is set, so updatePreview is called once
        // at the end of init to make the preview match the loaded ID.
        dialogIdField.method_1863(s -> updatePreview());
        method_37063(dialogIdField);

        updatePreview();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        int backgroundY = (field_22790 - BASE_HEIGHT) / 2;
        int backgroundX = (field_22789 - BASE_WIDTH) / 2;

        // A 130x130 frame, 10 px right of and 32 px below the panel corner, that clips the entity
        // drawing.
        int frameX = backgroundX + 10;
        int frameY = backgroundY + 32;
        int frameWidth = 130;
        int frameHeight = 130;

        int labelX = backgroundX + 140;
        context.method_51439(field_22793, class_2561.method_43470("Dialog ID"), labelX, backgroundY + 40, 0xFFFFFF, true);

        // Preview (single block)
        int yStartLabel = backgroundY + 80;
        int yEndLabel = yStartLabel + 30;
        int yPostLabel = yEndLabel + 30;

        context.method_51439(field_22793, class_2561.method_43470("Start"), labelX, yStartLabel, 0xFFFFFF, true);
        context.method_51439(field_22793, class_2561.method_43470("End"), labelX, yEndLabel, 0xFFFFFF, true);
        context.method_51439(field_22793, class_2561.method_43470("Post"), labelX, yPostLabel, 0xFFFFFF, true);

        int lineSpacing = 10;

        // Start lines
        int baseX = labelX;
        int yStartText = yStartLabel + 12;
        // At most three lines per segment are drawn, 10 px apart and starting 12 px under each
        // label; further lines are not shown.
        for (int i = 0; i < Math.min(previewStart.size(), 3); i++) {
            String line = previewStart.get(i);
            context.method_51439(field_22793, class_2561.method_43470(line), baseX, yStartText + i * lineSpacing, 0xCCCCCC, false);
        }

        int yEndText = yEndLabel + 12;
        for (int i = 0; i < Math.min(previewEnd.size(), 3); i++) {
            String line = previewEnd.get(i);
            context.method_51439(field_22793, class_2561.method_43470(line), baseX, yEndText + i * lineSpacing, 0xCCCCCC, false);
        }

        int yPostText = yPostLabel + 12;
        for (int i = 0; i < Math.min(previewPost.size(), 3); i++) {
            String line = previewPost.get(i);
            context.method_51439(field_22793, class_2561.method_43470(line), baseX, yPostText + i * lineSpacing, 0xCCCCCC, false);
        }

        // The error is placed 40 px below the first Post line.
        if (errorMessage != null && !errorMessage.isEmpty()) {
            context.method_51439(field_22793, class_2561.method_43470(errorMessage), labelX, yPostText + 40, 0xFF5555, false);
        }

        // The entity is anchored at panel x + 70, y + 240 with size -200 and clipped to the frame
        // above.
        drawEntity(context, backgroundX + 70, backgroundY + 240, -200, npcEntity, frameX, frameY, frameWidth, frameHeight);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        int centerX = (field_22789 - BASE_WIDTH) / 2;
        int centerY = (field_22790 - BASE_HEIGHT) / 2;
        context.method_25290(BACKGROUND_TEXTURE, centerX, centerY, 0.0F, 0.0F, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    /**
     * Renders a living entity into the GUI at (x, y), clipped to the given frame. It pushes the
     * matrix stack and a scissor, translates to z 50, scales by size divided by the entity height
     * and turns the model 180 degrees around Y. A negative size, as render passes, gives a
     * negative uniform scale that mirrors all three axes; for example, -200 for an entity 2.0 tall
     * gives -100.
     */
    public static void drawEntity(class_332 context, int x, int y, int size, class_1309 entity, int frameX, int frameY, int frameWidth, int frameHeight) {
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        context.method_44379(frameX, frameY, frameX + frameWidth, frameY + frameHeight);

        matrices.method_22904(x, y, 50.0);
        float scale = size / entity.method_17682();
        matrices.method_22905(scale, scale, scale);
        Quaternionf rotation = new Quaternionf().rotateY((float) Math.toRadians(180));
        matrices.method_22907(rotation);

        // Yaw, pitch, head yaw and body yaw are overwritten to give a fixed pose, then restored
        // right after the draw, so the live entity keeps its real rotation.
        float originalYaw = entity.method_36454();
        float originalPitch = entity.method_36455();
        float originalHeadYaw = entity.field_6241;
        float originalBodyYaw = entity.field_6283;
        entity.method_36456(0);
        entity.method_36457(0);
        entity.field_6241 = -20;
        entity.field_6283 = -20;
        class_308.method_24211();
        class_898 dispatcher = class_310.method_1551().method_1561();
        // Shadows are switched off only for this draw and switched back on below.
        dispatcher.method_3948(false);
        RenderSystem.runAsFancy(() -> dispatcher.method_3954(entity, 0.0, 0.0, 0.0, 0.0F, 1.0F, matrices, context.method_51450(), 15728880));
        entity.method_36456(originalYaw);
        entity.method_36457(originalPitch);
        entity.field_6241 = originalHeadYaw;
        entity.field_6283 = originalBodyYaw;
        // The buffered draw is flushed before the scissor and matrix are popped so it is still
        // clipped and transformed.
        context.method_51452();
        dispatcher.method_3948(true);
        context.method_44380();
        matrices.method_22909();
        class_308.method_24210();
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override
    public boolean method_25421() {
        return false;
    }


    /**
     * Rebuilds every preview field and the error from the current dialog ID text.
     */
    private void updatePreview() {
        if (dialogIdField == null) return;
        String id = dialogIdField.method_1882();
        if (id == null) id = "";
        id = id.trim();

        // All preview state is reset first so that a previous ID's lines or error never linger; a
        // blank ID then leaves everything empty and shows no error.
        previewSimple = Collections.emptyList();
        previewYes = Collections.emptyList();
        previewNo = Collections.emptyList();
        previewStart = Collections.emptyList();
        previewEnd = Collections.emptyList();
        previewPost = Collections.emptyList();
        errorMessage = null;

        if (id.isEmpty()) return;

        // The client's language code is lowercased; a null or empty code, or any exception while
        // reading it, falls back to en_us.
        String lang;
        try {
            lang = class_310.method_1551().method_1526().method_4669();
            if (lang == null || lang.isEmpty()) lang = "en_us";
            lang = lang.toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            lang = "en_us";
        }

        ResolvedDialogChoice choice = DialogChoiceRepository.get(id, lang);
        ResolvedDialogSegments seg = DialogRepository.get(id, lang);
        // Store raw segments (no rewrapping, no formatting)
        previewStart = (seg.start() == null ? Collections.emptyList() : seg.start());
        previewEnd   = (seg.end()   == null ? Collections.emptyList() : seg.end());
        previewPost  = (seg.post()  == null ? Collections.emptyList() : seg.post());

        // Prefer choice lines, fall back to segments
        List<String> main = (choice.main() != null && !choice.main().isEmpty())
                ? choice.main()
                : (seg.start() == null ? Collections.emptyList() : seg.start());
        List<String> yes = (choice.yes() != null && !choice.yes().isEmpty())
                ? choice.yes()
                : (seg.end() == null ? Collections.emptyList() : seg.end());
        List<String> no = (choice.no() != null && !choice.no().isEmpty())
                ? choice.no()
                : (seg.post() == null ? Collections.emptyList() : seg.post());

        // If still nothing, treat as invalid.
        if ((main == null || main.isEmpty()) && (yes == null || yes.isEmpty()) && (no == null || no.isEmpty())) {
            errorMessage = "Invalid dialog ID";
            return;
        }

        previewSimple = toOrdered(main);
        previewYes = toOrdered(yes);
        previewNo = toOrdered(no);
    }

    @Override
    public void saveToEntity() {
        npcEntity.setNpcName(npcName.method_1882());
        npcEntity.setDialogId(dialogIdField.method_1882());
    }

    /**
     * Wraps each string as literal text and converts it to ordered text, keeping order; null input
     * gives an empty list.
     */
    private static List<class_5481> toOrdered(List<String> raw) {
        if (raw == null) return Collections.emptyList();
        List<class_5481> out = new ArrayList<>(raw.size());
        for (String s : raw) {
            class_2561 t = class_2561.method_43470(s);
            out.add(t.method_30937());
        }
        return out;
    }
}
