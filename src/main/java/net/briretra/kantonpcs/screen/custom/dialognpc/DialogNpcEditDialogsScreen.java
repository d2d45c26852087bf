/*
 * Client-side editor where a user renames a dialog NPC and picks its dialog ID, with a live
 * preview of the resolved lines and a clipped render of the NPC. Each edit of the ID field runs
 * updatePreview, which resolves choice and segment dialogs for the client language and fills three
 * preview lists, or sets an error text when nothing resolves. The render method draws those lists
 * under the Main, Yes and No labels and draws the entity through drawEntity. Save runs
 * saveToEntity, serialises the entity's custom data to NBT, sends it in a sync packet and opens
 * DialogNpcEditScreen; the back button opens that screen without saving.
 */
package net.briretra.kantonpcs.screen.custom.dialognpc;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.briretra.kantonpcs.dialog.DialogChoiceRepository;
import net.briretra.kantonpcs.dialog.DialogRepository;
import net.briretra.kantonpcs.dialog.ResolvedDialogChoice;
import net.briretra.kantonpcs.dialog.ResolvedDialogSegments;
import net.briretra.kantonpcs.entity.custom.DialogNPCEntity;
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
public class DialogNpcEditDialogsScreen extends class_437 implements ISaveableScreen {
    /**
     * Entity under edit: it seeds the name and ID fields, and saveToEntity writes back into it.
     */
    private final DialogNPCEntity npcEntity;

    private static final class_2960 BACKGROUND_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/npc_screen.png");

    /**
     * Panel size, also the texture size; every widget and label is placed as an offset from this
     * panel centred in the window.
     */
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;

    private TexturedTextFieldWidget dialogIdField;
    private TexturedTextFieldWidget npcName;
    /**
     * Replaced wholesale by updatePreview and never null, so the render loops need no null checks.
     */
    private List<String> previewSimple = Collections.emptyList();
    private List<String> previewYes = Collections.emptyList();
    private List<String> previewNo = Collections.emptyList();

    /**
     * Set only when an ID resolves to no lines at all; null or empty means nothing is drawn.
     */
    private String errorMessage = null;

    public DialogNpcEditDialogsScreen(DialogNPCEntity npcEntity) {
        super(class_2561.method_43470("DialogNPC Edit Dialogs"));
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Top-left of the centred panel, e.g. a 480x270 window gives (60, 22).
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;

        int buttonWidth = 90;
        int buttonHeight = 20;

        int spacing = 6;
        int startX = centerX;

        // Panel bottom minus one button height, so startY - 196 lands 9 px below the panel top
        // (225 - 20 - 196).
        int startY = centerY + BASE_HEIGHT - buttonHeight;
        this.npcName = new TexturedTextFieldWidget(
                this.field_22793, startX + 34, startY - 196,
                100, 14,
                class_2561.method_43470("Enter name...")
        );
        this.npcName.method_1852(npcEntity.getNpcName());
        this.method_37063(this.npcName);

        // back button
        this.method_37063(new TexturedButtonWidget(
                startX + 11, startY - 202,
                20, 20,
                class_2561.method_43470("<"),
                button -> {
                    class_310.method_1551().method_1507(new DialogNpcEditScreen(npcEntity));
                }
        ));

        // x is panel left + 244 (148 + 90 + 6).
        this.method_37063(new TexturedButtonWidget(
                startX + 148 + (buttonWidth + spacing), startY - 35,
                buttonWidth, buttonHeight,
                class_2561.method_43470("Save"),
                button -> {
                    // Must run before the NBT write so the serialised data carries the edited name
                    // and dialog ID.
                    saveToEntity();

                    class_2487 npcData = new class_2487();
                    // writeCustomDataToNbt needs this registry access, taken from field_1687.
                    class_5455 registryManager = class_310.method_1551().field_1687.method_30349();
                    npcEntity.writeCustomDataToNbt(npcData, registryManager);

                    ClientPlayNetworking.send(new SyncDialogNPCDataC2SPacket(npcEntity.method_5667(), npcData));

                    class_310.method_1551().method_1507(new DialogNpcEditScreen(npcEntity));
                }
        ));

        dialogIdField = new TexturedTextFieldWidget(
                this.field_22793, startX + 140, startY - 150, 200, 14, class_2561.method_43470("Enter dialog ID...")
        );
        dialogIdField.method_1852(this.npcEntity.getDialogId());
        // Each keystroke re-resolves the preview, so the error and lines track the text live.
        dialogIdField.method_1863(s -> updatePreview());
        this.method_37063(dialogIdField);

        // Seeds the preview for the stored ID, so it shows before the first edit.
        updatePreview();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        // Recomputed every frame, so the layout follows window resizes.
        int backgroundY = (this.field_22790 - BASE_HEIGHT) / 2;
        int backgroundX = (this.field_22789 - BASE_WIDTH) / 2;

        // 130x130 box at panel (10, 32) that clips the entity render.
        int frameX = backgroundX + 10;
        int frameY = backgroundY + 32;
        int frameWidth = 130;
        int frameHeight = 130;

        int labelX = backgroundX + 140;
        context.method_51439(this.field_22793, class_2561.method_43470("Dialog ID"), labelX, backgroundY + 40, 0xFFFFFF, true);

        // Label rows sit 30 px apart at panel y 80, 110 and 140; each preview starts 12 px below
        // its label.
        int yStartLabel = backgroundY + 80;
        int yEndLabel   = yStartLabel + 30;
        int yPostLabel  = yEndLabel + 30;

        context.method_51439(this.field_22793, class_2561.method_43470("Main"),  labelX, yStartLabel, 0xFFFFFF, true);
        context.method_51439(this.field_22793, class_2561.method_43470("Yes"),  labelX, yEndLabel, 0xFFFFFF, true);
        context.method_51439(this.field_22793, class_2561.method_43470("No"),  labelX, yPostLabel, 0xFFFFFF, true);

        int lineSpacing = 10;
        int baseX = labelX;

        int yStartText = yStartLabel + 12;
        // At most three lines per branch, 10 px apart; longer lists are cut off silently.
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

        // Drawn in red 40 px below the No preview start, i.e. panel y 192.
        if (errorMessage != null && !errorMessage.isEmpty()) {
            context.method_51439(this.field_22793, class_2561.method_43470(errorMessage), labelX, yPostText + 40, 0xFF5555, false);
        }

        // Anchored at panel (70, 240) with size -200: the model spans 200 px upward from y 240 to
        // 40, so the frame (y 32 to 162) shows only its upper part.
        drawEntity(context, backgroundX + 70, backgroundY + 240, -200, this.npcEntity, frameX, frameY, frameWidth, frameHeight);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        context.method_25290(BACKGROUND_TEXTURE, centerX, centerY, 0.0F, 0.0F, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    // Renders the entity clipped to the given frame, temporarily overriding its rotation.
    public static void drawEntity(class_332 context, int x, int y, int size, class_1309 entity,
                                  int frameX, int frameY, int frameWidth, int frameHeight) {
        class_4587 matrices = context.method_51448();
        // The push keeps translation, scale and rotation local; the pop at the end undoes them.
        matrices.method_22903();

        // Clips to the frame, given as two corners; method_44380 below ends it.
        context.method_44379(frameX, frameY, frameX + frameWidth, frameY + frameHeight);

        matrices.method_22904(x, y, 50.0);

        // Scale is size over entity height, so the model is |size| pixels tall, e.g. size -200 and
        // height 2.0 give -100.
        float scale = (float) size / entity.method_17682();
        matrices.method_22905(scale, scale, scale);

        // With a negative scale, scaling all axes by -1 and then turning 180° about Y leaves only
        // Y inverted, so the model stands upright in screen space, where y grows downward.
        Quaternionf rotation = new Quaternionf().rotateY((float) Math.toRadians(180));
        matrices.method_22907(rotation);

        // The four rotation values are saved so the fixed pose below affects only this draw; they
        // are restored right after rendering.
        float originalYaw = entity.method_36454();
        float originalPitch = entity.method_36455();
        float originalHeadYaw = entity.field_6241;
        float originalBodyYaw = entity.field_6283;

        // Fixed pose: yaw and pitch 0, head and body both -20, so the model shows the same way
        // whatever its live orientation.
        entity.method_36456(0.0f);
        entity.method_36457(0.0f);
        entity.field_6241 = -20.0f;
        entity.field_6283 = -20.0f;

        // Paired with class_308.method_24210 at the end, bracketing the draw.
        class_308.method_24211();
        class_898 dispatcher = class_310.method_1551().method_1561();
        // Switched off for this draw only and back on after it.
        dispatcher.method_3948(false);

        RenderSystem.runAsFancy(() -> {
            // Drawn at the local origin, so all placement comes from the matrix stack.
            dispatcher.method_3954(entity, 0.0, 0.0, 0.0, 0.0f, 1.0f, matrices,
                    context.method_51450(), 0xF000F0);
        });

        entity.method_36456(originalYaw);
        entity.method_36457(originalPitch);
        entity.field_6241 = originalHeadYaw;
        entity.field_6283 = originalBodyYaw;

        // Runs before the dispatcher setting is reset, the clip ends and the matrices pop.
        context.method_51452();
        dispatcher.method_3948(true);

        context.method_44380();

        matrices.method_22909();
        class_308.method_24210();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Clears all previews and the error first, so a blank ID shows nothing and no error. Each
     * branch is then chosen on its own: a non-empty choice list wins, else the segment list, else
     * empty.
     */
    private void updatePreview() {
        // Returns quietly if called before the ID field exists.
        if (this.dialogIdField == null) return;
        String id = this.dialogIdField.method_1882();
        if (id == null) id = "";
        id = id.trim();

        this.previewSimple = Collections.emptyList();
        this.previewYes    = Collections.emptyList();
        this.previewNo     = Collections.emptyList();
        this.errorMessage  = null;
        if (id.isEmpty()) return;

        // Lowercased client language code; falls back to "en_us" when it is blank or the lookup
        // throws.
        String lang;
        try {
            lang = class_310.method_1551().method_1526().method_4669();
            if (lang == null || lang.isEmpty()) lang = "en_us";
            lang = lang.toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            lang = "en_us";
        }

        // Both repository results are dereferenced directly below, so these lookups must not
        // return null.
        ResolvedDialogChoice choice = DialogChoiceRepository.get(id, lang);

        // Choice lines take priority; segmented dialog lines are the fallback.
        ResolvedDialogSegments seg = DialogRepository.get(id, lang);
        // Branches can mix sources, e.g. an empty choice main with segment start ["Hi"] gives main
        // ["Hi"], while a choice yes of ["Sure"] is used whatever the segment end holds.
        List<String> main = (choice.main() != null && !choice.main().isEmpty()) ? choice.main() : (seg.start() == null ? Collections.emptyList() : seg.start());
        List<String> yes  = (choice.yes() != null && !choice.yes().isEmpty())   ? choice.yes()   : (seg.end() == null ? Collections.emptyList() : seg.end());
        List<String> no   = (choice.no() != null && !choice.no().isEmpty())     ? choice.no()     : (seg.post() == null ? Collections.emptyList() : seg.post());

        // Only when all three branches are empty is the ID reported invalid; the previews then
        // stay empty.
        if ((main == null || main.isEmpty()) &&
                (yes   == null || yes.isEmpty())  &&
                (no    == null || no.isEmpty())) {
            this.errorMessage = "Invalid dialog ID";
            return;
        }

        // Lists are stored as returned, not copied.
        this.previewSimple = (main == null) ? Collections.emptyList() : main;
        this.previewYes    = (yes == null)  ? Collections.emptyList() : yes;
        this.previewNo     = (no == null)   ? Collections.emptyList() : no;
        this.errorMessage  = null;
    }


    @Override
    public void saveToEntity() {
        this.npcEntity.setNpcName(npcName.method_1882());
        this.npcEntity.setDialogId(dialogIdField.method_1882());
    }


    /**
     * True when method_1576 returns null or when anything is thrown; false only when it returns a
     * value.
     */
    private static boolean isMultiplayer() {
        try {
            class_310 mc = class_310.method_1551();
            return mc != null && mc.method_1576() == null;
        } catch (Throwable t) {
            return true;
        }
    }
}
