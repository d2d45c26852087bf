/*
 * Lets a player pick a skin, name and wide or slim model for a move tutor NPC, then sends the
 * result to the server. Init refreshes the skin list and builds the widgets, and addSkinButtons
 * fills a six-column grid of skin buttons that are not registered as children. Because of that,
 * this screen draws them under a clip rectangle, shifted by scrollOffset, and hit-tests them
 * itself. Skin and type changes are written to the entity as soon as they are picked. Save checks
 * the selected skin, copies the form into the entity, serializes it to NBT and sends it with the
 * entity UUID before returning to the edit screen.
 */
package net.briretra.kantonpcs.screen.custom.movetutornpc;

import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.briretra.kantonpcs.entity.custom.MoveTutorNPCEntity;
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

import org.joml.Quaternionf;

@Environment(EnvType.CLIENT)
public class MoveTutorNpcEditChangeModelScreen extends class_437 implements ISaveableScreen, ServerSkinRefreshableScreen {
    private final MoveTutorNPCEntity npcEntity;
    private TexturedCyclingButtonWidget<NpcType> npcTypeToggle;
    /**
     * Path part of the chosen skin identifier, matched against the texture manager's entries; null
     * when the entity has no skin or its skin is not in the current list.
     */
    private String selectedSkinPath;
    private TexturedTextFieldWidget npcName;
    private static final class_2960 BACKGROUND_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/npc_screen.png");
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;
    private static final int BUTTON_WIDTH = 90;
    private static final int BUTTON_HEIGHT = 20;
    private static final int GRID_ICON_SIZE = 30;
    private static final int GRID_SPACING = 4;
    private static final int GRID_COLUMNS = 6;

    /**
     * Rebuilt on every grid refresh; kept outside the screen's child list so clicks and drawing go
     * through the scroll-aware code below.
     */
    private final java.util.List<SkinButtonWidget> skinButtons = new java.util.ArrayList<>();
    /**
     * Pixels the grid is shifted up, kept between 0 and maxScroll.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private static final int SCROLL_SPEED = 10;

    public MoveTutorNpcEditChangeModelScreen(MoveTutorNPCEntity npcEntity) {
        super(class_2561.method_43470("BattleNPC Change Model"));
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // The skins folder, default skins and texture list are prepared before addSkinButtons
        // reads the list, so the first grid already shows every skin found.
        SkinFolderUtil.ensureSkinsDir();
        FirstRunBootstrap.ensureDefaults();
        BattleNPCTextureManager.refreshSkins();
        // For a 480 by 300 window this gives centerX 60 and centerY 37.5 truncated to 37, so the
        // 360 by 225 panel is centered; startY is then centerY plus 205.
        int centerX = (field_22789 - BASE_WIDTH) / 2;
        int centerY = (field_22790 - BASE_HEIGHT) / 2;
        int startY = centerY + BASE_HEIGHT - BUTTON_HEIGHT;

        // Name field (read back in saveToEntity)
        this.npcName = new TexturedTextFieldWidget(
                field_22793, centerX + 34, startY - 196, 100, 14,
                class_2561.method_43470("Enter name..."));
        // Preloaded from the entity so an unchanged field saves the current name back.
        this.npcName.method_1852(npcEntity.getNpcName());
        method_37063(npcName);

        addNavigationButtons(centerX, startY);
        addSaveButton(centerX, startY);
        addOpenFolderButton(centerX, startY);
        addRefreshFolderButton(centerX, startY);
        addSkinButtons(centerX, startY);
        addCyclingWideSlimModel(centerX, startY);
    }

    private void addCyclingWideSlimModel(int centerX, int startY) {
        java.util.List<NpcType> npcTypes = java.util.List.of(NpcType.WIDE, NpcType.SLIM);
        NpcType currentType = npcEntity.getNpcType();
        // Only WIDE and SLIM are offered; any other stored type is shown as WIDE, though the
        // entity keeps its type until the button is cycled or saved.
        if (!npcTypes.contains(currentType)) currentType = NpcType.WIDE;

        npcTypeToggle = new TexturedCyclingButtonWidget<>(
                centerX + 25,
                startY - 33,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                npcTypes,
                currentType,
                type -> class_2561.method_43471("kantonpcs.npc_type." + type.name().toLowerCase()),
                npcEntity::setNpcType
        );
        method_37063(npcTypeToggle);
    }

    private void addNavigationButtons(int centerX, int startY) {
        method_37063(new TexturedButtonWidget(
                centerX + 11,
                startY - 202,
                BUTTON_HEIGHT, BUTTON_HEIGHT,
                class_2561.method_43470("<"),
                b -> class_310.method_1551().method_1507(new MoveTutorNpcEditScreen(npcEntity))));
    }

    private void addSaveButton(int centerX, int startY) {
        method_37063(new TexturedButtonWidget(
                centerX + 148 + BUTTON_WIDTH + 6,
                startY - 35,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                class_2561.method_43470("Save"),
                b -> onClickSave()));
    }

    private void onClickSave() {
        // Refuses to save while no listed skin is selected, telling the player in chat when a
        // player is present.
        BattleNPCTextureManager.SkinEntry entry = BattleNPCTextureManager.findByPath(selectedSkinPath);
        if (entry == null) {
            if (field_22787.field_1724 != null) {
                field_22787.field_1724.method_7353(
                        class_2561.method_43470("[KantoNpcs] Select a valid skin before saving."), false);
            }
            return;
        }
        // The form is copied into the entity first so the NBT written next holds the typed name
        // and chosen type.
        saveToEntity();
        class_2487 npcData = new class_2487();
        // The client world's registry access is passed for the serialization; the result goes to
        // the server keyed by the entity UUID.
        npcEntity.writeCustomDataToNbt(npcData, class_310.method_1551().field_1687.method_30349());
        ClientPlayNetworking.send(new SyncDialogNPCDataC2SPacket(npcEntity.method_5667(), npcData));
        class_310.method_1551().method_1507(new MoveTutorNpcEditScreen(npcEntity));
    }

    private void addOpenFolderButton(int centerX, int startY) {
        method_37063(new TexturedButtonWidget(
                centerX + 148,
                startY - 35,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                class_2561.method_43470("Open Folder"),
                b -> openSkinsDirectory()));
    }

    private void addRefreshFolderButton(int centerX, int startY) {
        // Sits at centerX plus 245, against the panel's right side, on the same row as the back
        // button.
        method_37063(new TexturedButtonWidget(
                centerX + 340 - BUTTON_WIDTH - 5,
                startY - 202,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                class_2561.method_43470("Refresh"),
                b -> {
                    SkinFolderUtil.ensureSkinsDir();
                    FirstRunBootstrap.ensureDefaults();
                    BattleNPCTextureManager.refreshSkins();
                    // Rebuilds only the skin grid; the selection is reloaded from the entity,
                    // which already holds any skin clicked here.
                    addSkinButtons(centerXForRebuild(), startYForRebuild());
                }));
    }

    /**
     * Recomputes the panel origin from the current screen size, using the same formula as init.
     */
    private int centerXForRebuild() {
        return (field_22789 - BASE_WIDTH) / 2;
    }

    private int startYForRebuild() {
        return (field_22790 - BASE_HEIGHT) / 2 + BASE_HEIGHT - BUTTON_HEIGHT;
    }

    @Override
    public void kantonpcs$refreshServerSkinButtons() {
        addSkinButtons(centerXForRebuild(), startYForRebuild());
    }

    private void openSkinsDirectory() {
        class_310 client = class_310.method_1551();
        try {
            // Resolves the same skins folder under the loader's config directory and creates it if
            // absent, so the operating system open call has a folder to show.
            Path dir = FabricLoader.getInstance().getConfigDir().resolve("kantonpcs").resolve("skins");
            Files.createDirectories(dir);
            class_156.method_668().method_672(dir.toFile());
        } catch (IOException ioe) {
            if (client.field_1724 != null)
                client.field_1724.method_7353(
                        class_2561.method_43470("[KantoNpcs] Unable to create/open the skins folder: " + ioe.getMessage()),
                        false);
        } catch (Throwable t) {
            if (client.field_1724 != null)
                client.field_1724.method_7353(
                        class_2561.method_43470("[KantoNpcs] Error opening the skins folder: " + t.getClass().getSimpleName()),
                        false);
        }
    }

    private void addSkinButtons(int centerX, int startY) {
        java.util.List<BattleNPCTextureManager.SkinEntry> skins = BattleNPCTextureManager.getAvailableSkins();
        // Selection is taken from the entity each rebuild and cleared when its path no longer
        // matches a listed skin, so no button is marked for a missing file.
        selectedSkinPath = npcEntity.getNpcSkin() != null ? npcEntity.getNpcSkin().method_12832() : null;
        if (selectedSkinPath != null && BattleNPCTextureManager.findByPath(selectedSkinPath) == null)
            selectedSkinPath = null;

        int gridStartX = centerX + 140;
        // This lands at centerY plus 40, the top of the clip rectangle used when drawing and
        // clicking.
        int gridStartY = startY - 165;

        skinButtons.clear();
        for (int i = 0; i < skins.size(); i++) {
            BattleNPCTextureManager.SkinEntry entry = skins.get(i);
            class_2960 skinId = entry.id;
            // Each cell is 34 pixels; skin index 7 lies in column 1 and row 1, at 34 pixels right
            // and 34 pixels below the grid start.
            int x = gridStartX + (i % GRID_COLUMNS) * (GRID_ICON_SIZE + GRID_SPACING);
            int y = gridStartY + (i / GRID_COLUMNS) * (GRID_ICON_SIZE + GRID_SPACING);

            SkinButtonWidget button = new SkinButtonWidget(
                    x, y,
                    GRID_ICON_SIZE, GRID_ICON_SIZE,
                    skinId,
                    skinId.method_12832().equals(selectedSkinPath),
                    selected -> {
                        selectedSkinPath = selected.method_12832();
                        npcEntity.setNpcSkin(selected);
                        skinButtons.forEach(b -> b.setSelected(b.getSkinId().equals(selected)));
                    });
            skinButtons.add(button);
        }

        int totalRows = (int) Math.ceil((double) skins.size() / GRID_COLUMNS);
        int visibleRows = 3;
        // Three rows show at once; 20 skins make 4 rows, so maxScroll is one row of 34 pixels, and
        // 18 or fewer skins give 0.
        maxScroll = Math.max(0, (totalRows - visibleRows) * (GRID_ICON_SIZE + GRID_SPACING));
        // Clamps an existing offset when a refresh leaves fewer rows.
        scrollOffset = Math.min(scrollOffset, maxScroll);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Each scroll step moves 10 pixels; a positive vertical amount scrolls up, and the result
        // is clamped to the range 0 to maxScroll.
        scrollOffset = (int) (scrollOffset - verticalAmount * SCROLL_SPEED);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int centerX = (field_22789 - BASE_WIDTH) / 2;
        int centerY = (field_22790 - BASE_HEIGHT) / 2;
        int scissorX = centerX + 140;
        int scissorY = centerY + 40;
        int visibleRows = 3;
        int scissorWidth = GRID_COLUMNS * (GRID_ICON_SIZE + GRID_SPACING);
        int scissorHeight = (visibleRows * (GRID_ICON_SIZE + GRID_SPACING)) - GRID_SPACING;

        // Only handle clicks if the mouse is within the scrollable area
        if (mouseX >= scissorX && mouseX <= scissorX + scissorWidth &&
                mouseY >= scissorY && mouseY <= scissorY + scissorHeight) {
            for (SkinButtonWidget skinButton : skinButtons) {
                // Button positions stay unscrolled, so the offset is subtracted here to match
                // where the button was drawn.
                int adjustedY = skinButton.method_46427() - scrollOffset;
                if (mouseX >= skinButton.method_46426() && mouseX <= skinButton.method_46426() + skinButton.method_25368() &&
                        mouseY >= adjustedY && mouseY <= adjustedY + skinButton.method_25364()) {
                    skinButton.method_25348(mouseX, mouseY);
                    return true;
                }
            }
        }
        // Clicks outside any skin button fall through to the regular widgets such as the name
        // field and buttons.
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        int centerX = (field_22789 - BASE_WIDTH) / 2;
        int centerY = (field_22790 - BASE_HEIGHT) / 2;

        // Draws the entity preview into a 130 by 130 frame on the panel's left side; the negative
        // size is passed unchanged into the scale.
        drawEntity(context, centerX + 70, centerY + 240, -200, npcEntity, centerX + 10, centerY + 32, 130, 130);

        int scissorX = centerX + 140;
        int scissorY = centerY + 40;
        int visibleRows = 3;
        int scissorWidth = GRID_COLUMNS * (GRID_ICON_SIZE + GRID_SPACING);
        int scissorHeight = (visibleRows * (GRID_ICON_SIZE + GRID_SPACING)) - GRID_SPACING;
        // The rectangle is 204 by 98 pixels, three rows of cells minus the trailing spacing, and
        // matches the one used for click tests.
        context.method_44379(scissorX, scissorY, scissorX + scissorWidth, scissorY + scissorHeight);

        for (SkinButtonWidget button : skinButtons) {
            int originalY = button.method_46427();
            // Each button is moved up by the scroll offset just for this draw and put back, so its
            // stored position stays unscrolled for the click code.
            button.method_46419(originalY - scrollOffset);
            button.method_25394(context, mouseX, mouseY, delta);
            button.method_46419(originalY);
        }
        context.method_44380();
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        int centerX = (field_22789 - BASE_WIDTH) / 2;
        int centerY = (field_22790 - BASE_HEIGHT) / 2;
        context.method_25290(BACKGROUND_TEXTURE, centerX, centerY, 0, 0, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    /**
     * Renders a living entity posed in a fixed direction inside a clipped frame. The pose stack is
     * pushed and the clip set first; the entity is translated, scaled by size divided by its
     * height and turned half a turn about Y. Its yaw, pitch, head yaw and body yaw are saved,
     * overwritten for the pose and restored after rendering, so the entity's real rotation is left
     * as before. The buffered vertices are flushed before the clip is removed, so the frame limits
     * what was drawn.
     */
    public static void drawEntity(class_332 context, int x, int y, int size, class_1309 entity,
            int frameX, int frameY, int frameWidth, int frameHeight) {
        var matrices = context.method_51448();
        matrices.method_22903();
        context.method_44379(frameX, frameY, frameX + frameWidth, frameY + frameHeight);
        matrices.method_22904(x, y, 50.0);
        // With size -200 and a height of 2.0 the scale is -100 on every axis.
        float scale = (float) size / entity.method_17682();
        matrices.method_22905(scale, scale, scale);
        matrices.method_22907(new Quaternionf().rotateY((float) Math.toRadians(180)));

        float yaw = entity.method_36454(), pitch = entity.method_36455(), headYaw = entity.field_6241,
                bodyYaw = entity.field_6283;
        entity.method_36456(0);
        entity.method_36457(0);
        entity.field_6241 = -20;
        entity.field_6283 = -20;

        class_308.method_24211();
        var dispatcher = class_310.method_1551().method_1561();
        // Shadows are turned off only for this draw and turned back on right after it.
        dispatcher.method_3948(false);
        RenderSystem.runAsFancy(() -> dispatcher.method_3954(entity, 0, 0, 0, 0, 1, matrices,
                context.method_51450(), 0xF000F0));
        dispatcher.method_3948(true);
        class_308.method_24210();

        entity.method_36456(yaw);
        entity.method_36457(pitch);
        entity.field_6241 = headYaw;
        entity.field_6283 = bodyYaw;
        // Flushes the pending draws while the clip rectangle is still active.
        context.method_51452();
        context.method_44380();
        matrices.method_22909();
    }

    @Override
    public boolean method_25421() {
        // Keeps the game running while this screen is open.
        return false;
    }

    @Override
    public void saveToEntity() {
        // The skin is written only if the selected path still matches a listed entry; the name is
        // always written, and the type only once the toggle exists after init.
        BattleNPCTextureManager.SkinEntry entry = BattleNPCTextureManager.findByPath(selectedSkinPath);
        if (entry != null)
            npcEntity.setNpcSkin(entry.id);
        npcEntity.setNpcName(npcName.method_1882());
        if (npcTypeToggle != null)
            npcEntity.setNpcType(npcTypeToggle.getValue());
    }
}
