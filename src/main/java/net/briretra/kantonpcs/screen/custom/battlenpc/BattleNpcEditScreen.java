/*
 * Main editor for a battle NPC: a model preview, a name field, a battle-type dropdown and buttons
 * that open the model, dialog, Pokémon, settings, seek-player, item and money screens. Edits land
 * in the client-side entity; Save and Escape serialize its custom data to NBT and send it in a
 * sync packet with the NPC's id, while NPC Reset sends a separate reset packet. Mouse clicks reach
 * an expanded dropdown before any other widget. Every frame draws the entity into a clipped box
 * through drawEntity, which poses the model only for the draw and restores its angles afterwards.
 */
package net.briretra.kantonpcs.screen.custom.battlenpc;

import com.mojang.blaze3d.systems.RenderSystem;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.ResetBattleNpcC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncBattleNPCDataC2SPacket;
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
public class BattleNpcEditScreen extends class_437 implements ISaveableScreen {

    private final BattleNPCEntity npcEntity;
    /**
     * Kept in a field so mouse clicks can be routed to it while it is expanded.
     */
    private BattleTypeDropdownWidget battleTypeDropdown;

    // Background
    private static final class_2960 BACKGROUND_TEXTURE =
            class_2960.method_60655("kantonpcs", "textures/gui/npc_screen.png");
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;

    private TexturedTextFieldWidget npcName;

    public BattleNpcEditScreen(BattleNPCEntity npcEntity) {
        super(class_2561.method_43470("BattleNPC Edit"));
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;

        int buttonWidth = 90;
        int buttonHeight = 20;
        int spacing = 6;

        int startX = centerX;
        // startY = centerY + 205, so startY - 156 puts the first button row at centerY + 49, and
        // each later row adds buttonHeight + spacing = 26.
        int startY = centerY + BASE_HEIGHT - buttonHeight;

        // --- Row 1 ---
        // Name field
        this.npcName = new TexturedTextFieldWidget(
                this.field_22793,
                startX + 10,
                startY - 196,
                100,
                14,
                class_2561.method_43470("Enter name...")
        );
        this.npcName.method_1852(npcEntity.getNpcName());
        this.method_37063(this.npcName);

        // Change Model
        this.method_37063(new TexturedButtonWidget(
                startX + 25,
                startY - 33,
                buttonWidth,
                buttonHeight,
                class_2561.method_43470("Change Model"),
                (b) -> class_310.method_1551().method_1507(new BattleNpcEditChangeModelScreen(this.npcEntity))
        ));

        // Buttons sit in two columns, startX + 148 and startX + 244 (148 + 90 + 6); row 0 holds
        // Dialogs on the left and Cobblemon on the right.
        this.method_37063(new TexturedButtonWidget(
                startX + buttonWidth +  + 58,
                startY - 156,
                buttonWidth,
                buttonHeight,
                class_2561.method_43470("Dialogs"),
                (b) -> class_310.method_1551().method_1507(new BattleNpcEditDialogsScreen(this.npcEntity))
        ));

        this.method_37063(new TexturedButtonWidget(
                startX + buttonWidth +  + 58 + (buttonWidth + spacing),
                startY - 156,
                buttonWidth,
                buttonHeight,
                class_2561.method_43470("Cobblemon"),
                (b) -> class_310.method_1551().method_1507(new BattleNpcEditPokemonsScreen(this.npcEntity))
        ));

        // Row 1 of the left column, at centerY + 75; the right slot of this row is taken by the
        // battle-type dropdown.
        this.method_37063(new TexturedButtonWidget(
                startX + buttonWidth + 58,
                startY - 156 + (buttonHeight + spacing),
                buttonWidth,
                buttonHeight,
                class_2561.method_43470("Settings"),
                (b) -> class_310.method_1551().method_1507(new BattleNpcEditSettingsScreen(this.npcEntity))
        ));

        this.method_37063(new TexturedButtonWidget(
                startX + buttonWidth + 58,
                startY - 156 + 2*(buttonHeight + spacing),
                buttonWidth,
                buttonHeight,
                class_2561.method_43470("Seek Player"),
                (b) -> class_310.method_1551().method_1507(new BattleNpcSeekPlayerScreen(this.npcEntity))
        ));

        // Item and Money are handed this instance as their parent, so going back restores it with
        // its current widgets, whereas the Pokémon screen opens a fresh editor on the way back.
        this.method_37063(new TexturedButtonWidget(
                startX + buttonWidth + 58 + (buttonWidth + spacing),
                startY - 156 + 2*(buttonHeight + spacing),
                buttonWidth,
                buttonHeight,
                class_2561.method_43470("Item"),
                (b) -> class_310.method_1551().method_1507(new BattleNpcEditItemScreen(this, npcEntity))
        ));
        // Row 3 of the right column, centerY + 127, directly below Item.
        this.method_37063(new TexturedButtonWidget(
                startX + buttonWidth + 58 + (buttonWidth + spacing),
                startY - 156 + 3*(buttonHeight + spacing),
                buttonWidth,
                buttonHeight,
                class_2561.method_43470("Money"),
                (b) -> class_310.method_1551().method_1507(new BattleNpcEditMoneyScreen(this, npcEntity))
        ));

        //reset
        this.method_37063(new TexturedButtonWidget(
                startX + buttonWidth + 58,                          // same column as “Settings”
                startY - 80,                                        // below “Seek Player”
                buttonWidth,
                buttonHeight,
                class_2561.method_43470("NPC Reset"),
                (b) -> {
                    // Only the reset packet goes out and this screen is not rebuilt, so its fields
                    // keep showing the values from before the reset.
                    ClientPlayNetworking.send(new ResetBattleNpcC2SPacket(this.npcEntity.method_5667()));
                    // The player may be missing, so the message is guarded; the true flag shows it
                    // as an overlay rather than in chat.
                    if (class_310.method_1551().field_1724 != null) {
                        class_310.method_1551().field_1724.method_7353(class_2561.method_43470("NPC Reset."), true);
                    }
                }
        ));

        // Save button -> sends new NBT to the server
        this.method_37063(new TexturedButtonWidget(
                startX + buttonWidth + 58 + (buttonWidth + spacing),
                startY - 35,
                buttonWidth,
                buttonHeight,
                class_2561.method_43470("Save"),
                (b) -> {
                    // Copies the typed name into the entity first, otherwise the NBT written next
                    // would carry the old name.
                    this.saveToEntity();

                    // Serialize current entity -> NBT
                    class_2487 npcData = new class_2487();
                    class_5455 registryManager = class_310.method_1551().field_1687.method_30349();
                    this.npcEntity.writeCustomDataToNbt(npcData, registryManager);

                    // Send to server
                    ClientPlayNetworking.send(new SyncBattleNPCDataC2SPacket(this.npcEntity.method_5667(), npcData));

                    // Reopen the screen so editor sees the updated state
                    class_310.method_1551().method_1507(new BattleNpcEditScreen(this.npcEntity));
                }
                ));

        // Sits in row 1 of the right column at centerY + 75 and calls setBattleType on the client
        // entity as soon as a value is picked, sending no packet of its own.
        this.battleTypeDropdown = new BattleTypeDropdownWidget(
                startX + buttonWidth + 58 + (buttonWidth + spacing),
                centerY + 75,
                90, 20,
                npcEntity.getBattleType(),
                npcEntity::setBattleType
        );

        this.method_37063(this.battleTypeDropdown);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // IMPORTANT: expanded dropdown must get the click FIRST,
        // otherwise the parent screen/buttons receive it and the popup closes.
        if (this.battleTypeDropdown != null) {
            // Anything the dropdown throws is swallowed and the click falls through to super, so a
            // failing dropdown cannot block the other buttons.
            try {
                // Only an expanded dropdown gets the click first; a collapsed one is reached
                // through the normal child handling in super.
                if (this.battleTypeDropdown.isExpanded()) {
                    if (this.battleTypeDropdown.method_25402(mouseX, mouseY, button)) {
                        return true;
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    // The preview is drawn after super, so it is painted over the background and the widgets.
    super.method_25394(context, mouseX, mouseY, delta);

    int backgroundY = (this.field_22790 - BASE_HEIGHT) / 2;
    int backgroundX = (this.field_22789 - BASE_WIDTH) / 2;

    int frameX = backgroundX + 10;
    // The frame spans backgroundY + 32 to + 162; with feet at backgroundY + 240 and a drawn height
    // of 200 px, the model runs up to backgroundY + 40, so only about its top 122 px fall inside
    // the clip.
    int frameY = backgroundY + 32;
    int frameWidth = 130;
    int frameHeight = 130;

    // Draw the mob inside the left frame
    drawEntity(
            context,
            backgroundX + 70,     // center X in the box
            backgroundY + 240,    // feet Y
            -200,                 // scale/size
            npcEntity,
            frameX, frameY, frameWidth, frameHeight // scissor to the inset frame
    );
}

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Blur/dim world
        super.method_25420(context, mouseX, mouseY, delta);

        // Center the background texture
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;

        context.method_25290(
                BACKGROUND_TEXTURE,
                centerX, centerY,
                0, 0,
                BASE_WIDTH, BASE_HEIGHT,
                BASE_WIDTH, BASE_HEIGHT
        );
    }

    /**
     * Draws a living entity into the GUI at a fixed on-screen height, clipped to a rectangle. The
     * matrix push and pop, scissor enable and disable, lighting setup and reset, and the
     * dispatcher toggle are each paired, so the caller's render state comes back as it was. Any
     * early return added between a pair would leave that state changed, and leave the entity
     * posed.
     */
    public static void drawEntity(
            class_332 context,
            int x, int y, int size,
            class_1309 entity,
            int frameX, int frameY, int frameWidth, int frameHeight
    ) {
        class_4587 matrices = context.method_51448();
        matrices.method_22903();

        // Scissor: only draw within the inset frame
        context.method_44379(frameX, frameY, frameX + frameWidth, frameY + frameHeight);

        // Position at the exact (x,y) you want the entity's center to be
        matrices.method_22904(x, y, 50);

        // Scale (negative size mirrors the model)
        float scale = size / entity.method_17682();
        // Dividing by the entity's height makes every entity |size| pixels tall: a 2.0-tall entity
        // gets scale -100 and a 1.0-tall one -200, both spanning 200 px. Screen y grows downward,
        // so the negative sign is also what keeps the model upright.
        matrices.method_22905(scale, scale, scale);

        // Rotate 180° around Y so the entity faces the camera
        Quaternionf pitch = new Quaternionf().rotateY((float) Math.toRadians(180));

        matrices.method_22907(pitch);

        // Backup entity facing
        float oldYaw   = entity.method_36454();
        float oldPitch = entity.method_36455();
        float oldHead  = entity.field_6241;
        float oldBody  = entity.field_6283;
        // Yaw and pitch are zeroed and field_6241/field_6283 set to -20 so every preview shows the
        // same fixed pose, whatever way the NPC faces in the world.
        entity.method_36456(0.0F);
        entity.method_36457(0.0F);
        entity.field_6241 = -20.0F;
        entity.field_6283 = -20.0F;

        class_308.method_24211();
        class_898 dispatcher = class_310.method_1551().method_1561();
        // Switched off for this draw only and switched back on after the flush below.
        dispatcher.method_3948(false);
        RenderSystem.runAsFancy(() -> {
            // Offset 0,0,0 because the matrix stack already holds the position; the model goes
            // into the context's buffer, which is flushed below.
            dispatcher.method_3954(
                    entity,
                    0.0, 0.0, 0.0,
                    0.0F, 1.0F,
                    matrices,
                    context.method_51450(),
                    15728880
            );
        });

        // Restore entity facing
        entity.method_36456(oldYaw);
        // Written back right after the draw so the entity in the world keeps its real orientation.
        entity.method_36457(oldPitch);
        entity.field_6241 = oldHead;
        entity.field_6283 = oldBody;

        // Flush & cleanup
        context.method_51452();
        dispatcher.method_3948(true);
        // The buffered model was flushed just above while the scissor was still on, which keeps it
        // clipped to the frame; disabling the scissor first would let it spill outside.
        context.method_44380();
        matrices.method_22909();
        class_308.method_24210();
    }

    /**
     * Returning false keeps the game from pausing while the editor is open.
     */
    @Override public boolean method_25421() { return false; }


    /**
     * Only the name lives in this screen's widgets; the battle type is already written by the
     * dropdown callback, so nothing else needs copying here.
     */
    @Override
    public void saveToEntity() {
        // NPC name
        this.npcEntity.setNpcName(this.npcName.method_1882());
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape saves and syncs like the Save button, but closes the editor instead of reopening
        // it.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Any exception while saving or sending is ignored, so Escape always closes the
            // screen.
            try {
                // Save changes to the entity
                this.saveToEntity();

                // Suppress the editor packet
                PacketHandler.SUPPRESS_NEXT_EDITOR_OPEN = true;

                // IMPORTANT: read from the client, no open-screen dependency
                if (this.field_22787 != null && this.field_22787.field_1687 != null) {
                    // Without a client world there is no registry manager to serialize with, so
                    // the sync is skipped while the local save above still stands.
                    class_2487 npcData = new class_2487();
                    class_5455 registryManager = this.field_22787.field_1687.method_30349();

                    this.npcEntity.writeCustomDataToNbt(npcData, registryManager);

                    ClientPlayNetworking.send(
                            new SyncBattleNPCDataC2SPacket(this.npcEntity.method_5667(), npcData)
                    );
                }
            } catch (Exception ignored) {
            }

            // Close the screen and do NOT call super -> prevents underlying screen from reopening
            if (this.field_22787 != null) this.field_22787.method_1507(null);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
