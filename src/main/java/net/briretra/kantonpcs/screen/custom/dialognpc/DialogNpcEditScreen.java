/*
 * Client-side editor screen for a dialog NPC: it centres a 360x225 background, shows a name field,
 * buttons that open sub-editors, a reset button and a save button, and draws the NPC itself inside
 * a clipped frame. Saving first copies the name field into the entity, then writes the entity's
 * custom data to NBT and sends it with the entity UUID in a sync packet. Pressing Escape performs
 * the same save and then closes the screen.
 */
package net.briretra.kantonpcs.screen.custom.dialognpc;

import com.mojang.blaze3d.systems.RenderSystem;

import net.briretra.kantonpcs.entity.custom.DialogNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.ResetDialogNpcC2SPacket;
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
public class DialogNpcEditScreen extends class_437 implements ISaveableScreen {
    /**
     * The entity being edited; it is passed on to every sub-editor and is read by both the save
     * path and the render path.
     */
    private final DialogNPCEntity npcEntity;
    private static final class_2960 BACKGROUND_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/npc_screen.png");
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;
    private TexturedTextFieldWidget npcName;

    public DialogNpcEditScreen(DialogNPCEntity npcEntity) {
        super(class_2561.method_43470("DialogNPC Edit"));
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Top-left corner of the centred texture, e.g. a 480x300 window gives (60, 37).
        int centerX = (field_22789 - BASE_WIDTH) / 2;
        int centerY = (field_22790 - BASE_HEIGHT) / 2;

        // button dimensions & spacing
        int buttonWidth = 90;
        int buttonHeight = 20;
        int spacing = 6;

        // anchor: left edge of the texture, one button height above its bottom
        int startX = centerX;
        // startY is centerY + 205, so offsets below it are measured up from the texture bottom:
        // the name field lands at centerY + 9, Dialogs at centerY + 49 and Settings one row (26
        // px) lower.
        int startY = centerY + BASE_HEIGHT - buttonHeight;

        // ---------- Text Field ----------
        npcName = new TexturedTextFieldWidget(this.field_22793,
                startX + 10, startY - 196,
                100, 14,
                class_2561.method_43470("Enter name..."));
        // Prefills from the entity so a reopened editor shows the last saved name.
        npcName.method_1852(npcEntity.getNpcName());
        this.method_37063(npcName);

        this.method_37063(new TexturedButtonWidget(startX + 25, startY - 33,
                buttonWidth, buttonHeight,
                class_2561.method_43470("Change Model"),
                button -> class_310.method_1551().method_1507(new DialogNpcEditChangeModelScreen(npcEntity))));

        this.method_37063(new TexturedButtonWidget(startX + 148, startY - 156,
                buttonWidth, buttonHeight,
                class_2561.method_43470("Dialogs"),
                button -> class_310.method_1551().method_1507(new DialogNpcEditDialogsScreen(npcEntity))));

        this.method_37063(new TexturedButtonWidget(startX + 148, startY - 156 + (buttonHeight + spacing),
                buttonWidth, buttonHeight,
                class_2561.method_43470("Settings"),
                button -> class_310.method_1551().method_1507(new DialogNpcEditSettingsScreen(npcEntity))));

        // Second column starts buttonWidth + spacing = 96 px right of the first, at startX + 244.
        // This is the only sub-editor that also receives this screen.
        this.method_37063(new TexturedButtonWidget(startX + 148 + (buttonWidth + spacing), startY - 156 + (buttonHeight + spacing),
                buttonWidth, buttonHeight,
                class_2561.method_43470("Item"),
                button -> class_310.method_1551().method_1507(new DialogNpcEditItemScreen(this, npcEntity))));

        // NPC Reset button
        this.method_37063(new TexturedButtonWidget(startX + 148, startY - 80,
                buttonWidth, buttonHeight,
                class_2561.method_43470("NPC Reset"),
                button -> {
                    // Only the UUID is sent; the reset happens on the receiving side, and the
                    // action-bar message is shown only when a local player exists.
                    ClientPlayNetworking.send(new ResetDialogNpcC2SPacket(npcEntity.method_5667()));
                    if (class_310.method_1551().field_1724 != null) {
                        class_310.method_1551().field_1724.method_7353(class_2561.method_43470("NPC Reset."), true);
                    }
                }));

        this.method_37063(new TexturedButtonWidget(startX + 148 + (buttonWidth + spacing), startY - 35,
                buttonWidth, buttonHeight,
                class_2561.method_43470("Save"),
                button -> {
                    // Must run before writeCustomDataToNbt, otherwise the typed name would not be
                    // in the NBT that is sent.
                    saveToEntity();

                    class_2487 npcData = new class_2487();
                    class_5455 registryManager = class_310.method_1551().field_1687.method_30349();

                    npcEntity.writeCustomDataToNbt(npcData, registryManager);

                    // The packet carries the entity's full custom data, not just the name.
                    ClientPlayNetworking.send(new SyncDialogNPCDataC2SPacket(npcEntity.method_5667(), npcData));

                    // Reopen the editor
                    class_310.method_1551().method_1507(new DialogNpcEditScreen(npcEntity));
                }));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        // Calculate centered box position
        int boxX = (field_22789 - BASE_WIDTH) / 2;
        int boxY = (field_22790 - BASE_HEIGHT) / 2;

        // Clipping area inside the GUI where the entity is rendered
        int entityFrameX = boxX + 10;
        int entityFrameY = boxY + 32;
        int entityWidth = 130;
        int entityHeight = 130;

        // Passes size -200 and an anchor of boxX + 70, boxY + 240, below the texture bottom; only
        // the 130x130 frame at (boxX + 10, boxY + 32) is visible because drawEntity clips to it.
        drawEntity(context, boxX + 70, boxY + 240, -200, npcEntity, entityFrameX, entityFrameY, entityWidth, entityHeight);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);

        // Centered top-left corner of the GUI texture
        int x = (field_22789 - BASE_WIDTH) / 2;
        int y = (field_22790 - BASE_HEIGHT) / 2;

        // Draw full texture (no cropping, exactly 360x225)
        context.method_25290(BACKGROUND_TEXTURE, x, y,
                0, 0, BASE_WIDTH, BASE_HEIGHT,
                BASE_WIDTH, BASE_HEIGHT);
    }

    /**
     * Draws a living entity at (x, y), clipped to the given area, with its rotations temporarily
     * forced to face the viewer. Every push, scissor and state change is undone before returning,
     * so callers can draw other widgets afterwards.
     */
    public static void drawEntity(class_332 drawContext, int x, int y, int size, class_1309 entity,
                                  int areaX, int areaY, int areaW, int areaH) {
        class_4587 matrixStack = drawContext.method_51448();
        matrixStack.method_22903();

        // Clip rendering to area
        drawContext.method_44379(areaX, areaY, areaX + areaW, areaY + areaH);

        matrixStack.method_22904(x, y, 50.0);
        // Scale is size divided by the entity's height value; with size -200 and a value of 2.0 it
        // becomes -100, so all three axes are scaled by a negative factor.
        float scale = size / entity.method_17682();
        matrixStack.method_22905(scale, scale, scale);

        Quaternionf quaternion = new Quaternionf().rotateY((float) Math.toRadians(180));
        matrixStack.method_22907(quaternion);

        // Save previous states
        float oldYaw = entity.method_36454();
        float oldPitch = entity.method_36455();
        float oldHeadYaw = entity.field_6241;
        float oldBodyYaw = entity.field_6283;

        // Face front
        entity.method_36456(0);
        entity.method_36457(0);
        entity.field_6241 = -20;
        entity.field_6283 = -20;

        // Set up lighting for the entity
        class_308.method_24211();

        class_898 entityRenderDispatcher = class_310.method_1551().method_1561();
        // Shadow rendering is switched off for the preview and switched back on after the flush
        // below.
        entityRenderDispatcher.method_3948(false);

        RenderSystem.runAsFancy(() -> {
            entityRenderDispatcher.method_3954(entity, 0.0, 0.0, 0.0,
                    0.0F, 1.0F, matrixStack,
                    drawContext.method_51450(), 0xF000F0);
        });

        // Restore original values
        entity.method_36456(oldYaw);
        entity.method_36457(oldPitch);
        entity.field_6241 = oldHeadYaw;
        entity.field_6283 = oldBodyYaw;

        // Flushes the buffered entity geometry while the scissor is still active, so the draw is
        // clipped.
        drawContext.method_51452();
        entityRenderDispatcher.method_3948(true);

        drawContext.method_44380();

        // Pops the matrix pushed at the start, keeping push and pop balanced.
        matrixStack.method_22909();
        class_308.method_24210();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void saveToEntity() {
        // Only the name is copied here; other settings are written by their own sub-editors.
        npcEntity.setNpcName(npcName.method_1882());
    }

    /**
     * Escape saves and closes; every other key goes to the default handling.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // ESC key closes the screen and saves the editor state
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            try {
                saveToEntity();
                // The flag is set before the packet is sent, so it is already set by the time any
                // reply arrives that would reopen the editor.
                PacketHandler.SUPPRESS_NEXT_EDITOR_OPEN = true;

                // Without a world there is no registry manager for NBT writing, so only the local
                // entity is updated.
                if (field_22787 != null &&
                        field_22787.field_1687 != null) {

                    class_2487 npcData = new class_2487();
                    class_5455 registryManager =
                            field_22787.field_1687.method_30349();

                    npcEntity.writeCustomDataToNbt(npcData, registryManager);

                    SyncDialogNPCDataC2SPacket packet =
                            new SyncDialogNPCDataC2SPacket(
                                    npcEntity.method_5667(),
                                    npcData
                            );

                    ClientPlayNetworking.send(packet);
                }
            } catch (Exception ignored) {}

            // Client-side: close instantly
            if (field_22787 != null) {
                // Passing null leaves the screen entirely rather than returning to a parent
                // screen.
                field_22787.method_1507(null);
            }

            // Returning true consumes the key so the default Escape handling does not run as well.
            return true;
        }

        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
