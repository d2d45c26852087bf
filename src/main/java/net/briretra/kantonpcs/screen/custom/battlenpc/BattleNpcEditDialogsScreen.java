/*
 * Lets the user edit a battle NPC's display name and dialog ID, and previews that dialog's text as
 * the ID is typed. method_25426 places the widgets at fixed offsets inside a 360x225 panel centred
 * in the window, fills them from the entity, and hooks the dialog field to updatePreview.
 * updatePreview reloads the preview lists from DialogRepository and DialogChoiceRepository.
 * method_25394 draws the labels, up to three lines per segment, any error, and a clipped model of
 * the NPC through drawEntity. Save copies the fields into the entity, writes its custom data to
 * NBT, sends it in a SyncBattleNPCDataC2SPacket and returns to BattleNpcEditScreen.
 */
package net.briretra.kantonpcs.screen.custom.battlenpc;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.briretra.kantonpcs.dialog.DialogChoiceRepository;
import net.briretra.kantonpcs.dialog.DialogRepository;
import net.briretra.kantonpcs.dialog.ResolvedDialogChoice;
import net.briretra.kantonpcs.dialog.ResolvedDialogSegments;
import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.SyncBattleNPCDataC2SPacket;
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
public class BattleNpcEditDialogsScreen extends class_437 implements ISaveableScreen {
    /**
     * Choice lines converted by toOrdered. Each updatePreview call resets them before refilling
     * them.
     */
    private List<class_5481> previewSimple = Collections.emptyList();
    private List<class_5481> previewYes = Collections.emptyList();
    private List<class_5481> previewNo = Collections.emptyList();
    private final BattleNPCEntity npcEntity;

    private static final class_2960 BACKGROUND_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/npc_screen.png");
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;

    private TexturedTextFieldWidget dialogIdField;
    private TexturedTextFieldWidget npcName;

    /**
     * Raw segment lines from DialogRepository. Drawing shows at most the first three of each list.
     */
    private List<String> previewStart = Collections.emptyList();
    private List<String> previewEnd = Collections.emptyList();
    private List<String> previewPost = Collections.emptyList();
    /**
     * A null value draws nothing. updatePreview sets it only when a non-blank ID resolves to no
     * lines at all.
     */
    private String errorMessage = null;

    public BattleNpcEditDialogsScreen(BattleNPCEntity npcEntity) {
        super(class_2561.method_43470("BattleNPC Edit Dialogs"));
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // With a window 480 wide, the panel's left edge is (480 - 360) / 2 = 60. The division is
        // integer, so odd remainders are dropped.
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;

        int buttonWidth = 90;
        int buttonHeight = 20;
        int spacing = 6;

        int startX = centerX;
        // startY is the panel bottom minus one button height, which is centerY + 205. The offsets
        // below count upward from it, so startY - 196 is centerY + 9.
        int startY = centerY + BASE_HEIGHT - buttonHeight;

        npcName = new TexturedTextFieldWidget(
                this.field_22793,
                startX + 34, startY - 196,
                100, 14,
                class_2561.method_43470("Enter name...")
        );
        npcName.method_1852(npcEntity.getNpcName());
        method_37063(npcName);

        // Going back does not call saveToEntity, so text typed here is dropped and the entity
        // keeps its previous values.
        method_37063(new TexturedButtonWidget(
                startX + 11, startY - 202,
                20, 20,
                class_2561.method_43470("<"),
                button -> class_310.method_1551().method_1507(new BattleNpcEditScreen(npcEntity))
        ));

        this.method_37063(new TexturedButtonWidget(
                startX + 148 + buttonWidth + spacing, startY - 35,
                buttonWidth, buttonHeight,
                class_2561.method_43470("Save"),
                button -> {
                    // saveToEntity must run before writeCustomDataToNbt so the NBT carries the
                    // typed name and dialog ID rather than the old values.
                    saveToEntity();
                    class_2487 npcData = new class_2487();
                    class_5455 registryManager = class_310.method_1551().field_1687.method_30349();
                    npcEntity.writeCustomDataToNbt(npcData, registryManager);
                    ClientPlayNetworking.send(
                            new SyncBattleNPCDataC2SPacket(npcEntity.method_5667(), npcData)
                    );
                    // Reopens the edit screen on the same entity object, which already holds the
                    // new values locally.
                    class_310.method_1551().method_1507(new BattleNpcEditScreen(npcEntity));
                }
        ));

        dialogIdField = new TexturedTextFieldWidget(
                this.field_22793,
                startX + 140, startY - 150,
                200, 14,
                class_2561.method_43470("Enter dialog ID...")
        );
        dialogIdField.method_1852(npcEntity.getDialogId());
        dialogIdField.method_1863(s -> updatePreview());
        method_37063(dialogIdField);

        // The change listener was attached after the stored ID was put into the field, so this
        // explicit call builds the preview for that initial ID.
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
        int labelX = backgroundX + 140;

        // The Start, End and Post labels sit 30px apart. Each leaves room below it for preview
        // lines that begin 12px down and are spaced 10px.
        context.method_51439(field_22793, class_2561.method_43470("Dialog ID"), labelX, backgroundY + 40, 0xFFFFFF, true);
        int yStartLabel = backgroundY + 80;
        int yEndLabel = yStartLabel + 30;
        int yPostLabel = yEndLabel + 30;

        context.method_51439(field_22793, class_2561.method_43470("Start"), labelX, yStartLabel, 0xFFFFFF, true);
        context.method_51439(field_22793, class_2561.method_43470("End"), labelX, yEndLabel, 0xFFFFFF, true);
        context.method_51439(field_22793, class_2561.method_43470("Post"), labelX, yPostLabel, 0xFFFFFF, true);

        int lineSpacing = 10;
        int baseX = labelX;
        int yStartText = yStartLabel + 12;
        // Math.min caps each segment at three drawn lines. Any further lines are silently not
        // shown.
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

        if (errorMessage != null && !errorMessage.isEmpty()) {
            // Drawn 40px below the first Post preview line, in red.
            context.method_51439(field_22793, class_2561.method_43470(errorMessage), labelX, yPostText + 40, 0xFF5555, false);
        }

        // drawEntity receives size -200, so for an entity of height 2.0 the scale is -100. The
        // negative factor mirrors all three axes.
        drawEntity(
                context,
                backgroundX + 70, backgroundY + 240,
                -200,
                npcEntity,
                frameX, frameY,
                frameWidth, frameHeight
        );
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        // Draws the whole texture at the panel origin. The source region and the texture size both
        // equal the panel size, so the image is drawn at 1:1.
        context.method_25290(BACKGROUND_TEXTURE, centerX, centerY, 0, 0, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    /**
     * Renders an entity into a clipped frame. It pushes a matrix and sets a clip to the frame,
     * translates to (x, y), and scales so the entity's height spans size pixels. It then turns the
     * model 180 degrees about Y, poses it, renders it and restores everything. Each push/pop and
     * on/off pair here must stay balanced, or later GUI drawing inherits the transform or clip.
     */
    public static void drawEntity(
            class_332 context,
            int x,
            int y,
            int size,
            class_1309 entity,
            int frameX,
            int frameY,
            int frameWidth,
            int frameHeight
    ) {
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        context.method_44379(frameX, frameY, frameX + frameWidth, frameY + frameHeight);
        matrices.method_22904(x, y, 50.0);

        float scale = size / entity.method_17682();
        matrices.method_22905(scale, scale, scale);

        Quaternionf rotation = new Quaternionf().rotateY((float) Math.toRadians(180.0f));
        matrices.method_22907(rotation);

        // The live entity's angles are saved so the preview pose (yaw and pitch 0, head and body
        // -20) does not leak into the world after rendering.
        float originalYaw = entity.method_36454();
        float originalPitch = entity.method_36455();
        float originalHeadYaw = entity.field_6241;
        float originalBodyYaw = entity.field_6283;

        entity.method_36456(0.0f);
        entity.method_36457(0.0f);
        entity.field_6241 = -20.0f;
        entity.field_6283 = -20.0f;

        class_308.method_24211();
        class_898 dispatcher = class_310.method_1551().method_1561();
        // The dispatcher flag is set false for this render and set back to true after it. Keep the
        // two calls paired.
        dispatcher.method_3948(false);

        RenderSystem.runAsFancy(() -> {
            dispatcher.method_3954(
                    entity, 0.0, 0.0, 0.0, 0.0f, 1.0f, matrices,
                    context.method_51450(), 0xF000F0
            );
        });

        entity.method_36456(originalYaw);
        entity.method_36457(originalPitch);
        entity.field_6241 = originalHeadYaw;
        entity.field_6283 = originalBodyYaw;

        // Cleanup runs in reverse of setup: flush the draw, restore the dispatcher flag, end the
        // clip, pop the matrix, then reset lighting.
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
     * Returns early if called before the field exists. Every preview list and the error are
     * cleared first so nothing stale from the previous ID remains.
     */
    private void updatePreview() {
        if (dialogIdField == null) return;
        String id = dialogIdField.method_1882();
        if (id == null) id = "";
        id = id.trim();

        previewSimple = Collections.emptyList();
        previewYes = Collections.emptyList();
        previewNo = Collections.emptyList();
        previewStart = Collections.emptyList();
        previewEnd = Collections.emptyList();
        previewPost = Collections.emptyList();
        errorMessage = null;

        // A blank ID is not an error. The previews stay empty and no message is shown.
        if (id.isEmpty()) {
            return;
        }

        // Uses the client's language code in lower case. It falls back to "en_us" when the code is
        // null or empty, or when reading it throws.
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
        // Null segments become empty lists so the draw loops can call size() without a check.
        previewStart = seg.start() == null ? Collections.emptyList() : seg.start();
        previewEnd = seg.end() == null ? Collections.emptyList() : seg.end();
        previewPost = seg.post() == null ? Collections.emptyList() : seg.post();

        // Choice lines fall back to the plain dialog segments when missing
        List<String> main = choice.main() != null && !choice.main().isEmpty() ? choice.main()
                : seg.start() == null ? Collections.emptyList() : seg.start();
        // For example, if choice.yes() is empty and seg.end() is ["Bye"], then yes becomes
        // ["Bye"].
        List<String> yes = choice.yes() != null && !choice.yes().isEmpty() ? choice.yes()
                : seg.end() == null ? Collections.emptyList() : seg.end();
        List<String> no = choice.no() != null && !choice.no().isEmpty() ? choice.no()
                : seg.post() == null ? Collections.emptyList() : seg.post();

        // && binds tighter than ||, so this holds as soon as any one of the three lists is
        // non-empty.
        if (main != null && !main.isEmpty() || yes != null && !yes.isEmpty() || no != null && !no.isEmpty()) {
            previewSimple = toOrdered(main);
            previewYes = toOrdered(yes);
            previewNo = toOrdered(no);
            return;
        }

        // Reached only when main, yes and no are all empty, meaning neither repository had lines
        // for the ID.
        errorMessage = "Invalid dialog ID";
    }

    @Override
    public void saveToEntity() {
        // Copies the raw field text without trimming. The Save button calls this before
        // serializing.
        npcEntity.setNpcName(npcName.method_1882());
        npcEntity.setDialogId(dialogIdField.method_1882());
    }

    /**
     * Keeps line order and wraps each string as literal text before calling method_30937. A null
     * input gives an empty list.
     */
    private static List<class_5481> toOrdered(List<String> lines) {
        if (lines == null) return Collections.emptyList();
        ArrayList<class_5481> out = new ArrayList<>(lines.size());
        for (String s : lines) {
            out.add(class_2561.method_43470(s).method_30937());
        }
        return out;
    }

    private static boolean isMultiplayer() {
        try {
            class_310 mc = class_310.method_1551();
            return mc != null && mc.method_1576() == null;
        } catch (Throwable t) {
            return true;
        }
    }
}
