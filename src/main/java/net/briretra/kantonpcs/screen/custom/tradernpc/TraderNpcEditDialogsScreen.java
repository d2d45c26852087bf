/*
 * Lets the user edit a trader NPC's name and dialog ID, and shows a live preview of the dialog
 * lines that ID resolves to, next to a clipped render of the NPC model. Typing in the ID field
 * calls updatePreview, which fills three preview lists and errorMessage. method_25394 reads those
 * fields on every frame and draws them. Save copies both fields onto the entity with saveToEntity,
 * writes the entity's custom data into a new class_2487, sends it in SyncTraderNPCDataC2SPacket
 * with the entity's method_5667 id, and then opens TraderNpcEditScreen. The back button opens that
 * screen without saving.
 */
package net.briretra.kantonpcs.screen.custom.tradernpc;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.briretra.kantonpcs.dialog.DialogChoiceRepository;
import net.briretra.kantonpcs.dialog.DialogRepository;
import net.briretra.kantonpcs.dialog.ResolvedDialogChoice;
import net.briretra.kantonpcs.dialog.ResolvedDialogSegments;
import net.briretra.kantonpcs.entity.custom.TraderNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.SyncTraderNPCDataC2SPacket;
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
public class TraderNpcEditDialogsScreen extends class_437 implements net.briretra.kantonpcs.screen.custom.tradernpc.ISaveableScreen {

    /**
     * Shared with the other edit screens: Save and the back button both pass it on to
     * TraderNpcEditScreen.
     */
    private final TraderNPCEntity npcEntity;

    private static final class_2960 BACKGROUND_TEXTURE =
            class_2960.method_60655("kantonpcs", "textures/gui/npc_screen.png");
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;


    private TexturedTextFieldWidget dialogIdField;
    private TexturedTextFieldWidget npcName;


    /**
     * Preview lines for the Main, Yes and No blocks. They start empty and never hold null, so the
     * draw loops can call size() without checks.
     */
    private List<String> previewSimple = Collections.emptyList();
    private List<String> previewYes    = Collections.emptyList();
    private List<String> previewNo     = Collections.emptyList();

    /**
     * Null when there is nothing to report. Set only by updatePreview, and shown in red under the
     * No block.
     */
    private String errorMessage = null;

    public TraderNpcEditDialogsScreen(TraderNPCEntity npcEntity) {
        super(class_2561.method_43470("BattleNPC Edit Dialogs"));
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Centers the 360x225 panel. On a 480-wide window, for example, the panel starts at x 60.
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;

        int buttonWidth = 90;
        int buttonHeight = 20;
        int spacing = 6;

        int startX = centerX;
        // startY is centerY + 205, so the offsets below count back up from the bottom row: the
        // name field sits at centerY + 9, the back button at centerY + 3 and the dialog ID field
        // at centerY + 55.
        int startY = centerY + BASE_HEIGHT - buttonHeight;

   
        this.npcName = new TexturedTextFieldWidget(
                this.field_22793,
                startX + 34,
                startY - 196,
                100,
                14,
                class_2561.method_43470("Enter name...")
        );
        // The text is set before any listener is attached, so filling it in here has no side
        // effect.
        this.npcName.method_1852(npcEntity.getNpcName());
        method_37063(npcName);

        method_37063(new TexturedButtonWidget(
                startX + 11,
                startY - 202,
                20,
                20,
                class_2561.method_43470("<"),
                btn -> {
                    class_310.method_1551().method_1507(new TraderNpcEditScreen(npcEntity));
                }
        ));

        // x is centerX + 148 + 96 = centerX + 244 and y is centerY + 170, which puts it in the
        // panel's lower right.
        method_37063(new TexturedButtonWidget(
                startX + 148 + (buttonWidth + spacing),
                startY - 35,
                buttonWidth,
                buttonHeight,
                class_2561.method_43470("Save"),
                btn -> {
                    // The entity must be updated before it is serialized, or the packet would
                    // carry the old name and dialog ID.
                    this.saveToEntity();

                    class_2487 npcData = new class_2487();
                    class_5455 registryManager =
                            class_310.method_1551().field_1687.method_30349();
                    this.npcEntity.writeCustomDataToNbt(npcData, registryManager);

                    ClientPlayNetworking.send(new SyncTraderNPCDataC2SPacket(this.npcEntity.method_5667(), npcData));

                    class_310.method_1551().method_1507(new TraderNpcEditScreen(npcEntity));
                }
        ));

        this.dialogIdField = new TexturedTextFieldWidget(
                this.field_22793,
                startX + 140,
                startY - 150,
                200,
                14,
                class_2561.method_43470("Enter dialog ID...")
        );

        this.dialogIdField.method_1852(npcEntity.getDialogId());

        // The listener is added after method_1852 has set the starting text, so that text does not
        // trigger it. The direct updatePreview() call at the end of this method fills the preview
        // for the starting value.
        this.dialogIdField.method_1863(s -> updatePreview());
        method_37063(dialogIdField);
        updatePreview();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        int topLeftY = (this.field_22790 - BASE_HEIGHT) / 2;
        int topLeftX = (this.field_22789 - BASE_WIDTH) / 2;

        int frameX = topLeftX + 10;
        int frameY = topLeftY + 32;
        int frameWidth = 130;
        int frameHeight = 130;

        int labelX = topLeftX + 140;

        context.method_51439(this.field_22793, class_2561.method_43470("Dialog ID"), labelX, topLeftY + 40, 0xFFFFFF, true);

        // The three blocks are 30px apart, at topLeftY + 80, 110 and 140. Each one shows at most
        // three lines, starting 12px below its label and 10px apart, so a block ends about 32px
        // down, just short of the next label.
        int yStartLabel = topLeftY + 80;
        int yEndLabel   = yStartLabel + 30;
        int yPostLabel  = yEndLabel + 30;

        context.method_51439(this.field_22793, class_2561.method_43470("Main"), labelX, yStartLabel, 0xFFFFFF, true);
        context.method_51439(this.field_22793, class_2561.method_43470("Yes"),   labelX, yEndLabel,   0xFFFFFF, true);
        context.method_51439(this.field_22793, class_2561.method_43470("No"),    labelX, yPostLabel,  0xFFFFFF, true);

        int lineSpacing = 10;
        int baseX1 = labelX;

        int maxLines = 3;

        int yStartText = yStartLabel + 12;
        for (int i = 0; i < Math.min(previewSimple.size(), maxLines); i++) {
            String line = previewSimple.get(i);
            context.method_51439(this.field_22793, class_2561.method_43470(line), baseX1, yStartText + i * lineSpacing, 0xCCCCCC, false);
        }

        int yEndText = yEndLabel + 12;
        for (int i = 0; i < Math.min(previewYes.size(), maxLines); i++) {
            String line = previewYes.get(i);
            context.method_51439(this.field_22793, class_2561.method_43470(line), baseX1, yEndText + i * lineSpacing, 0xCCCCCC, false);
        }

        int yPostText = yPostLabel + 12;
        for (int i = 0; i < Math.min(previewNo.size(), maxLines); i++) {
            String line = previewNo.get(i);
            context.method_51439(this.field_22793, class_2561.method_43470(line), baseX1, yPostText + i * lineSpacing, 0xCCCCCC, false);
        }

        if (errorMessage != null && !errorMessage.isEmpty()) {
            // yPostText + 40 comes to topLeftY + 192, below the third line of the No block.
            context.method_51439(this.field_22793, class_2561.method_43470(errorMessage), labelX, yPostText + 40, 0xFF5555, false);
        }

        // The anchor y of topLeftY + 240 lies below the 225-tall panel. The model is drawn upward
        // from that point, and only the part inside the 130x130 frame at (topLeftX + 10, topLeftY
        // + 32) is visible.
        drawEntity(
                context,
                topLeftX + 70,
                topLeftY + 240,
                -200,
                npcEntity,
                frameX, frameY, frameWidth, frameHeight
        );
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        int x = (field_22789 - BASE_WIDTH) / 2;
        int y = (field_22790 - BASE_HEIGHT) / 2;
        context.method_25290(BACKGROUND_TEXTURE, x, y, 0.0F, 0.0F, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    /**
     * Draws entity with its feet at (x, y), scaled so that its method_17682 height maps to size
     * pixels. Drawing is limited to the frame rectangle. Setup pushes the matrix stack and limits
     * the area, and teardown undoes these steps in reverse order.
     */
    public static void drawEntity(class_332 context, int x, int y, int size, class_1309 entity,
                                  int frameX, int frameY, int frameWidth, int frameHeight) {
        class_4587 matrices = context.method_51448();
        matrices.method_22903();

        context.method_44379(frameX, frameY, frameX + frameWidth, frameY + frameHeight);
        matrices.method_22904(x, y, 50);


        // A negative size gives a negative uniform scale. With -200 and a height of 2.0, for
        // example, the scale is -100.
        float scale = size / entity.method_17682();
        matrices.method_22905(scale, scale, scale);


        // A turn of 180 degrees about Y negates x and z, and the negative scale then negates all
        // three axes. Together they flip only the Y axis, so the model stands upright in screen
        // space, where y grows downward.
        Quaternionf rotation = new Quaternionf().rotateY((float) Math.toRadians(180));
        matrices.method_22907(rotation);


        // The render below reads the pose from the live entity. The real yaw, pitch, head and body
        // angles are saved here and restored after drawing, so the preview does not change the
        // entity's state.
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
        // Turned off only for this draw and turned back on during teardown.
        dispatcher.method_3948(false);
        RenderSystem.runAsFancy(() -> {
            dispatcher.method_3954(entity, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F, matrices, context.method_51450(), 15728880);
        });


        entity.method_36456(originalYaw);
        entity.method_36457(originalPitch);
        entity.field_6241 = originalHeadYaw;
        entity.field_6283 = originalBodyYaw;


        context.method_51452();
        dispatcher.method_3948(true);
        context.method_44380();
        matrices.method_22909();
        class_308.method_24210();
    }



    /**
     * Returns false, unlike the usual default.
     */
    public boolean method_25421() {
        return false;
    }


    /**
     * Rebuilds the three preview lists and errorMessage from the trimmed dialog ID. All four are
     * cleared first, so a blank or unknown ID never leaves lines from an earlier ID on screen.
     */
    private void updatePreview() {
        if (dialogIdField == null) return;

        String id = dialogIdField.method_1882();
        if (id == null) id = "";
        id = id.trim();

        previewSimple = Collections.emptyList();
        previewYes    = Collections.emptyList();
        previewNo     = Collections.emptyList();
        errorMessage  = null;

        // An empty ID shows nothing, and no error.
        if (id.isEmpty()) return;

        String lang;
        try {
            lang = class_310.method_1551().method_1526().method_4669();
            if (lang == null || lang.isEmpty()) lang = "en_us";
            // The language code falls back to en_us when it is null, empty, or throws. It is
            // lowercased so that lookups use the same form as the "en_us" fallback key.
            lang = lang.toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            lang = "en_us";
        }

        ResolvedDialogChoice choice =
                DialogChoiceRepository.get(id, lang);

        // The ID counts as known if either repository has it in the current language or in en_us.
        boolean exists =
                DialogRepository.has(id, lang)
                        || DialogRepository.has(id, "en_us")
                        || DialogChoiceRepository.has(id, lang)
                        || DialogChoiceRepository.has(id, "en_us");

        if (!exists) {
            // The error is shown and the preview stops only when isMultiplayer() is false. When it
            // is true, resolving goes ahead with no error shown.
            if (!isMultiplayer()) {
                errorMessage = "Invalid dialog ID";
                return;
            }
            errorMessage = null;
        }

        List<String> main = choice.main();
        List<String> yes  = choice.yes();
        List<String> no   = choice.no();

        // If the choice repository gives no lines at all, the screen falls back to the plain
        // dialog segments: start goes to Main, end to Yes and post to No.
        if ((main == null || main.isEmpty()) && (yes == null || yes.isEmpty()) && (no == null || no.isEmpty())) {
            ResolvedDialogSegments seg = DialogRepository.get(id, lang);
            List<String> start = seg.start() == null ? Collections.emptyList() : seg.start();
            List<String> end   = seg.end()   == null ? Collections.emptyList() : seg.end();
            List<String> post  = seg.post()  == null ? Collections.emptyList() : seg.post();
            main = start; yes = end; no = post;
        }

        previewSimple = main == null ? Collections.emptyList() : main;
        previewYes    = yes  == null ? Collections.emptyList() : yes;
        previewNo     = no   == null ? Collections.emptyList() : no;
    }

    @Override
    public void saveToEntity() {
        // Both values are stored exactly as typed, without trimming, while updatePreview trims the
        // ID.
        npcEntity.setNpcName(npcName.method_1882());
        npcEntity.setDialogId(dialogIdField.method_1882());
    }

    /**
     * Returns true when method_1576 returns null or the check throws, and false when method_1551
     * returns null.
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
