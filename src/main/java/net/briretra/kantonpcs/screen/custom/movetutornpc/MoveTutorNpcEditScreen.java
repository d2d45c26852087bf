/*
 * Root editor for a move-tutor NPC. It holds a name field, buttons that open the model, dialog,
 * settings, move and item sub-screens, and reset and save buttons, all placed relative to a
 * 360x225 background centred in the window. Saving, by button or Escape, writes the name into the
 * entity, serialises its custom data with writeCustomDataToNbt and sends it in a
 * SyncDialogNPCDataC2SPacket. The button then rebuilds this screen, while Escape first raises
 * PacketHandler.SUPPRESS_NEXT_EDITOR_OPEN and then closes the screen. method_25394 draws the live
 * NPC in a 130x130 frame through the static drawEntity, which overrides the entity's rotation for
 * the draw and then restores it.
 */
package net.briretra.kantonpcs.screen.custom.movetutornpc;

import com.mojang.blaze3d.systems.RenderSystem;

import net.briretra.kantonpcs.entity.custom.MoveTutorNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.ResetMoveTutorNpcC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncDialogNPCDataC2SPacket;
import net.briretra.kantonpcs.packet.PacketHandler;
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
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class MoveTutorNpcEditScreen extends class_437 implements ISaveableScreen {
    /**
     * Passed to every sub-screen and rendered by drawEntity; it is the same object, not a copy
     * made here.
     */
    private final MoveTutorNPCEntity npcEntity;
    private static final class_2960 BACKGROUND_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/npc_screen.png");
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;
    private TexturedTextFieldWidget npcName;

    public MoveTutorNpcEditScreen(MoveTutorNPCEntity npcEntity) {
        super(class_2561.method_43470("BattleNPC Edit"));
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Top-left of the centred panel; method_25420 and method_25394 recompute the same values
        // each frame instead of storing them.
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        int buttonWidth = 90;
        int buttonHeight = 20;
        int spacing = 6;
        int startX = centerX;
        // Bottom-row baseline: centerY + 225 - 20 = centerY + 205, the anchor for the vertical
        // offsets below.
        int startY = centerY + BASE_HEIGHT - buttonHeight;
        // Places the name field at centerY + 9 (205 - 196).
        int baseNameY = startY - 196;

        this.npcName = new TexturedTextFieldWidget(this.field_22793, startX + 10, baseNameY, 100, 14, class_2561.method_43470("Enter name..."));
        this.npcName.method_1852(this.npcEntity.getNpcName());
        this.method_37063(this.npcName);

        this.method_37063(new TexturedButtonWidget(
                startX + 25,  startY - 33,
                buttonWidth, buttonHeight,
                class_2561.method_43470("Change Model"),
                button -> class_310.method_1551().method_1507(new MoveTutorNpcEditChangeModelScreen(this.npcEntity))
        ));

        // The right-hand block starts 148 from the panel's left edge, and topRowY works out to
        // centerY + 49.
        int endColumnX = startX + 148;
        int topRowY = startY - 156;

        this.method_37063(new TexturedButtonWidget(
                endColumnX, topRowY,
                buttonWidth, buttonHeight,
                class_2561.method_43470("Dialogs"),
                button -> class_310.method_1551().method_1507(new MoveTutorNpcEditDialogsScreen(this.npcEntity))
        ));

        this.method_37063(new TexturedButtonWidget(
                endColumnX, topRowY + (buttonHeight + spacing),
                buttonWidth, buttonHeight,
                class_2561.method_43470("Settings"),
                button -> class_310.method_1551().method_1507(new MoveTutorNpcEditSettingsScreen(this.npcEntity))
        ));

        // Second column at 148 + 90 + 6 = 244, so a 90-wide button ends at 334, inside the panel;
        // of the sub-screens, only the Item screen also receives this screen.
        int secondColumnX = endColumnX + (buttonWidth + spacing);

        // Move Tutor -> place above Item button (topRowY)
        this.method_37063(new TexturedButtonWidget(
                secondColumnX, topRowY,
                buttonWidth, buttonHeight,
                class_2561.method_43470("Move Tutor"),
                button -> class_310.method_1551().method_1507(new MoveTutorNpcEditMoveScreen(this.npcEntity))
        ));

        // Item -> under Move Tutor
        this.method_37063(new TexturedButtonWidget(
                secondColumnX, topRowY + (buttonHeight + spacing),
                buttonWidth, buttonHeight,
                class_2561.method_43470("Item"),
                button -> class_310.method_1551().method_1507(new MoveTutorNpcEditItemScreen(this, this.npcEntity))
        ));

        this.method_37063(new TexturedButtonWidget(
                endColumnX, startY - 80,
                buttonWidth, buttonHeight,
                class_2561.method_43470("NPC Reset"),
                button -> {
                    // Only the reset request is sent; the fields and the local entity are not
                    // changed, and the screen stays open.
                    ClientPlayNetworking.send(new ResetMoveTutorNpcC2SPacket(this.npcEntity.method_5667()));
                    // With no player, the confirmation message is skipped, but the packet has
                    // already gone.
                    if (class_310.method_1551().field_1724 != null) {
                        class_310.method_1551().field_1724.method_7353(class_2561.method_43470("NPC Reset."), true);
                    }
                }
        ));

        this.method_37063(new TexturedButtonWidget(
                secondColumnX, startY - 35,
                buttonWidth, buttonHeight,
                class_2561.method_43470("Save"),
                button -> {
                    // The name must reach the entity before serialising, because the packet
                    // carries the entity's data, not the text field.
                    this.saveToEntity();

                    class_2487 npcData = new class_2487();
                    // The registry lookup from field_1687 is passed with the empty compound that
                    // writeCustomDataToNbt fills.
                    class_5455 registryManager = class_310.method_1551().field_1687.method_30349();
                    this.npcEntity.writeCustomDataToNbt(npcData, registryManager);
                    ClientPlayNetworking.send(new SyncDialogNPCDataC2SPacket(this.npcEntity.method_5667(), npcData));

                    // A new instance rebuilds the widgets, so the name field is refilled from the
                    // entity just saved.
                    class_310.method_1551().method_1507(new MoveTutorNpcEditScreen(this.npcEntity));
                }
        ));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        int backgroundY = (this.field_22790 - BASE_HEIGHT) / 2;
        int backgroundX = (this.field_22789 - BASE_WIDTH) / 2;
        // The frame starts 10 right of and 32 below the panel corner; drawEntity clips the model
        // to it.
        int frameX = backgroundX + 10;
        int frameY = backgroundY + 32;
        int frameWidth = 130;
        int frameHeight = 130;

        // The anchor at backgroundY + 240 lies below the frame's bottom edge at backgroundY + 162.
        // With size -200, an entity 2 tall gets scale -100, so only the part of the model inside
        // the frame shows.
        drawEntity(context, backgroundX + 70, backgroundY + 240, -200, this.npcEntity,
                frameX, frameY, frameWidth, frameHeight);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        context.method_25290(BACKGROUND_TEXTURE, centerX, centerY, 0, 0, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    public static void drawEntity(class_332 context, int x, int y, int size, class_1309 entity,
                                  int frameX, int frameY, int frameWidth, int frameHeight) {
        class_4587 matrices = context.method_51448();
        // Pushed here and popped at the end so the translate, scale and rotation don't carry into
        // later drawing.
        matrices.method_22903();

        // Opened with the frame's corners and closed by method_44380 near the end; the two must
        // stay paired.
        context.method_44379(frameX, frameY, frameX + frameWidth, frameY + frameHeight);
        matrices.method_22904(x, y, 50);

        // The factor is size divided by method_17682, so a taller entity gets a smaller factor and
        // its drawn extent stays near size.
        float scale = size / entity.method_17682();
        matrices.method_22905(scale, scale, scale);

        // The negative scale negates all three axes, and a half turn about Y negates x and z
        // again, leaving only the vertical axis flipped.
        Quaternionf rotation = new Quaternionf().rotateY((float) Math.toRadians(180));
        matrices.method_22907(rotation);

        // The live entity's angles are saved because the render needs fixed values; without the
        // restore below, the NPC in the world would keep the pose forced here.
        float originalYaw = entity.method_36454();
        float originalPitch = entity.method_36455();
        float originalHeadYaw = entity.field_6241;
        float originalBodyYaw = entity.field_6283;

        entity.method_36456(0);
        entity.method_36457(0);
        // Head and body are set to -20 while yaw and pitch are 0, giving the same angled pose
        // every frame.
        entity.field_6241 = -20;
        entity.field_6283 = -20;

        class_308.method_24211();
        class_898 dispatcher = class_310.method_1551().method_1561();
        // Switched off for this draw only, and back on after method_51452.
        dispatcher.method_3948(false);

        RenderSystem.runAsFancy(() -> dispatcher.method_3954(
                entity, 0.0, 0.0, 0.0, 0.0F, 1.0F,
                matrices,
                context.method_51450(),
                15728880
        ));

        entity.method_36456(originalYaw);
        entity.method_36457(originalPitch);
        entity.field_6241 = originalHeadYaw;
        entity.field_6283 = originalBodyYaw;

        // The remaining calls undo the setup in reverse order: dispatcher flag, clip, matrix push,
        // then lighting.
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

    @Override
    public void saveToEntity() {
        // Only the name field is applied; other entity data is left as it is.
        this.npcEntity.setNpcName(this.npcName.method_1882());
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape: save, sync to the server and close
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Any exception during save or send is swallowed, so the screen still closes.
            try {
                this.saveToEntity();

                // Raised even when the world check below fails and no packet goes out.
                PacketHandler.SUPPRESS_NEXT_EDITOR_OPEN = true;

                if (this.field_22787 != null && this.field_22787.field_1687 != null) {
                    class_2487 npcData = new class_2487();
                    class_5455 registryManager = this.field_22787.field_1687.method_30349();
                    this.npcEntity.writeCustomDataToNbt(npcData, registryManager);
                    ClientPlayNetworking.send(new SyncDialogNPCDataC2SPacket(this.npcEntity.method_5667(), npcData));
                }
            } catch (Exception ignored) {}

            if (this.field_22787 != null) {
                // Null closes the screen instead of returning to a parent, and returning true
                // marks the key as handled.
                this.field_22787.method_1507(null);
            }
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
