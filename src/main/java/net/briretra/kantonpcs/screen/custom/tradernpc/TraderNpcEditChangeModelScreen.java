/*
 * Lets the user edit a trader NPC's name, wide/slim model type and skin, previews the NPC, and
 * sends the result to the server. Setup first makes sure the skins folder and its defaults exist
 * and reloads the skin list, then builds the widgets. The skin grid is a separate list of buttons
 * that this class draws, scrolls and hit-tests itself inside a clipped three-row area. Saving
 * needs a skin the texture manager still knows. It copies the GUI state into the entity,
 * serialises it to NBT, sends SyncTraderNPCDataC2SPacket and goes back to TraderNpcEditScreen.
 */
package net.briretra.kantonpcs.screen.custom.tradernpc;

import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.briretra.kantonpcs.entity.custom.TraderNPCEntity;
import net.briretra.kantonpcs.entity.custom.util.NpcType;
import net.briretra.kantonpcs.network.packet.custom.SyncTraderNPCDataC2SPacket;
import net.briretra.kantonpcs.screen.custom.ServerSkinRefreshableScreen;
import net.briretra.kantonpcs.screen.ui.SkinButtonWidget;
import net.briretra.kantonpcs.screen.ui.TexturedButtonWidget;
import net.briretra.kantonpcs.screen.ui.TexturedCyclingButtonWidget;
import net.briretra.kantonpcs.screen.ui.TexturedTextFieldWidget;
import net.briretra.kantonpcs.util.BattleNPCTextureManager;
import net.briretra.kantonpcs.util.FirstRunBootstrap;
import net.briretra.kantonpcs.util.SkinFolderUtil;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1309;
import net.minecraft.class_156;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_898;

import org.joml.Quaternionf;

@Environment(EnvType.CLIENT)
public class TraderNpcEditChangeModelScreen extends class_437 implements ISaveableScreen, ServerSkinRefreshableScreen {
    /**
     * Edited in place: skin clicks and the type toggle write to it at once, so the back button
     * leaves those changes on the client entity without sending them.
     */
    private final TraderNPCEntity npcEntity;
    private TexturedCyclingButtonWidget<NpcType> npcTypeToggle;
    /**
     * Holds the path part of the chosen skin id, or null when nothing is chosen or the entity's
     * skin is no longer listed; onClickSave refuses to save without a match.
     */
    private String selectedSkinPath;
    private TexturedTextFieldWidget npcName;

    private static final class_2960 BACKGROUND_TEXTURE =
            class_2960.method_60655("kantonpcs", "textures/gui/npc_screen.png");

    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;
    private static final int BUTTON_WIDTH = 90;
    private static final int BUTTON_HEIGHT = 20;
    private static final int GRID_ICON_SIZE = 30;
    private static final int GRID_SPACING = 4;
    private static final int GRID_COLUMNS = 6;

    /**
     * These buttons are never registered as child widgets, so render and the mouse-click override
     * must draw and hit-test them, applying scrollOffset.
     */
    private final List<SkinButtonWidget> skinButtons = new ArrayList<>();
    /**
     * A pixel offset into the grid, kept clamped to 0..maxScroll.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private static final int SCROLL_SPEED = 10;

    public TraderNpcEditChangeModelScreen(TraderNPCEntity npcEntity) {
        super(class_2561.method_43470("BattleNPC Change Model"));
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // These calls must come before addSkinButtons, because it reads the list that refreshSkins
        // rebuilds.
        SkinFolderUtil.ensureSkinsDir();
        FirstRunBootstrap.ensureDefaults();

        BattleNPCTextureManager.refreshSkins();

        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        // startY is the panel bottom minus 20, and most widgets are placed up from it. For
        // example, the name field at startY - 196 lands at centerY + 9.
        int startY = centerY + BASE_HEIGHT - 20;


        // Campo de texto para o nome
        npcName = new TexturedTextFieldWidget(
                this.field_22793,
                centerX + 34, startY - 196,
                100, 14,
                class_2561.method_43470("Enter name...")
        );
        npcName.method_1852(npcEntity.getNpcName());
        this.method_37063(npcName);

        addNavigationButtons(centerX, startY);
        addSaveButton(centerX, startY);
        addOpenFolderButton(centerX, startY);
        addRefreshFolderButton(centerX, startY);

        addSkinButtons(centerX, startY);
        addCyclingWideSlimModel(centerX, startY);
    }

    private void addCyclingWideSlimModel(int centerX, int startY) {
        // Only WIDE and SLIM are offered. Any other stored type is shown as WIDE, and a save will
        // then write WIDE, because saveToEntity copies the toggle value.
        List<NpcType> npcTypes = List.of(NpcType.WIDE, NpcType.SLIM);

        NpcType currentType = npcEntity.getNpcType();
        if (!npcTypes.contains(currentType)) {
            currentType = NpcType.WIDE;
        }

        // The npcEntity::setNpcType callback writes each cycle straight to the entity, before any
        // save.
        this.npcTypeToggle = new TexturedCyclingButtonWidget<>(
                centerX + 25,
                startY - 33,
                90,
                20,
                npcTypes,
                currentType,
                type -> class_2561.method_43471("kantonpcs.npc_type." + type.name().toLowerCase()),
                npcEntity::setNpcType
        );

        this.method_37063(npcTypeToggle);
    }

    private void addNavigationButtons(int centerX, int startY) {
        // Goes back without sending anything. Changes already written to the local entity stay on
        // it.
        this.method_37063(new TexturedButtonWidget(
                centerX + 11, startY - 202, 20, 20,
                class_2561.method_43470("<"),
                b -> class_310.method_1551().method_1507(new TraderNpcEditScreen(npcEntity))
        ));
    }

    private void addSaveButton(int centerX, int startY) {
        // Placed at centerX + 244, which is Open Folder's x (148) plus its width (90) plus a 6 px
        // gap.
        this.method_37063(new TexturedButtonWidget(
                centerX + 148 + BUTTON_WIDTH + 6,
                startY - 35,
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                class_2561.method_43470("Save"),
                b -> onClickSave()
        ));
    }

    private void onClickSave() {
        BattleNPCTextureManager.SkinEntry entry = BattleNPCTextureManager.findByPath(selectedSkinPath);

        // Also stops the save when addSkinButtons cleared the selection because the entity's skin
        // was no longer listed. The chat notice is sent only if a player exists.
        if (entry == null) {
            if (field_22787.field_1724 != null) {
                field_22787.field_1724.method_7353(class_2561.method_43470("[KantoNpcs] Select a valid skin before saving."), false);
            }
            return;
        }

        // Atualiza os estados no entity
        saveToEntity();

        // Envia para o servidor
        class_2487 npcData = new class_2487();
        // The entity writes its own NBT using the client world's registry access, and the packet
        // sends it keyed by the entity's UUID.
        npcEntity.writeCustomDataToNbt(npcData, class_310.method_1551().field_1687.method_30349());
        ClientPlayNetworking.send(new SyncTraderNPCDataC2SPacket(npcEntity.method_5667(), npcData));

        class_310.method_1551().method_1507(new TraderNpcEditScreen(this.npcEntity));
    }

    private void addOpenFolderButton(int centerX, int startY) {
        this.method_37063(new TexturedButtonWidget(
                centerX + 148,
                startY - 35,
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                class_2561.method_43470("Open Folder"),
                b -> openSkinsDirectory()
        ));
    }

    private void addRefreshFolderButton(int centerX, int startY) {
        int btnW = BUTTON_WIDTH, btnH = BUTTON_HEIGHT;
        int margin = 5;
        // x = centerX + 340 - 90 - 5 = centerX + 245, which right-aligns the button 5 px inside a
        // 340-wide area.
        int x = centerX + 340 - btnW - margin;
        int y = startY - 202;

        this.method_37063(new TexturedButtonWidget(
                x, y, btnW, btnH,
                class_2561.method_43470("Refresh"),
                b -> {
                    SkinFolderUtil.ensureSkinsDir();
                    FirstRunBootstrap.ensureDefaults();
                    BattleNPCTextureManager.refreshSkins();
                    // The helpers work out positions again from the current screen size with the
                    // same formulas as setup, so the rebuilt grid lines up with the clip area.
                    addSkinButtons(centerXForRebuild(), startYForRebuild());
                }
        ));
    }

    private int centerXForRebuild() {
        return (this.field_22789 - BASE_WIDTH) / 2;
    }

    private int startYForRebuild() {
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        return centerY + BASE_HEIGHT - 20;
    }

    /**
     * Rebuilds only the grid from the manager's current list; the other widgets are left as they
     * are.
     */
    @Override
    public void kantonpcs$refreshServerSkinButtons() {
        addSkinButtons(centerXForRebuild(), startYForRebuild());
    }

    private void openSkinsDirectory() {
        class_310 client = class_310.method_1551();

        try {
            Path dir = FabricLoader.getInstance()
                    .getConfigDir()
                    .resolve("kantonpcs")
                    .resolve("skins");

            // Creating the directory again is harmless if it already exists, and it ensures there
            // is a folder to open.
            Files.createDirectories(dir);
            class_156.method_668().method_672(dir.toFile());

        } catch (IOException ioe) {
            // An IOException is reported with its message; any other Throwable is reported by its
            // class's simple name only. Both reach chat only when a player exists.
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43470(
                        "[KantoNpcs] Não foi possível criar/abrir a pasta de skins: " + ioe.getMessage()
                ), false);
            }
        } catch (Throwable t) {
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43470(
                        "[KantoNpcs] Erro ao abrir a pasta de skins: " + t.getClass().getSimpleName()
                ), false);
            }
        }
    }

    private void addSkinButtons(int centerX, int startY) {
        List<BattleNPCTextureManager.SkinEntry> skins = BattleNPCTextureManager.getAvailableSkins();

        // Each rebuild reads the selection again from the entity. A skin already clicked (and so
        // written to the entity) survives a refresh, but it is dropped if that skin has left the
        // list.
        this.selectedSkinPath = (npcEntity.getNpcSkin() != null) ? npcEntity.getNpcSkin().method_12832() : null;

        if (this.selectedSkinPath != null && BattleNPCTextureManager.findByPath(this.selectedSkinPath) == null) {
            this.selectedSkinPath = null;
        }

        int gridStartX = centerX + 140;
        int gridStartY = startY - 165;

        skinButtons.clear();
        for (int i = 0; i < skins.size(); i++) {
            var entry = skins.get(i);
            class_2960 skinId = entry.id;
            // Row-major layout with a 34 px step (30 + 4). For example, i = 7 gives column 1, row
            // 1, so it sits at gridStartX + 34, gridStartY + 34.
            int x = gridStartX + (i % GRID_COLUMNS) * (GRID_ICON_SIZE + GRID_SPACING);
            int y = gridStartY + (i / GRID_COLUMNS) * (GRID_ICON_SIZE + GRID_SPACING);

            SkinButtonWidget button = new SkinButtonWidget(
                    x, y, GRID_ICON_SIZE, GRID_ICON_SIZE,
                    skinId,
                    skinId.method_12832().equals(selectedSkinPath),
                    selected -> {
                        selectedSkinPath = selected.method_12832();
                        npcEntity.setNpcSkin(selected);
                        // Compares full ids, so exactly the clicked skin stays highlighted.
                        skinButtons.forEach(b -> b.setSelected(b.getSkinId().equals(selected)));
                    }
            );
            skinButtons.add(button);
        }

        // For example, 20 skins give ceil(20 / 6) = 4 rows, so maxScroll = (4 - 3) * 34 = 34 px;
        // three or fewer rows give 0. The existing offset is clamped again so a shorter list is
        // not left scrolled past its end.
        int totalRows = (int) Math.ceil((double) skins.size() / GRID_COLUMNS);
        int visibleRows = 3;
        maxScroll = Math.max(0, (totalRows - visibleRows) * (GRID_ICON_SIZE + GRID_SPACING));
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // The compound assignment narrows the double result to int. One wheel notch up (1.0)
        // lowers the offset by 10. The method returns true on every call, so wheel events anywhere
        // on the screen stop here.
        scrollOffset -= verticalAmount * SCROLL_SPEED;
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // This must match render's clip: x from centerX + 140, y from centerY + 40 (the grid's own
        // top, startY - 165), 6 * 34 = 204 wide and 3 * 34 - 4 = 98 tall.
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;

        // Same area as the clipped grid drawn in render
        int scissorX = centerX + 140;
        int scissorY = centerY + 40;
        int visibleRows = 3;
        int scissorWidth = GRID_COLUMNS * (GRID_ICON_SIZE + GRID_SPACING);
        int scissorHeight = visibleRows * (GRID_ICON_SIZE + GRID_SPACING) - GRID_SPACING;

        if (mouseX >= scissorX && mouseX <= scissorX + scissorWidth &&
                mouseY >= scissorY && mouseY <= scissorY + scissorHeight) {

            for (SkinButtonWidget skinButton : skinButtons) {
                // Buttons keep their unscrolled y, so the offset is taken off here to match where
                // they are drawn. Clicks outside the clip fall through to super, so hidden rows
                // can't be hit.
                int adjustedY = skinButton.method_46427() - scrollOffset;
                if (mouseX >= skinButton.method_46426() && mouseX <= skinButton.method_46426() + skinButton.method_25368() &&
                        mouseY >= adjustedY && mouseY <= adjustedY + skinButton.method_25364()) {
                    skinButton.method_25348(mouseX, mouseY);
                    return true;
                }
            }
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // super draws the background and registered widgets first, so the preview and grid appear
        // on top of them.
        super.method_25394(context, mouseX, mouseY, delta);

        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;

        // The size is negative, so the scale computed in drawEntity is negative too. The preview
        // is clipped to a 130-by-130 frame at centerX + 10, centerY + 32.
        drawEntity(context, centerX + 70, centerY + 240, -200, npcEntity, (centerX + 10), (centerY + 32), 130, 130);

        int scissorX = centerX + 140;
        int scissorY = centerY + 40;
        int visibleRows = 3;
        int scissorWidth = GRID_COLUMNS * (GRID_ICON_SIZE + GRID_SPACING);
        int scissorHeight = visibleRows * (GRID_ICON_SIZE + GRID_SPACING) - GRID_SPACING;
        context.method_44379(scissorX, scissorY, scissorX + scissorWidth, scissorY + scissorHeight);

        // Each button's y is shifted by the offset only for its own draw and then restored, so the
        // stored positions stay unscrolled for hit-testing.
        for (SkinButtonWidget button : skinButtons) {
            int originalY = button.method_46427();
            button.method_46419(originalY - scrollOffset);
            button.method_25394(context, mouseX, mouseY, delta);
            button.method_46419(originalY);
        }

        context.method_44380();
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);

        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;

        // Draws the 360-by-225 region of a texture of the same size, so the panel appears at 1:1
        // scale.
        context.method_25290(
                BACKGROUND_TEXTURE,
                centerX, centerY,
                0.0F, 0.0F,
                BASE_WIDTH, BASE_HEIGHT,
                BASE_WIDTH, BASE_HEIGHT
        );
    }

    /**
     * Pushes the matrix and a clip frame, then moves to (x, y, 50), scales so the entity's height
     * spans size units and turns it 180 degrees about Y. It sets fixed angles, renders through the
     * entity dispatcher, restores the angles, then pops the clip and matrix in reverse order.
     * Every push has a matching pop, and the angles must be restored or the entity stays turned in
     * the world.
     */
    public static void drawEntity(
            class_332 context,
            int x, int y, int size,
            class_1309 entity,
            int frameX, int frameY, int frameWidth, int frameHeight
    ) {
        class_4587 matrices = context.method_51448();
        matrices.method_22903();

        context.method_44379(frameX, frameY, frameX + frameWidth, frameY + frameHeight);

        matrices.method_22904(x, y, 50.0);
        // For example, an entity 1.8 tall with size 200 gives a scale of about 111.
        float scale = size / entity.method_17682();
        matrices.method_22905(scale, scale, scale);
        matrices.method_22907(new Quaternionf().rotateY((float) Math.toRadians(180.0)));

        // The render reads the entity's live angle fields, so they are saved here, overwritten for
        // a fixed pose and written back after the draw.
        float yaw = entity.method_36454();
        float pitch = entity.method_36455();
        float headYaw = entity.field_6241;
        float bodyYaw = entity.field_6283;

        entity.method_36456(0.0F);
        entity.method_36457(0.0F);
        entity.field_6241 = -20.0F;
        entity.field_6283 = -20.0F;

        class_308.method_24211();
        class_898 dispatcher = class_310.method_1551().method_1561();

        // A dispatcher flag is turned off only for this draw and turned back on right after it, so
        // normal world rendering is not left changed.
        dispatcher.method_3948(false);
        RenderSystem.runAsFancy(
                () -> dispatcher.method_3954(
                        entity,
                        0.0, 0.0, 0.0,
                        0.0F, 1.0F,
                        matrices,
                        context.method_51450(),
                        15728880
                )
        );
        dispatcher.method_3948(true);
        class_308.method_24210();

        entity.method_36456(yaw);
        entity.method_36457(pitch);
        entity.field_6241 = headYaw;
        entity.field_6283 = bodyYaw;

        context.method_51452();
        context.method_44380();
        matrices.method_22909();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void saveToEntity() {
        // seleção de skin
        var entry = BattleNPCTextureManager.findByPath(this.selectedSkinPath);
        // The skin is written only if it is still listed, and the type only if the toggle has been
        // built. The name is always copied from the text field.
        if (entry != null) {
            this.npcEntity.setNpcSkin(entry.id);
        }
        // nome
        this.npcEntity.setNpcName(this.npcName.method_1882());
        // tipo wide/slim (cycling)
        if (this.npcTypeToggle != null) {
            this.npcEntity.setNpcType(this.npcTypeToggle.getValue());
        }
    }
}
