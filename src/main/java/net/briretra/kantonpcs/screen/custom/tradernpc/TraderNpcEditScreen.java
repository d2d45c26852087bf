/*
 * Provides the client's main edit screen for a trader NPC. It draws a centred 360×225 panel, a
 * live preview of the NPC clipped to a frame, a name field, and buttons that open the model,
 * dialog, trade, settings and item sub-screens. The name is the only value edited here:
 * saveToEntity copies it onto the entity. Both the Save button and Escape then serialize the
 * entity's custom data with the world's registries and send it, with the entity UUID, in a sync
 * packet. Save opens a fresh copy of this screen so its widgets are rebuilt from the entity, while
 * Escape closes the screen.
 */
package net.briretra.kantonpcs.screen.custom.tradernpc;

import com.mojang.blaze3d.systems.RenderSystem;

import net.briretra.kantonpcs.entity.custom.TraderNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.ResetTraderNpcC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncTraderNPCDataC2SPacket;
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
public class TraderNpcEditScreen extends class_437 implements ISaveableScreen {
    /**
     * Live client entity edited in place; every sub-screen opened from here gets this same
     * instance, and the preview draws it on each frame.
     */
    private final TraderNPCEntity npcEntity;

    private static final class_2960 BACKGROUND_TEXTURE =
            class_2960.method_60655("kantonpcs", "textures/gui/npc_screen.png");
    /**
     * Size of the background texture and of the panel; every widget position is an offset from the
     * panel's top-left corner, so the panel stays centred on any window size.
     */
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;

    private TexturedTextFieldWidget npcName;

    public TraderNpcEditScreen(TraderNPCEntity npcEntity) {
        super(class_2561.method_43470("BattleNPC Edit"));
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Centres the panel: with a window width of 854 this gives (854 - 360) / 2 = 247, and
        // integer division drops the half pixel when the difference is odd.
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        int buttonWidth = 90;
        int buttonHeight = 20;
        int spacing = 6;
        int startX = centerX;
        // startY is the panel bottom minus one button height, centerY + 205; widgets are placed by
        // subtracting from it, so the name field at startY - 196 sits 9 pixels below the panel
        // top.
        int startY = centerY + BASE_HEIGHT - buttonHeight;

        this.npcName = new TexturedTextFieldWidget(
                this.field_22793, startX + 10, startY - 196, 100, 14,
                class_2561.method_43470("Enter name...")
        );
        // Filled from the entity's current name so that saving without typing keeps the name as it
        // was.
        this.npcName.method_1852(this.npcEntity.getNpcName());
        this.method_37063(this.npcName);

        this.method_37063(new TexturedButtonWidget(
                startX + 25, startY - 33, buttonWidth, buttonHeight,
                class_2561.method_43470("Change Model"),
                b -> class_310.method_1551().method_1507(new TraderNpcEditChangeModelScreen(this.npcEntity))
        ));

        this.method_37063(new TexturedButtonWidget(
                startX + 148, startY - 156, buttonWidth, buttonHeight,
                class_2561.method_43470("Dialogs"),
                b -> class_310.method_1551().method_1507(new TraderNpcEditDialogsScreen(this.npcEntity))
        ));

        // The second column is one button width plus spacing to the right, 148 + 96 = 244 from the
        // panel edge; the second row below uses the same step downwards.
        this.method_37063(new TexturedButtonWidget(
                startX + 148 + (buttonWidth + spacing), startY - 156, buttonWidth, buttonHeight,
                class_2561.method_43470("Trade"),
                b -> class_310.method_1551().method_1507(new TraderNpcEditTradeScreen(this.npcEntity))
        ));

        this.method_37063(new TexturedButtonWidget(
                startX + 148, startY - 156 + (buttonHeight + spacing), buttonWidth, buttonHeight,
                class_2561.method_43470("Settings"),
                b -> class_310.method_1551().method_1507(new TraderNpcEditSettingsScreen(this.npcEntity))
        ));

        // Only the item screen is given this screen as well as the entity.
        this.method_37063(new TexturedButtonWidget(
                startX + 148 + (buttonWidth + spacing), startY - 156 + (buttonHeight + spacing),
                buttonWidth, buttonHeight,
                class_2561.method_43470("Item"),
                b -> class_310.method_1551().method_1507(new TraderNpcEditItemScreen(this, this.npcEntity))
        ));

        this.method_37063(new TexturedButtonWidget(
                startX + 148, startY - 80, buttonWidth, buttonHeight,
                class_2561.method_43470("NPC Reset"),
                b -> {
                    // Only the UUID is sent and the local entity is not changed here; the
                    // confirmation message is skipped when there is no client player.
                    ClientPlayNetworking.send(new ResetTraderNpcC2SPacket(this.npcEntity.method_5667()));
                    if (class_310.method_1551().field_1724 != null)
                        class_310.method_1551().field_1724.method_7353(class_2561.method_43470("NPC Reset."), true);
                }
        ));

        this.method_37063(new TexturedButtonWidget(
                startX + 148 + (buttonWidth + spacing), startY - 35, buttonWidth, buttonHeight,
                class_2561.method_43470("Save"),
                b -> {
                    // The text field is copied onto the entity first so that the serialized data
                    // below includes the typed name.
                    saveToEntity();
                    class_2487 npcData = new class_2487();
                    class_5455 registryManager = class_310.method_1551().field_1687.method_30349();
                    this.npcEntity.writeCustomDataToNbt(npcData, registryManager);
                    ClientPlayNetworking.send(new SyncTraderNPCDataC2SPacket(
                            this.npcEntity.method_5667(), npcData
                    ));
                    // Replacing the screen with a new instance runs the init again, so the name
                    // field is refilled from the entity.
                    class_310.method_1551().method_1507(new TraderNpcEditScreen(this.npcEntity));
                }
        ));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        // Recomputes the same centred origin as the init so the preview follows window resizes;
        // the model is anchored 70 right of and 240 below the panel corner, while the 130×130
        // frame at offset (10, 32) clips what is shown.
        int backgroundY = (this.field_22790 - BASE_HEIGHT) / 2;
        int backgroundX = (this.field_22789 - BASE_WIDTH) / 2;
        int frameX = backgroundX + 10;
        int frameY = backgroundY + 32;
        int frameWidth = 130;
        int frameHeight = 130;
        drawEntity(context, backgroundX + 70, backgroundY + 240, -200,
                this.npcEntity, frameX, frameY, frameWidth, frameHeight);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        context.method_25290(BACKGROUND_TEXTURE, centerX, centerY, 0, 0, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    /**
     * Draws the entity inside a clipping rectangle using the GUI's matrix stack. The push at the
     * start and the pop at the end must stay paired, and the clip and the dispatcher setting are
     * undone within the same call; otherwise later GUI drawing would inherit them.
     */
    public static void drawEntity(class_332 context, int x, int y, int size,
                                  class_1309 entity, int frameX, int frameY,
                                  int frameWidth, int frameHeight) {
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        context.method_44379(frameX, frameY, frameX + frameWidth, frameY + frameHeight);

        matrices.method_22904(x, y, 50.0);
        // Maps the entity's height to size pixels: with size -200 and a height of 2.0 the scale is
        // -100. The negative sign flips every axis, which, together with the 180° turn about Y
        // below, sets how the model faces in the GUI's downward y axis.
        float scale = size / entity.method_17682();
        matrices.method_22905(scale, scale, scale);

        Quaternionf rotation = new Quaternionf()
                .rotateY((float) Math.toRadians(180));
        matrices.method_22907(rotation);

        // Pose the entity for the preview, then restore its real rotation afterwards
        float originalYaw = entity.method_36454();
        float originalPitch = entity.method_36455();
        float originalHeadYaw = entity.field_6241;
        float originalBodyYaw = entity.field_6283;

        // Zero yaw and pitch plus a head and body yaw of -20 give the same pose in every preview,
        // wherever the NPC is actually looking.
        entity.method_36456(0.0F);
        entity.method_36457(0.0F);
        entity.field_6241 = -20.0F;
        entity.field_6283 = -20.0F;

        class_308.method_24211();
        class_898 dispatcher = class_310.method_1551().method_1561();
        dispatcher.method_3948(false);

        // The entity is drawn at the origin of the already translated, scaled and rotated matrix,
        // so its place on screen comes only from the matrix.
        RenderSystem.runAsFancy(() ->
                dispatcher.method_3954(
                        entity, 0.0D, 0.0D, 0.0D,
                        0.0F, 1.0F, matrices,
                        context.method_51450(), 15728880
                )
        );

        entity.method_36456(originalYaw);
        entity.method_36457(originalPitch);
        entity.field_6241 = originalHeadYaw;
        entity.field_6283 = originalBodyYaw;

        // The buffered drawing is flushed before the clip is removed, so the preview stays inside
        // the frame.
        context.method_51452();
        dispatcher.method_3948(true);
        context.method_44380();

        matrices.method_22909();
        class_308.method_24210();
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void saveToEntity() {
        this.npcEntity.setNpcName(this.npcName.method_1882());
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape: save, sync to the server and close
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            try {
                this.saveToEntity();
                // The flag is raised before the world check, so it is set even when no packet goes
                // out.
                PacketHandler.SUPPRESS_NEXT_EDITOR_OPEN = true;
                // Without a client or a world there are no registries to serialize with, so the
                // sync is skipped; the name still stays on the local entity.
                if (this.field_22787 != null && this.field_22787.field_1687 != null) {
                    class_2487 npcData = new class_2487();
                    class_5455 registryManager = this.field_22787.field_1687.method_30349();
                    this.npcEntity.writeCustomDataToNbt(npcData, registryManager);
                    ClientPlayNetworking.send(new SyncTraderNPCDataC2SPacket(this.npcEntity.method_5667(), npcData));
                }
            } catch (Exception ignored) {}
            // Any exception from saving or sending is swallowed above, so Escape still closes the
            // screen and consumes the key.
            if (this.field_22787 != null) this.field_22787.method_1507(null);
            return true;
        }
        // Keys other than Escape keep the base handling, including typing into the name field.
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
