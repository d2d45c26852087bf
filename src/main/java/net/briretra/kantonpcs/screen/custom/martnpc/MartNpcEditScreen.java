/*
 * Builds the main Mart NPC editor: a name field, buttons that open the model, dialog, settings and
 * item sub-screens, server requests for the buy and sell editors, an NPC reset, and a live preview
 * of the NPC clipped to a frame on the left. Save and Escape both copy the name into the entity,
 * serialise the entity's custom NBT with the world's registries and send it to the server. Save
 * then reopens a fresh editor. Escape also sets a flag in PacketHandler so the next sync does not
 * reopen an editor, and then closes the screen. drawEntity temporarily overrides the entity's
 * rotation and restores it after rendering.
 */
package net.briretra.kantonpcs.screen.custom.martnpc;

import com.mojang.blaze3d.systems.RenderSystem;

import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.RequestOpenMartNpcEditBuyScreenC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.RequestOpenMartNpcEditSellScreenC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.ResetDialogNpcC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncMartNPCDataC2SPacket;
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
public class MartNpcEditScreen extends class_437 {
    private final MartNPCEntity npcEntity;

    private static final class_2960 BACKGROUND_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/npc_screen.png");
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;

    private TexturedTextFieldWidget npcName;

    public MartNpcEditScreen(MartNPCEntity npcEntity) {
        super(class_2561.method_43470("Mart NPC Editor"));
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;

        // Define button dimensions and spacing
        int buttonWidth = 90;
        int buttonHeight = 20;
        int spacing = 6; // Space between buttons

        // Calculate button positions relative to the background (bottom)
        int startX = centerX;
        // startY = centerY + 205, and every widget below is offset upward from it. The name field
        // lands at centerY + 9, Change Model at centerY + 172 and Save at centerY + 170.
        int startY = centerY + BASE_HEIGHT - buttonHeight; // 20 pixels from the bottom

        //TEXTFIELD
        npcName = new TexturedTextFieldWidget(
                this.field_22793,
                startX + 10,
                startY - 196,
                100,
                14,
                class_2561.method_43470("Enter name...")
        );
        npcName.method_1852(npcEntity.getNpcName());
        this.method_37063(npcName);

        // Change Model button
        this.method_37063(new TexturedButtonWidget(
                startX + buttonWidth - 65,
                startY - 33,
                buttonWidth,
                buttonHeight,
                class_2561.method_43470("Change Model"),
                button -> class_310.method_1551().method_1507(new MartNpcEditChangeModelScreen(npcEntity))
        ));

        // Dialogs button
        this.method_37063(new TexturedButtonWidget(
                startX + 148,
                startY - (6 * (buttonHeight + spacing)),
                buttonWidth,
                buttonHeight,
                class_2561.method_43470("Dialogs"),
                button -> class_310.method_1551().method_1507(new MartNpcEditDialogsScreen(npcEntity))
        ));

        // Settings button
        this.method_37063(new TexturedButtonWidget(
                startX + 148 + buttonWidth + spacing,
                startY - (6 * (buttonHeight + spacing)),
                buttonWidth,
                buttonHeight,
                class_2561.method_43470("Settings"),
                button -> class_310.method_1551().method_1507(new MartNpcEditSettingsScreen(npcEntity))
        ));

        // Item button
        this.method_37063(new net.briretra.kantonpcs.screen.ui.TexturedButtonWidget(
                startX + 148,
                startY - (6 * (buttonHeight + spacing)) + (buttonHeight + spacing),
                buttonWidth,
                buttonHeight,
                class_2561.method_43470("Item"),
                button -> class_310.method_1551().method_1507(new MartNpcEditItemScreen(null,this.npcEntity))
        ));

        // This only asks the server, by UUID, to open the buy editor; no screen change happens
        // here.
        this.method_37063(new net.briretra.kantonpcs.screen.ui.TexturedButtonWidget(
            startX + 148,
            startY - (6 * (buttonHeight + spacing)) + (2 * (buttonHeight + spacing)),
            buttonWidth,
            buttonHeight,
            class_2561.method_43470("Edit Buy"),
            button -> net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                new RequestOpenMartNpcEditBuyScreenC2SPacket(npcEntity.method_5667())
            )
        ));

        this.method_37063(new net.briretra.kantonpcs.screen.ui.TexturedButtonWidget(
            startX + 148 + buttonWidth + spacing,
            startY - (6 * (buttonHeight + spacing)) + (2 * (buttonHeight + spacing)),
            buttonWidth,
            buttonHeight,
            class_2561.method_43470("Edit Sell"),
            button -> net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                new RequestOpenMartNpcEditSellScreenC2SPacket(npcEntity.method_5667())
            )
        ));

        this.method_37063(new net.briretra.kantonpcs.screen.ui.TexturedButtonWidget(
            startX + 148,
            startY - 80,
            buttonWidth,
            buttonHeight,
            class_2561.method_43470("NPC Reset"),
            button -> {
                // Sends the reset request, then shows "NPC Reset." above the hotbar; the player
                // check skips the message when there is no client player.
                net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                        new net.briretra.kantonpcs.network.packet.custom.ResetDialogNpcC2SPacket(npcEntity.method_5667())
                );
                if (class_310.method_1551().field_1724 != null) {
                    class_310.method_1551().field_1724.method_7353(class_2561.method_43470("NPC Reset."), true);
                }
            }
        ));



        // Save button
        this.method_37063(new TexturedButtonWidget(
                startX + 148 + buttonWidth + spacing,
                startY - 35,
                buttonWidth,
                buttonHeight,
                class_2561.method_43470("Save"),
                button -> {
                    // Runs first so the name typed in the field is part of the NBT written just
                    // after.
                    saveToEntity();

                    // Collect full NBT from entity
                    class_2487 npcData = new class_2487();
                    class_5455 registryManager = class_310.method_1551().field_1687.method_30349();
                    // The whole custom-data compound is sent, not just the name, so every field
                    // currently held by the client-side entity overwrites the server's copy.
                    npcEntity.writeCustomDataToNbt(npcData, registryManager);

                    // Send to server
                    ClientPlayNetworking.send(new SyncMartNPCDataC2SPacket(npcEntity.method_5667(), npcData));

                    // Refresh editor screen
                    class_310.method_1551().method_1507(new MartNpcEditScreen(npcEntity));
                }));
    }

    private void saveToEntity() {
        npcEntity.setNpcName(this.npcName.method_1882());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        // Background origin
        int backgroundY = (this.field_22790 - BASE_HEIGHT) / 2;
        int backgroundX = (this.field_22789 - BASE_WIDTH) / 2;

        // Define the frame for rendering the entity (LEFT SIDE)
        int frameX = backgroundX + 10; // Adjust to fit the left side
        int frameY = backgroundY + 32; // Position within the background
        int frameWidth = 130;          // Width of the frame
        int frameHeight = 130;         // Height of the frame

        // Render the NPC entity within the defined frame
        drawEntity(context,
                backgroundX + 70,
                backgroundY + 240,
                -200,
                npcEntity, // Pass the current NPC entity to render
                frameX, frameY, frameWidth, frameHeight);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        // Render the custom background texture
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;

        context.method_25290(BACKGROUND_TEXTURE, centerX, centerY, 0, 0, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    public static void drawEntity(class_332 context, int x, int y, int size,
                                  class_1309 entity, int frameX, int frameY, int frameWidth, int frameHeight) {
        // Pushes the pose stack and scissor first and pops them in reverse order at the end, so
        // the translate, scale and rotation never leak into later GUI drawing.
        class_4587 matrices = context.method_51448();

        // Matrix push
        matrices.method_22903();

        // Set scissor region for clipping
        context.method_44379(frameX, frameY, frameX + frameWidth, frameY + frameHeight);

        // Translate position
        matrices.method_22904(x, y, 50.0);

        // Scale entity
        float scale = size / entity.method_17682();
        matrices.method_22905(scale, scale, scale);

        // Rotate to match perspective
        org.joml.Quaternionf rotation = new org.joml.Quaternionf().rotateY((float) Math.toRadians(180));
        matrices.method_22907(rotation);

        // Save original entity state
        float originalYaw = entity.method_36454();
        float originalPitch = entity.method_36455();
        float originalHeadYaw = entity.field_6241;
        float originalBodyYaw = entity.field_6283;

        // Set entity rotation for rendering
        entity.method_36456(0);
        entity.method_36457(0);
        // Head and body both get -20 so the model is shown slightly turned instead of straight on.
        entity.field_6241 = -20;
        entity.field_6283 = -20;

        // Prepare for lighting
        class_308.method_24211();

        // Disable shadow rendering in the entity render dispatcher
        class_898 dispatcher = class_310.method_1551().method_1561();
        // Shadows are turned off only for this draw and turned back on after the flush below.
        dispatcher.method_3948(false);

        // Render entity
        RenderSystem.runAsFancy(() -> {
            dispatcher.method_3954(
                    entity, 0, 0, 0, 0.0f, 1.0f, matrices, context.method_51450(), 0xF000F0);
        });

        // Restore entity state
        entity.method_36456(originalYaw);
        entity.method_36457(originalPitch);
        entity.field_6241 = originalHeadYaw;
        entity.field_6283 = originalBodyYaw;

        // Flush vertices
        context.method_51452();

        // Re-enable shadows
        dispatcher.method_3948(true);

        // Disable scissor
        context.method_44380();

        // Matrix pop
        matrices.method_22909();

        // Restore lighting state
        class_308.method_24210();
    }




    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape saves, sets the suppression flag and syncs; exceptions are swallowed so the
        // screen still closes. Returning true consumes the key, so the default Escape handling is
        // skipped.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            try {
                this.saveToEntity();

                // Tell PacketHandler not to re-open an editor on the next sync
                net.briretra.kantonpcs.packet.PacketHandler.SUPPRESS_NEXT_EDITOR_OPEN = true;

                // Sync NPC data
                if (this.field_22787 != null && this.field_22787.field_1687 != null) {
                    // Only reached when both the client and its world exist, which are needed for
                    // the registry lookup used in serialisation.
                    class_2487 npcData = new class_2487();
                    class_5455 registryManager = this.field_22787.field_1687.method_30349();
                    npcEntity.writeCustomDataToNbt(npcData, registryManager);
                    ClientPlayNetworking.send(new SyncMartNPCDataC2SPacket(npcEntity.method_5667(), npcData));
                }
            } catch (Exception ignored) {}

            // Close current screen immediately
            if (this.field_22787 != null) {
                // Passing null leaves the GUI and returns to the game instead of going back to a
                // parent screen.
                this.field_22787.method_1507(null);
            }
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Environment(EnvType.CLIENT)
    public static record EditEntry(String itemId, String priceText, String desc) {
    }

}
