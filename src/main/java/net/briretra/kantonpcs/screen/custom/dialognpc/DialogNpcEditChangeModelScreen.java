/*
 * Edits a dialog NPC's name, WIDE/SLIM model type and skin, and previews the NPC inside a framed
 * 3D view. On init the skins folder and defaults are ensured and the skin index is rebuilt. Then
 * widgets are laid out relative to a 360x225 panel centered on the screen. Skin buttons sit in a
 * six-column grid that is drawn, clipped and hit-tested by hand so it can scroll; the grid is
 * rebuilt on init, on Refresh and when the server asks for a refresh. Clicking a skin or cycling
 * the type writes to the entity at once. Save checks the skin, copies the fields to the entity,
 * sends the entity's NBT to the server and returns to the main edit screen.
 */
package net.briretra.kantonpcs.screen.custom.dialognpc;

import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.briretra.kantonpcs.entity.custom.DialogNPCEntity;
import net.briretra.kantonpcs.entity.custom.util.NpcType;
import net.briretra.kantonpcs.network.packet.custom.SyncDialogNPCDataC2SPacket;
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
public class DialogNpcEditChangeModelScreen extends class_437 implements ISaveableScreen, ServerSkinRefreshableScreen {

    private final DialogNPCEntity npcEntity;
    private TexturedCyclingButtonWidget<NpcType> npcTypeToggle;
    /**
     * The skin's id path, or null when the entity's skin is missing from the current index, which
     * blocks saving until one is picked.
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
     * Kept out of the screen's children; render and mouseClicked handle these buttons themselves
     * so the scroll offset applies.
     */
    private final List<SkinButtonWidget> skinButtons = new ArrayList<>();

    /**
     * Pixels scrolled down in the skin grid, kept between 0 and maxScroll.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private static final int SCROLL_SPEED = 10; // px per notch

    public DialogNpcEditChangeModelScreen(DialogNPCEntity npcEntity) {
        super(class_2561.method_43470("DialogNPC Change Model"));
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Make sure folder + defaults exist, then rebuild the runtime index
        SkinFolderUtil.ensureSkinsDir();
        FirstRunBootstrap.ensureDefaults();
        BattleNPCTextureManager.refreshSkins();

        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        // startY is centerY + 205; all the offsets below count back from it, so the name field
        // lands at centerY + 9.
        int startY = centerY + BASE_HEIGHT - BUTTON_HEIGHT;

        // NPC name input (top)
        npcName = new TexturedTextFieldWidget(
                this.field_22793,
                centerX + 34,
                startY - 196,
                100,
                14,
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
        List<NpcType> npcTypes = List.of(NpcType.WIDE, NpcType.SLIM);
        NpcType currentType = npcEntity.getNpcType();
        // Any other type is shown as WIDE, but the entity keeps its type until the toggle is
        // cycled or Save runs.
        if (!npcTypes.contains(currentType)) {
            currentType = NpcType.WIDE;
        }

        npcTypeToggle = new TexturedCyclingButtonWidget<>(
                centerX + 25,
                startY - 33,
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                npcTypes,
                currentType,
                type -> class_2561.method_43471("kantonpcs.npc_type." + type.name().toLowerCase()),
                npcEntity::setNpcType
        );
        this.method_37063(npcTypeToggle);
    }

    private void addNavigationButtons(int centerX, int startY) {
        // Back
        this.method_37063(new TexturedButtonWidget(
                centerX + 11, startY - 202, 20, 20, class_2561.method_43470("<"),
                b -> class_310.method_1551().method_1507(new DialogNpcEditScreen(npcEntity))));
    }

    private void addSaveButton(int centerX, int startY) {
        this.method_37063(new TexturedButtonWidget(
                centerX + 148 + BUTTON_WIDTH + 6, startY - 35, BUTTON_WIDTH, BUTTON_HEIGHT,
                class_2561.method_43470("Save"),
                b -> onClickSave()));
    }

    private void onClickSave() {
        // Block saving if there is no valid skin selected
        var entry = BattleNPCTextureManager.findByPath(selectedSkinPath);
        if (entry == null) {
            if (this.field_22787.field_1724 != null) {
                this.field_22787.field_1724.method_7353(
                        class_2561.method_43470("[KantoNpcs] Select a valid skin before saving."),
                        false
                );
            }
            return;
        }

        // One click: save, send to server, back to DialogNpcEditScreen
        saveToEntity();

        class_2487 npcData = new class_2487();
        // Serializes the entity after saveToEntity with the client world's registries, so a world
        // must be loaded.
        npcEntity.writeCustomDataToNbt(npcData, class_310.method_1551().field_1687.method_30349());

        ClientPlayNetworking.send(new SyncDialogNPCDataC2SPacket(
                npcEntity.method_5667(),
                npcData
        ));

        class_310.method_1551().method_1507(new DialogNpcEditScreen(npcEntity));
    }

    private void addOpenFolderButton(int centerX, int startY) {
        this.method_37063(new TexturedButtonWidget(
                centerX + 148, startY - 35, BUTTON_WIDTH, BUTTON_HEIGHT,
                class_2561.method_43470("Open Folder"),
                b -> openSkinsDirectory()));
    }

    private void addRefreshFolderButton(int centerX, int startY) {
        this.method_37063(new TexturedButtonWidget(
                centerX + BASE_WIDTH - 20 - BUTTON_WIDTH - 5, startY - 202, BUTTON_WIDTH, BUTTON_HEIGHT,
                class_2561.method_43470("Refresh"),
                b -> {
                    // Rescan skins, then rebuild the buttons
                    net.briretra.kantonpcs.util.SkinFolderUtil.ensureSkinsDir();
                    net.briretra.kantonpcs.util.FirstRunBootstrap.ensureDefaults();
                    net.briretra.kantonpcs.util.BattleNPCTextureManager.refreshSkins();
                    // Recomputes the geometry from the current screen size rather than using the
                    // values captured when the button was made.
                    addSkinButtons(centerXForRebuild(), startYForRebuild());
                }));
    }

    private int centerXForRebuild() {
        return (this.field_22789 - BASE_WIDTH) / 2;
    }

    /**
     * Same startY as init uses: centerY + BASE_HEIGHT - BUTTON_HEIGHT.
     */
    private int startYForRebuild() {
        return (this.field_22790 - BASE_HEIGHT) / 2 + BASE_HEIGHT - BUTTON_HEIGHT;
    }

    @Override
    public void kantonpcs$refreshServerSkinButtons() {
        // Rebuild the skin button grid using the same geometry as init()
        addSkinButtons(centerXForRebuild(), startYForRebuild());
    }

    private void openSkinsDirectory() {
        class_310 mc = class_310.method_1551();
        try {
            // The same config/kantonpcs/skins path is created if absent, then opened in the system
            // file browser.
            Path dir = FabricLoader.getInstance().getConfigDir().resolve("kantonpcs").resolve("skins");
            Files.createDirectories(dir);
            class_156.method_668().method_672(dir.toFile());
        } catch (IOException ioe) {
            if (mc.field_1724 != null) {
                mc.field_1724.method_7353(class_2561.method_43470("[KantoNpcs] Unable to create/open the skins folder: " + ioe.getMessage()), false);
            }
        } catch (Throwable t) {
            if (mc.field_1724 != null) {
                mc.field_1724.method_7353(class_2561.method_43470("[KantoNpcs] Error opening the skins folder: " + t.getClass().getSimpleName()), false);
            }
        }
    }

    /**
     * Rebuilds the grid from the current index; selection is read back from the entity, so a skin
     * clicked earlier stays selected after a refresh.
     */
    private void addSkinButtons(int centerX, int startY) {
        List<BattleNPCTextureManager.SkinEntry> skins = BattleNPCTextureManager.getAvailableSkins();
        selectedSkinPath = npcEntity.getNpcSkin() != null ? npcEntity.getNpcSkin().method_12832() : null;

        // Validate saved skin against current index
        if (selectedSkinPath != null && BattleNPCTextureManager.findByPath(selectedSkinPath) == null) {
            selectedSkinPath = null; // invalid: force selection
        }

        int gridStartX = centerX + 140;
        // The grid starts at centerY + 40, the same top edge as the clipping area used in render
        // and mouseClicked.
        int gridStartY = startY - 165;

        skinButtons.clear();

        for (int i = 0; i < skins.size(); i++) {
            var entry = skins.get(i);
            class_2960 skinId = entry.id;
            // Each cell is 34 pixels; for example skin 7 goes to column 1, row 1, 34 pixels right
            // and down from the grid start.
            int x = gridStartX + (i % GRID_COLUMNS) * (GRID_ICON_SIZE + GRID_SPACING);
            int y = gridStartY + (i / GRID_COLUMNS) * (GRID_ICON_SIZE + GRID_SPACING);
            SkinButtonWidget button = new SkinButtonWidget(x, y, GRID_ICON_SIZE, GRID_ICON_SIZE, skinId,
                    skinId.method_12832().equals(selectedSkinPath), (selected) -> {
                selectedSkinPath = selected.method_12832();
                npcEntity.setNpcSkin(selected);
                skinButtons.forEach(b -> b.setSelected(b.getSkinId().equals(selected)));
            });
            skinButtons.add(button);
        }

        // Three rows fit in view; for example 20 skins make 4 rows, so maxScroll is 34, and 18 or
        // fewer make it 0.
        int totalRows = (int) Math.ceil((double) skins.size() / GRID_COLUMNS);
        int visibleRows = 3;
        maxScroll = Math.max(0, (totalRows - visibleRows) * (GRID_ICON_SIZE + GRID_SPACING));
        // Clamps an existing offset so a shorter list after a refresh cannot leave the grid
        // scrolled past its end.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling down gives a negative amount, which raises the offset by 10 pixels a notch
        // before it is clamped.
        scrollOffset -= verticalAmount * SCROLL_SPEED;
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;

        int scissorX = centerX + 140;
        int scissorY = centerY + 40;
        int visibleRows = 3;
        int scissorWidth = GRID_COLUMNS * (GRID_ICON_SIZE + GRID_SPACING);
        // A 204x98 area: six 34-pixel columns, and three rows less the trailing gap.
        int scissorHeight = visibleRows * (GRID_ICON_SIZE + GRID_SPACING) - GRID_SPACING;

        // Only clicks inside the visible grid area reach the skin buttons, so hidden rows cannot
        // be clicked; the mouse button is not checked.
        if (mouseX >= scissorX && mouseX <= scissorX + scissorWidth &&
                mouseY >= scissorY && mouseY <= scissorY + scissorHeight) {

            for (SkinButtonWidget skinButton : skinButtons) {
                // Hit-tests against the button's scrolled position, the same shift render applies.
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
        super.method_25394(context, mouseX, mouseY, delta);

        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;

        // The preview is clipped to a 130x130 frame on the left of the panel.
        drawEntity(context, centerX + 70, centerY + 240, -200, npcEntity, centerX + 10, centerY + 32, 130, 130);

        int scissorX = centerX + 140;
        int scissorY = centerY + 40;
        int visibleRows = 3;
        int scissorWidth = GRID_COLUMNS * (GRID_ICON_SIZE + GRID_SPACING);
        int scissorHeight = visibleRows * (GRID_ICON_SIZE + GRID_SPACING) - GRID_SPACING;

        context.method_44379(scissorX, scissorY, scissorX + scissorWidth, scissorY + scissorHeight);

        for (SkinButtonWidget button : skinButtons) {
            int originalY = button.method_46427();
            // Moves each button up by the scroll offset just for this draw, then restores it so
            // its stored Y stays unscrolled.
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
        context.method_25290(BACKGROUND_TEXTURE, centerX, centerY, 0, 0, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    /**
     * Scales the model so its height spans size units; a player-sized entity of height 1.8 with
     * size -200 gets a scale of about -111. The entity's yaw, pitch, head and body angles are
     * saved, forced to a fixed pose for the draw and restored afterwards, so the live entity is
     * left as it was.
     */
    public static void drawEntity(class_332 context, int x, int y, int size, class_1309 entity, int frameX, int frameY, int frameWidth, int frameHeight) {
        class_4587 matrices = context.method_51448();
        matrices.method_22903();

        context.method_44379(frameX, frameY, frameX + frameWidth, frameY + frameHeight);

        matrices.method_22904(x, y, 50.0);
        float scale = size / entity.method_17682();
        matrices.method_22905(scale, scale, scale);
        matrices.method_22907(new Quaternionf().rotateY((float) Math.toRadians(180)));

        float yaw = entity.method_36454();
        float pitch = entity.method_36455();
        float headYaw = entity.field_6241;
        float bodyYaw = entity.field_6283;

        entity.method_36456(0);
        entity.method_36457(0);
        entity.field_6241 = -20;
        entity.field_6283 = -20;

        class_308.method_24211();
        class_898 dispatcher = class_310.method_1551().method_1561();
        // Shadows are turned off only for this draw and turned back on before returning.
        dispatcher.method_3948(false);

        RenderSystem.runAsFancy(() -> dispatcher.method_3954(entity, 0.0, 0.0, 0.0,
                0.0f, 1.0f, matrices, context.method_51450(), 15728880));

        dispatcher.method_3948(true);
        class_308.method_24210();

        entity.method_36456(yaw);
        entity.method_36457(pitch);
        entity.field_6241 = headYaw;
        entity.field_6283 = bodyYaw;

        // Flushes the buffered entity draw while the frame clip is still active, then removes the
        // clip.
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
        var entry = net.briretra.kantonpcs.util.BattleNPCTextureManager.findByPath(selectedSkinPath);
        if (entry != null) {
            npcEntity.setNpcSkin(entry.id);
        }
        npcEntity.setNpcName(npcName.method_1882());
        if (npcTypeToggle != null) {
            npcEntity.setNpcType(npcTypeToggle.getValue());
        }
    }
}
