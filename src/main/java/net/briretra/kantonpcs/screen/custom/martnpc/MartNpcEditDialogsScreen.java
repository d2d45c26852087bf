/*
 * Client screen for editing a MartNPCEntity's name and dialog ID, with the same entity preview and
 * a read-only view of three dialog sections. Every edit of the dialog ID field calls
 * updatePreview. That method trims the ID, picks the client language with an en_us fallback,
 * checks the local dialog repositories, and fills previewSimple, previewYes and previewNo or sets
 * errorMessage. Rendering only reads these fields and shows at most three lines per section. Save
 * copies the name and ID to the entity, serializes it to NBT, sends it to the server by UUID and
 * returns to the main edit screen.
 */
package net.briretra.kantonpcs.screen.custom.martnpc;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.briretra.kantonpcs.dialog.DialogChoiceRepository;
import net.briretra.kantonpcs.dialog.DialogRepository;
import net.briretra.kantonpcs.dialog.ResolvedDialogChoice;
import net.briretra.kantonpcs.dialog.ResolvedDialogSegments;
import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.SyncMartNPCDataC2SPacket;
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
public class MartNpcEditDialogsScreen extends class_437 implements ISaveableScreen{

    private final MartNPCEntity npcEntity;
    private static final class_2960 BACKGROUND_TEXTURE =
            class_2960.method_60655("kantonpcs", "textures/gui/npc_screen.png");

    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;

    private TexturedTextFieldWidget dialogIdField;
    private TexturedTextFieldWidget npcName;

    // Preview segments (3 líneas máx por sección)
    private List<String> previewSimple = Collections.emptyList();
    private List<String> previewYes    = Collections.emptyList();
    private List<String> previewNo     = Collections.emptyList();
    /**
     * Set only when the ID is unknown locally and an integrated server is running.
     */
    private String errorMessage        = null;

    public MartNpcEditDialogsScreen(MartNPCEntity npcEntity) {
        super(class_2561.method_43470("BattleNPC Edit Dialogs"));
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        int uiWidth = BASE_WIDTH;
        int uiHeight = BASE_HEIGHT;
        int centerX = (this.field_22789 - uiWidth) / 2;
        int centerY = (this.field_22790 - uiHeight) / 2;

        int buttonWidth = 90;
        int buttonHeight = 20;
        int spacing = 6;

        int startX = centerX;
        // On a 400x300 screen this is 37 + 225 - 20 = 242, the same anchor the change-model screen
        // uses, so both screens line up.
        int startY = centerY + uiHeight - buttonHeight;

        // Nombre
        npcName = new TexturedTextFieldWidget(this.field_22793, startX + 34, startY - 196, 100, 14,
                class_2561.method_43470("Enter name..."));
        npcName.method_1852(npcEntity.getNpcName());
        this.method_37063(npcName);

        // Back → tu screen principal
        this.method_37063(new TexturedButtonWidget(startX + 11, startY - 202, 20, 20,
                class_2561.method_43470("<"),
                (button) -> { class_310.method_1551().method_1507(new MartNpcEditScreen(this.npcEntity)); }));

        // Save → tu screen principal
        this.method_37063(new TexturedButtonWidget(startX + 148 + (buttonWidth + spacing), startY - 35, buttonWidth, buttonHeight,
                class_2561.method_43470("Save"), (button) -> {
            // Copies the fields onto the entity first so the NBT sent carries this screen's name
            // and dialog ID.
            saveToEntity();
            class_2487 npcData = new class_2487();
            class_5455 registryManager = class_310.method_1551().field_1687.method_30349();
            npcEntity.writeCustomDataToNbt(npcData, registryManager);
            ClientPlayNetworking.send(new SyncMartNPCDataC2SPacket(npcEntity.method_5667(), npcData));
            class_310.method_1551().method_1507(new MartNpcEditScreen(this.npcEntity));
        }));

        // Dialog ID
        int fieldWidth = 200;
        dialogIdField = new TexturedTextFieldWidget(this.field_22793, startX + 140, startY - 150, fieldWidth, 14,
                class_2561.method_43470("Enter dialog ID..."));
        // The text is set before the listener is attached, so the explicit updatePreview call at
        // the end of setup loads the first preview.
        dialogIdField.method_1852(npcEntity.getDialogId());
        dialogIdField.method_1863(s -> updatePreview());
        this.method_37063(dialogIdField);

        // Preview inicial
        updatePreview();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        int backgroundY = (this.field_22790 - BASE_HEIGHT) / 2;
        int backgroundX = (this.field_22789 - BASE_WIDTH) / 2;

        int frameX = backgroundX + 10;
        int frameY = backgroundY + 32;
        int frameWidth = 130;
        int frameHeight = 130;

        int labelX   = backgroundX + 140;

        context.method_51439(this.field_22793, class_2561.method_43470("Dialog ID"),
                labelX, backgroundY + 40, 0xFFFFFF, true);

        int yStartLabel = backgroundY + 80;
        int yEndLabel   = yStartLabel + 30;
        int yPostLabel  = yEndLabel + 30;

        context.method_51439(this.field_22793, class_2561.method_43470("Main"), labelX, yStartLabel, 0xFFFFFF, true);
        context.method_51439(this.field_22793, class_2561.method_43470("Yes"),  labelX, yEndLabel,   0xFFFFFF, true);
        context.method_51439(this.field_22793, class_2561.method_43470("No"),   labelX, yPostLabel,  0xFFFFFF, true);

        int lineSpacing = 10;
        int baseX = labelX;
        int yStartText = yStartLabel + 12;
        // Only the first three lines of each section are drawn, however long the list is.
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
        // Drawn 40 pixels below the start of the No text, i.e. at backgroundY + 192.
        if (errorMessage != null && !errorMessage.isEmpty()) {
            context.method_51439(this.field_22793, class_2561.method_43470(errorMessage), labelX, yPostText + 40, 0xFF5555, false);
        }
        // The preview box is 130x130 at backgroundX + 10, backgroundY + 32, with the entity
        // anchored at backgroundY + 240 and clipped to the box.
        drawEntity(context, backgroundX + 70, backgroundY + 240, -200, npcEntity,
                frameX, frameY, frameWidth, frameHeight);

    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        context.method_25290(BACKGROUND_TEXTURE, centerX, centerY, 0, 0,
                BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    /**
     * Same preview routine as on the change-model screen: poses the entity facing forward, renders
     * it without shadows inside a scissor box, and restores its angles. Size is divided by the
     * entity's height, so -200 gives a mirrored scale of about -111 for a 1.8-tall entity.
     */
    public static void drawEntity(class_332 context, int x, int y, int size, class_1309 le, int scissorX,
                                  int scissorY, int scissorWidth, int scissorHeight ) {
        class_4587 matrixStack = context.method_51448();
        matrixStack.method_22903();

        context.method_44379(scissorX, scissorY, scissorX + scissorWidth, scissorY + scissorHeight);
        matrixStack.method_22904(x, y, 50.0);
        float scale = size / le.method_17682();
        matrixStack.method_22905(scale, scale, scale);
        Quaternionf rotation = new Quaternionf().rotateY((float) Math.toRadians(180));
        matrixStack.method_22907(rotation);
        float originalYaw = le.method_36454();
        float originalPitch = le.method_36455();
        float originalHeadYaw = le.field_6241;
        float originalBodyYaw = le.field_6283;

        le.method_36456(0);
        le.method_36457(0);
        le.field_6241 = -20F;
        le.field_6283 = -20F;

        class_308.method_24211();
        class_898 entityRenderDispatcher = class_310.method_1551().method_1561();
        entityRenderDispatcher.method_3948(false);
        RenderSystem.runAsFancy(() ->
                entityRenderDispatcher.method_3954(le, 0.0, 0.0, 0.0, 0.0F, 1.0F, matrixStack,
                        context.method_51450(), 15728880)
        );
        // Angles are restored before the flush; the submitted model keeps the preview pose.
        le.method_36456(originalYaw);
        le.method_36457(originalPitch);
        le.field_6241 = originalHeadYaw;
        le.field_6283 = originalBodyYaw;
        // Flushes buffered geometry while the scissor is still active, so the model stays inside
        // the preview box.
        context.method_51452();
        entityRenderDispatcher.method_3948(true);
        context.method_44380();
        matrixStack.method_22909();
        // GUI lighting is switched back last, after the matrix pop.
        class_308.method_24210();
    }


    /**
     * Keeps the game running while this screen is open.
     */
    @Override public boolean method_25421() { return false; }

    // ====== Cargar 3 secciones desde el repositorio ======
    private void updatePreview() {
        // Returns early when the dialog ID field does not exist yet.
        if (dialogIdField == null) return;
        String id = dialogIdField.method_1882();
        // Blank or whitespace-only IDs clear all three previews and any error and show nothing.
        if (id == null) id = "";
        id = id.trim();

        previewSimple = Collections.emptyList();
        previewYes    = Collections.emptyList();
        previewNo     = Collections.emptyList();
        errorMessage  = null;

        if (id.isEmpty()) {
            return;
        }

        String lang;
        try {
            // Uses the client's language code in lower case; a missing value or any exception
            // falls back to en_us.
            lang = class_310.method_1551().method_1526().method_4669();
            if (lang == null || lang.isEmpty()) lang = "en_us";
            lang = lang.toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            lang = "en_us";
        }

        // The choice lookup runs before the existence check and its result is used in both single
        // player and multiplayer.
        ResolvedDialogChoice choice = DialogChoiceRepository.get(id, lang);

        // ¿existe este ID?
        // - Con server integrado (singleplayer), valida con repos locales (con fallback a en_us).
        // - Sin server integrado (multiplayer), no se marca como inválido.
        boolean exists = DialogRepository.has(id, lang)
                || DialogRepository.has(id, "en_us")
                || DialogChoiceRepository.has(id, lang)
                || DialogChoiceRepository.has(id, "en_us");

        // An ID is rejected only when none of the four lookups (the two repositories, each in the
        // current language and in en_us) finds it, and only with an integrated server; in
        // multiplayer the lookups continue, and the previews show whatever the repositories
        // return.
        if (!exists) {
            if (!isMultiplayer()) {
                errorMessage = "Invalid dialog ID";
                return;
            } else {
                // En multiplayer no se muestra error.
                errorMessage = null;
            }
        }

        // 1) Normalizar respuesta de "Choice" (si corre)
        List<String> main = choice.main();
        List<String> yes  = choice.yes();
        List<String> no   = choice.no();

        // The choice counts as present when any of its three lists has at least one line; only
        // then are its lists used as they are.
        boolean choicePresent = (main != null && !main.isEmpty())
                || (yes  != null && !yes.isEmpty())
                || (no   != null && !no.isEmpty());

        // Without choice lines the START, END and POST segments fill the Main, Yes and No
        // previews, with null segments turned into empty lists.
        if (!choicePresent) {
            // 2) Fallback a DialogRepository 3-secciones (START/END/POST)
            ResolvedDialogSegments seg = DialogRepository.get(id, lang);
            List<String> start = (seg.start() == null) ? Collections.emptyList() : seg.start();
            List<String> end   = (seg.end()   == null) ? Collections.emptyList() : seg.end();
            List<String> post  = (seg.post()  == null) ? Collections.emptyList() : seg.post();

            main = start;  // MAIN
            yes  = end;    // YES  → END
            no   = post;   // NO   → POST
        }

        // 3) Volcar a preview (la UI recorta a 3 visibles)
        this.previewSimple = (main == null) ? Collections.emptyList() : main;
        // Each null list becomes empty, so render never sees null.
        this.previewYes    = (yes  == null) ? Collections.emptyList() : yes;
        this.previewNo     = (no   == null) ? Collections.emptyList() : no;
    }

    @Override
    public void saveToEntity(){
        // The dialog ID is stored as typed, untrimmed, although the preview looks up the trimmed
        // value.
        npcEntity.setNpcName(npcName.method_1882());
        npcEntity.setDialogId(dialogIdField.method_1882());
    }
    /**
     * True when no integrated server exists; any exception also yields true, which suppresses the
     * invalid-ID message.
     */
    private static boolean isMultiplayer() {
        try {
            class_310 mc = class_310.method_1551();
            return mc != null && mc.method_1576() == null; // null => remoto (no integrado)
        } catch (Throwable t) {
            return true; // seguro
        }
    }
}
