/*
 * Lets the player edit a move-tutor NPC's name and dialog ID while previewing the dialog text that
 * the ID resolves to. The init step builds the widgets and wires the ID field so that each edit
 * reruns updatePreview. That method fills three preview lists and an error message, which the
 * render pass reads every frame. The Save button copies the fields onto the entity, writes the
 * entity to NBT and sends it to the server in a sync packet, then returns to
 * MoveTutorNpcEditScreen; the back button returns without saving. drawEntity is a static helper
 * that renders a living entity clipped to a rectangular frame.
 */
package net.briretra.kantonpcs.screen.custom.movetutornpc;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.briretra.kantonpcs.dialog.DialogChoiceRepository;
import net.briretra.kantonpcs.dialog.DialogRepository;
import net.briretra.kantonpcs.dialog.ResolvedDialogChoice;
import net.briretra.kantonpcs.dialog.ResolvedDialogSegments;
import net.briretra.kantonpcs.entity.custom.MoveTutorNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.SyncDialogNPCDataC2SPacket;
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
import net.minecraft.class_898;

import org.joml.Quaternionf;

@Environment(EnvType.CLIENT)
public class MoveTutorNpcEditDialogsScreen extends class_437 implements ISaveableScreen {
    private final MoveTutorNPCEntity npcEntity;

    /**
     * The texture is drawn at 360 by 225 pixels, and every widget position below is an offset from
     * its centered top-left corner.
     */
    private static final class_2960 BACKGROUND_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/npc_screen.png");
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;

    private TexturedTextFieldWidget dialogIdField;
    private TexturedTextFieldWidget npcName;
    /**
     * The three preview lists are never null: each update first resets them to empty lists, and
     * the render pass draws at most three lines of each.
     */
    private List<String> previewSimple = Collections.emptyList();
    private List<String> previewYes = Collections.emptyList();
    private List<String> previewNo = Collections.emptyList();
    private String errorMessage = null;

    public MoveTutorNpcEditDialogsScreen(MoveTutorNPCEntity npcEntity) {
        super(class_2561.method_43470("BattleNPC Edit Dialogs"));
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Centers the background; for a 480 by 300 window, centerX is (480 - 360) / 2 = 60 and
        // centerY is (300 - 225) / 2 = 37.
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        int buttonWidth = 90;
        int buttonHeight = 20;
        int spacing = 6;
        int startX = centerX;
        // startY is centerY + 205, so startY - 196 puts the name field 9 pixels below the
        // background's top edge.
        int startY = centerY + BASE_HEIGHT - buttonHeight;

        npcName = new TexturedTextFieldWidget(this.field_22793, startX + 34, startY - 196, 100, 14, class_2561.method_43470("Enter name..."));
        npcName.method_1852(npcEntity.getNpcName());
        this.method_37063(npcName);

        this.method_37063(new TexturedButtonWidget(
                startX + 11,
                startY - 202,
                20,
                20,
                class_2561.method_43470("<"),
                button -> class_310.method_1551().method_1507(new MoveTutorNpcEditScreen(npcEntity))
        ));
        // The Save button lands at centerX + 148 + 96 = centerX + 244, and at centerY + 170.
        this.method_37063(new TexturedButtonWidget(
                startX + 148 + (buttonWidth + spacing),
                startY - 35,
                buttonWidth,
                buttonHeight,
                class_2561.method_43470("Save"),
                button -> {
                    // Fields are copied onto the entity first so that the NBT written next, and
                    // sent to the server, carries the edited name and dialog ID.
                    saveToEntity();
                    class_2487 npcData = new class_2487();
                    class_5455 registryManager = class_310.method_1551().field_1687.method_30349();
                    npcEntity.writeCustomDataToNbt(npcData, registryManager);
                    ClientPlayNetworking.send(new SyncDialogNPCDataC2SPacket(npcEntity.method_5667(), npcData));
                    class_310.method_1551().method_1507(new MoveTutorNpcEditScreen(npcEntity));
                }
        ));

        // Single Dialog ID box
        dialogIdField = new TexturedTextFieldWidget(this.field_22793, startX + 140, startY - 150, 200, 14, class_2561.method_43470("Enter dialog ID..."));
        dialogIdField.method_1852(npcEntity.getDialogId());
        dialogIdField.method_1863(s -> updatePreview());
        this.method_37063(dialogIdField);

        // Builds the preview for the stored ID once, because its text was set before the change
        // listener was attached and so triggered no update.
        updatePreview();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        int backgroundY = (this.field_22790 - BASE_HEIGHT) / 2;
        int backgroundX = (this.field_22789 - BASE_WIDTH) / 2;

        // Entity preview frame
        int frameX = backgroundX + 10;
        int frameY = backgroundY + 32;
        int frameWidth = 130;
        int frameHeight = 130;

        int labelX = backgroundX + 140;
        // Header for the dialog ID box
        context.method_51439(this.field_22793, class_2561.method_43470("Dialog ID"), labelX, backgroundY + 40, 0xFFFFFF, true);

        // Section headers
        int yStartLabel = backgroundY + 80;
        // Headers sit 30 pixels apart: Main at backgroundY + 80, Yes at + 110 and No at + 140.
        int yEndLabel = yStartLabel + 30;
        int yPostLabel = yEndLabel + 30;
        context.method_51439(this.field_22793, class_2561.method_43470("Main"), labelX, yStartLabel, 0xFFFFFF, true);
        context.method_51439(this.field_22793, class_2561.method_43470("Yes"), labelX, yEndLabel, 0xFFFFFF, true);
        context.method_51439(this.field_22793, class_2561.method_43470("No"), labelX, yPostLabel, 0xFFFFFF, true);

        // Preview lines: up to three lines each, muted color
        int lineSpacing = 10;
        int baseX = labelX;
        // Each list's lines start 12 pixels below its header and are 10 pixels apart; lines past
        // the third are not drawn.
        int yStartText = yStartLabel + 12;
        for (int i = 0; i < Math.min(previewSimple.size(), 3); i++) {
            String line = previewSimple.get(i);
            context.method_51439(this.field_22793, class_2561.method_43470(line), baseX, yStartText + i * lineSpacing, 0xCCCCCC, false);
        }

        int yEndText = yEndLabel + 12;
        for (int i = 0; i < Math.min(previewYes.size(), 3); i++) {
            String line = previewYes.get(i);
            context.method_51439(this.field_22793, class_2561.method_43470(line), baseX, yEndText + i * lineSpacing, 0xCCCCCC, false);
        }

        int yPostText = yPostLabel + 12;
        for (int i = 0; i < Math.min(previewNo.size(), 3); i++) {
            String line = previewNo.get(i);
            context.method_51439(this.field_22793, class_2561.method_43470(line), baseX, yPostText + i * lineSpacing, 0xCCCCCC, false);
        }

        if (errorMessage != null && !errorMessage.isEmpty()) {
            // The error is drawn 40 pixels below the first No preview line, at backgroundY + 192.
            context.method_51439(this.field_22793, class_2561.method_43470(errorMessage), labelX, yPostText + 40, 0xFF5555, false);
        }

        // A size of -200 gives a negative scale, so the model is drawn 200 pixels tall whatever
        // the entity's height, with its axes mirrored. Only the part inside the 130 by 130 frame
        // at backgroundX + 10, backgroundY + 32 shows.
        drawEntity(context, backgroundX + 70, backgroundY + 240, -200, npcEntity, frameX, frameY, frameWidth, frameHeight);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        context.method_25290(BACKGROUND_TEXTURE, centerX, centerY, 0, 0, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    /**
     * Renders the entity at (x, y) on the context's matrix stack, clipped to the given frame.
     * Afterwards it restores the entity's rotations, the shadow and lighting state, the scissor
     * and the matrix stack it changed.
     */
    public static void drawEntity(class_332 context, int x, int y, int size, class_1309 entity, int frameX, int frameY, int frameWidth, int frameHeight) {
        class_4587 matrices = context.method_51448();
        matrices.method_22903();

        // Scissoring to the frame keeps the model from drawing outside the preview box.
        context.method_44379(frameX, frameY, frameX + frameWidth, frameY + frameHeight);

        matrices.method_22904(x, y, 50.0);
        // Dividing by the entity's height normalizes models of any height to |size| pixels; a
        // height of 2.0 with size -200 gives a scale of -100.
        float scale = (float) size / entity.method_17682();
        matrices.method_22905(scale, scale, scale);
        Quaternionf rotation = new Quaternionf().rotateY((float) Math.toRadians(180));
        matrices.method_22907(rotation);

        // The live entity's rotations are saved here and restored after rendering, so the fixed
        // preview pose does not stay on the entity in the world.
        float originalYaw = entity.method_36454();
        float originalPitch = entity.method_36455();
        float originalHeadYaw = entity.field_6241;
        float originalBodyYaw = entity.field_6283;

        entity.method_36456(0.0f);
        entity.method_36457(0.0f);
        entity.field_6241 = -20f;
        entity.field_6283 = -20f;

        class_308.method_24211();
        class_898 dispatcher = class_310.method_1551().method_1561();
        // Shadow rendering is turned off for the preview and turned back on after the draw.
        dispatcher.method_3948(false);
        RenderSystem.runAsFancy(() -> dispatcher.method_3954(entity, 0.0, 0.0, 0.0, 0.0f, 1.0f, matrices, context.method_51450(), 15728880));

        entity.method_36456(originalYaw);
        entity.method_36457(originalPitch);
        entity.field_6241 = originalHeadYaw;
        entity.field_6283 = originalBodyYaw;

        // Buffered vertices are flushed while the scissor is still enabled, so the clip applies to
        // the model.
        context.method_51452();
        dispatcher.method_3948(true);

        context.method_44380();
        matrices.method_22909();
        class_308.method_24210();
    }

    @Override
    public boolean method_25421() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }

    /**
     * Recomputes the previews and the error message from the ID field's trimmed text. It does
     * nothing if init has not yet created the field.
     */
    private void updatePreview() {
        if (dialogIdField == null) return;
        String id = dialogIdField.method_1882();
        if (id == null) id = "";
        id = id.trim();

        // reset previews
        previewSimple = Collections.emptyList();
        previewYes = Collections.emptyList();
        previewNo = Collections.emptyList();
        errorMessage = null;

        // A blank ID leaves every preview empty and shows no error.
        if (id.isEmpty()) {
            return;
        }

        // Language detection
        String lang;
        // The client's language code is lowercased; a null or empty code, or a failing lookup,
        // falls back to en_us.
        try {
            lang = class_310.method_1551().method_1526().method_4669();
            if (lang == null || lang.isEmpty()) lang = "en_us";
            lang = lang.toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            lang = "en_us";
        }
        ResolvedDialogChoice choice = DialogChoiceRepository.get(id, lang);
        // The ID counts as known if either the plain dialog repository or the choice repository
        // has it, in the current language or in en_us.
        boolean exists = DialogRepository.has(id, lang) || DialogRepository.has(id, "en_us")
                || DialogChoiceRepository.has(id, lang) || DialogChoiceRepository.has(id, "en_us");
        if (!exists) {
            // When a local server is running, an unknown ID shows the error and keeps the previews
            // empty. Without a local server, the lookup continues and its results are shown.
            if (!isMultiplayer()) {
                // Mark as missing on the client
                this.errorMessage = "Invalid dialog ID";
                return;
            } else {
                // In multiplayer, skip client-side existence check
                this.errorMessage = null;
            }
        }

        java.util.List<String> main = choice.main();
        java.util.List<String> yes = choice.yes();
        java.util.List<String> no = choice.no();

        // Fallback: start/end/post segments if no choice dialog found
        if ((main == null || main.isEmpty()) && (yes == null || yes.isEmpty()) && (no == null || no.isEmpty())) {
            ResolvedDialogSegments seg = DialogRepository.get(id, lang);
            java.util.List<String> start = seg.start() == null ? java.util.Collections.emptyList() : seg.start();
            java.util.List<String> end = seg.end() == null ? java.util.Collections.emptyList() : seg.end();
            java.util.List<String> post = seg.post() == null ? java.util.Collections.emptyList() : seg.post();
            main = start; yes = end; no = post;
        }

        this.previewSimple = main == null ? java.util.Collections.emptyList() : main;
        this.previewYes = yes == null ? java.util.Collections.emptyList() : yes;
        this.previewNo = no == null ? java.util.Collections.emptyList() : no;
    }

    @Override
    public void saveToEntity() {
        this.npcEntity.setNpcName(npcName.method_1882());
        // Both values are stored as typed; only the preview trims the ID.
        this.npcEntity.setDialogId(dialogIdField.method_1882());
    }

    /**
     * Treats the session as multiplayer when the client has no integrated server. A null client
     * instance yields false, and any throwable yields true.
     */
    private static boolean isMultiplayer() {
        try {
            class_310 mc = class_310.method_1551();
            return mc != null && mc.method_1576() == null;
        } catch (Throwable t) {
            // If in doubt, assume multiplayer
            return true;
        }
    }
}
