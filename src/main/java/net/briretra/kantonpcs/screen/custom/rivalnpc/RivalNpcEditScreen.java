package net.briretra.kantonpcs.screen.custom.rivalnpc;

import com.mojang.blaze3d.systems.RenderSystem;

import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.ResetRivalNpcC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncRivalNPCDataC2SPacket;
import net.briretra.kantonpcs.packet.PacketHandler;
import net.briretra.kantonpcs.screen.ui.BattleTypeDropdownWidget;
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
public class RivalNpcEditScreen extends class_437 implements ISaveableScreen {
    private final RivalNPCEntity npcEntity; // Reference to the NPC entity being edited
    private BattleTypeDropdownWidget battleTypeDropdown;

    // Texture identifier for the background image of the screen
    private static final class_2960 BACKGROUND_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/npc_screen.png");

    // Base dimensions of the GUI
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;

    // Text field widget for editing the NPC's name
    private TexturedTextFieldWidget npcName;

    // Constructor: Initializes the screen with an RivalNPC entity to edit
    public RivalNpcEditScreen(RivalNPCEntity npcEntity) {
        super(class_2561.method_43470("RivalNPC Edit")); // Sets the screen's title
        this.npcEntity = npcEntity; // Stores the NPC entity reference
    }

    // Called when the screen is initialized, sets up GUI components
    @Override
    protected void method_25426() {
        super.method_25426();

        // Calculate the top-left corner of the background panel
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;

        // Define button sizes and spacing
        int buttonWidth = 90;
        int buttonHeight = 20;
        int spacing = 6;

        // Calculate starting position for buttons
        int startX = centerX;
        // startY is centerY + 205 (225 - 20). The name field sits at centerY + 9 and the
        // right-hand column at centerY + 49.
        int startY = centerY + BASE_HEIGHT - buttonHeight;

        // Create the text field for entering the NPC's name
        npcName = new TexturedTextFieldWidget(this.field_22793, startX + 10, startY - 196, 100, 14, class_2561.method_43470("Enter name..."));
        npcName.method_1852(npcEntity.getNpcName()); // Sets the current NPC name
        this.method_37063(npcName);

        // Button to open the model change screen
        this.method_37063(new TexturedButtonWidget(startX + 25, startY - 33, buttonWidth, buttonHeight, class_2561.method_43470("Change Model"),
                button -> class_310.method_1551().method_1507(new RivalNpcEditChangeModelScreen(npcEntity))));

        this.method_37063(new TexturedButtonWidget(startX + 148, startY - 156, buttonWidth, buttonHeight, class_2561.method_43470("Dialogs"),
                button -> class_310.method_1551().method_1507(new RivalNpcEditDialogsScreen(npcEntity))));

        // The second column starts at startX + 244 (148 + 90 + 6) and ends at 334, inside the
        // 360-wide panel.
        this.method_37063(new TexturedButtonWidget(startX + 148 + (buttonWidth + spacing), startY - 156, buttonWidth, buttonHeight, class_2561.method_43470("Cobblemon"),
                button -> class_310.method_1551().method_1507(new RivalNpcEditPokemonsScreen(npcEntity))));

        this.method_37063(new TexturedButtonWidget(startX + 148, startY - 156 + (buttonHeight + spacing), buttonWidth, buttonHeight, class_2561.method_43470("Settings"),
                button -> class_310.method_1551().method_1507(new RivalNpcEditSettingsScreen(npcEntity))));

        this.method_37063(new TexturedButtonWidget(startX + 148, startY - 156 + (2 * (buttonHeight + spacing)), buttonWidth, buttonHeight, class_2561.method_43470("Seek Player"),
                button -> class_310.method_1551().method_1507(new RivalNpcSeekPlayerScreen(npcEntity))));

        this.method_37063(new TexturedButtonWidget(startX + 148 + (buttonWidth + spacing), startY - 156 + (2 * (buttonHeight + spacing)), buttonWidth, buttonHeight, class_2561.method_43470("Item"),
                button -> class_310.method_1551().method_1507(new RivalNpcEditItemScreen(this, npcEntity))));

        this.method_37063(new TexturedButtonWidget(startX + 148 + (buttonWidth + spacing), startY - 156 + (3 * (buttonHeight + spacing)), buttonWidth, buttonHeight, class_2561.method_43470("Money"),
                button -> class_310.method_1551().method_1507(new RivalNpcEditMoneyScreen(this, npcEntity))));

        this.method_37063(new TexturedButtonWidget(startX + 148, startY - 80, buttonWidth, buttonHeight, class_2561.method_43470("NPC Reset"),
                button -> {
                    // Only the entity UUID is sent. The local "NPC Reset." message is shown
                    // without waiting for any server reply.
                    ClientPlayNetworking.send(new ResetRivalNpcC2SPacket(npcEntity.method_5667()));
                    if (class_310.method_1551().field_1724 != null) {
                        class_310.method_1551().field_1724.method_7353(class_2561.method_43470("NPC Reset."), true);
                    }
                }));

        this.method_37063(new TexturedButtonWidget(startX + 148 + (buttonWidth + spacing), startY - 35, buttonWidth, buttonHeight, class_2561.method_43470("Save"),
                button -> {
                    // The typed name is copied onto the entity first, so the NBT written below
                    // carries it.
                    saveToEntity();
                    class_2487 npcData = new class_2487();
                    class_5455 registryManager = class_310.method_1551().field_1687.method_30349();
                    npcEntity.writeCustomDataToNbt(npcData, registryManager);
                    ClientPlayNetworking.send(new SyncRivalNPCDataC2SPacket(npcEntity.method_5667(), npcData));
                    // Reopening with the same entity rebuilds every widget from the values just
                    // saved.
                    class_310.method_1551().method_1507(new RivalNpcEditScreen(npcEntity));
                }));

        // Add Battle Type dropdown widget
        this.battleTypeDropdown = new BattleTypeDropdownWidget(
            startX + 148 + (buttonWidth + spacing),
            centerY + 75,
            90,
            20,
            npcEntity.getBattleType(),
            npcEntity::setBattleType
        );
        // A selection is written to the entity through setBattleType at once, not in saveToEntity,
        // so Save and ESC both include it.
        this.method_37063(battleTypeDropdown);
    }

    // Renders the NPC model in a container above everything else
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        // Calculate panel coordinates and draw the NPC entity
        int backgroundY = (this.field_22790 - BASE_HEIGHT) / 2;
        int backgroundX = (this.field_22789 - BASE_WIDTH) / 2;
        
        // Add padding to the model frame coordinates and size
        int frameX = backgroundX + 10; // Adjust this value to shift right/left
        int frameY = backgroundY + 32; // Adjust this value to shift up/down
        int frameWidth = 130;         // Adjust this value to make the frame wider
        int frameHeight = 130;        // Adjust this value to make the frame taller

        // The size is negative, so the scale is negative on all three axes and mirrors the model.
        // A y of backgroundY + 240 anchors it below the 225-high panel, and the scissor frame
        // crops it to 130x130.
        drawEntity(context, backgroundX + 70, backgroundY + 240, -200, npcEntity, frameX, frameY, frameWidth, frameHeight);
    }

    // Renders the background panel texture
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);

        // Center the background panel on the screen
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        context.method_25290(BACKGROUND_TEXTURE, centerX, centerY, 0.0F, 0.0F, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    // Helper method to render the NPC entity in the panel
    public static void drawEntity(class_332 context, int x, int y, int size, class_1309 entity, int frameX, int frameY, int frameWidth, int frameHeight) {
        class_4587 matrices = context.method_51448();
        // Every state change below must be undone before this push is popped, or it leaks into
        // later GUI drawing.
        matrices.method_22903(); // Save the current rendering state

        // Enable scissor test to limit rendering
        context.method_44379(frameX, frameY, frameX + frameWidth, frameY + frameHeight);

        matrices.method_22904(x, y, 50.0); // Position the entity
        // Scale is size over entity height, e.g. -200 / 1.8 ≈ -111 per unit. A zero height would
        // make it infinite.
        float scale = size / entity.method_17682(); // Adjust scaling based on entity's height
        matrices.method_22905(scale, scale, scale);
        Quaternionf rotation = new Quaternionf().rotateY((float) Math.toRadians(180)); // Rotate 180 degrees around the Y axis
        matrices.method_22907(rotation);

        // Save and reset the entity's rotation for rendering
        float originalYaw = entity.method_36454();
        float originalPitch = entity.method_36455();
        float originalHeadYaw = entity.field_6241;
        float originalBodyYaw = entity.field_6283;

        // These rotation fields belong to the live entity, so they are overwritten only for this
        // draw and put back straight after the render call.
        entity.method_36456(0);
        entity.method_36457(0);
        entity.field_6241 = -20;
        entity.field_6283 = -20;

        // Render the entity
        class_308.method_24211();
        class_898 entityRenderDispatcher = class_310.method_1551().method_1561();
        // This dispatcher setting is turned off only for this draw and turned back on below. Keep
        // the two calls paired.
        entityRenderDispatcher.method_3948(false);
        RenderSystem.runAsFancy(() -> {
            entityRenderDispatcher.method_3954(entity, 0, 0, 0.0, 0.0F, 1, matrices, context.method_51450(), 0xF000F0);
        });
        entity.method_36456(originalYaw);
        entity.method_36457(originalPitch);
        entity.field_6241 = originalHeadYaw;
        entity.field_6283 = originalBodyYaw;

        // Flush buffered draws, then restore previous settings
        context.method_51452();
        entityRenderDispatcher.method_3948(true);
        // The scissor is dropped only after the flush, so the buffered entity draw is still
        // clipped to the frame.
        context.method_44380();
        matrices.method_22909();
        class_308.method_24210(); // Restore lighting
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    // Implement ISaveableScreen method
    @Override
    public void saveToEntity() {
        // Only the name is copied here. The sub-screens opened with this screen handle their own
        // fields.
        npcEntity.setNpcName(npcName.method_1882());
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // ESC key code is 256
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Any failure while saving or sending is swallowed, so ESC always closes the screen.
            try {
                saveToEntity();
                // Suppress immediate editor reopen
                PacketHandler.SUPPRESS_NEXT_EDITOR_OPEN = true;
                // Also send current data to server to persist changes
                if (field_22787 != null && field_22787.field_1687 != null) {
                    class_2487 npcData = new class_2487();
                    class_5455 registryManager = field_22787.field_1687.method_30349();
                    npcEntity.writeCustomDataToNbt(npcData, registryManager);
                    ClientPlayNetworking.send(new SyncRivalNPCDataC2SPacket(npcEntity.method_5667(), npcData));
                }
            } catch (Exception ignored) {}
            if (field_22787 != null) {
                field_22787.method_1507(null);
            }
            // Returning true stops the default ESC handling from running as well.
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (battleTypeDropdown != null) {
            try {
                // An expanded dropdown gets the click first. Otherwise clicks go through the
                // normal widget order, where the dropdown was added last.
                if (battleTypeDropdown.isExpanded() && battleTypeDropdown.method_25402(mouseX, mouseY, button)) {
                    return true;
                }
            } catch (Throwable ignored) {}
        }
        return super.method_25402(mouseX, mouseY, button);
    }
}
