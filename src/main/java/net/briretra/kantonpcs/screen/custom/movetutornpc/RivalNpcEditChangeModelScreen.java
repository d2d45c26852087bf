/*
 * Client-side screen for changing an NPC's look: it shows a live preview of the entity, a
 * scrollable grid of skin buttons built from the texture manager's list, a name field and a
 * wide/slim model toggle, and sends the result to the server on Save. Skin clicks and type toggles
 * write straight into the local entity, while Save serializes the entity to NBT and sends it in a
 * sync packet before returning to the edit screen. The skin buttons live in their own list rather
 * than as screen children, so this screen clips, scrolls and hit-tests them itself using the
 * shared scrollOffset and maxScroll. Layout is computed from the 360x225 panel centred in the
 * window and recomputed on every init, refresh, click and frame.
 */
package net.briretra.kantonpcs.screen.custom.movetutornpc;

import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.entity.custom.util.NpcType;
import net.briretra.kantonpcs.network.packet.custom.SyncRivalNPCDataC2SPacket;
import net.briretra.kantonpcs.screen.custom.ServerSkinRefreshableScreen;
import net.briretra.kantonpcs.screen.custom.rivalnpc.RivalNpcEditScreen;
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
public class RivalNpcEditChangeModelScreen extends class_437
        implements net.briretra.kantonpcs.screen.custom.rivalnpc.ISaveableScreen, ServerSkinRefreshableScreen {
    private final RivalNPCEntity npcEntity;
    private TexturedCyclingButtonWidget<NpcType> npcTypeToggle;
    /**
     * Path part of the chosen skin identifier; null when the entity has no skin or its skin is not
     * in the manager's list, which makes Save refuse.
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
     * Rebuilt by addSkinButtons and never added as screen children, so drawing and clicking reach
     * these buttons only through this list.
     */
    private final List<SkinButtonWidget> skinButtons = new ArrayList<>();
    /**
     * Pixels the grid is scrolled up, kept within 0..maxScroll by every write.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private static final int SCROLL_SPEED = 10;

    public RivalNpcEditChangeModelScreen(RivalNPCEntity npcEntity) {
        super(class_2561.method_43470("BattleNPC Change Model"));
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Prepares the skins folder and defaults and reloads skins before the grid is built, so
        // getAvailableSkins sees files added since the screen was last open.
        SkinFolderUtil.ensureSkinsDir();
        FirstRunBootstrap.ensureDefaults();
        BattleNPCTextureManager.refreshSkins();
        // Worked example: a 480x270 window gives centerX 60, centerY 22 and startY 227 (panel
        // bottom minus one button height); most widget offsets are measured from startY.
        int centerX = (field_22789 - BASE_WIDTH) / 2;
        int centerY = (field_22790 - BASE_HEIGHT) / 2;
        int startY = centerY + BASE_HEIGHT - BUTTON_HEIGHT;

        npcName = new TexturedTextFieldWidget(
                field_22793,
                centerX + 34, startY - 196,
                100, 14,
                class_2561.method_43470("Enter name...")
        );
        // Prefilled with the entity's current name; saveToEntity reads the field back.
        npcName.method_1852(npcEntity.getNpcName());
        method_37063(npcName);

        addNavigationButtons(centerX, startY);
        addSaveButton(centerX, startY);
        addOpenFolderButton(centerX, startY);
        addRefreshFolderButton(centerX, startY);
        addSkinButtons(centerX, startY);
        addCyclingWideSlimModel(centerX, startY);
    }

    private void addCyclingWideSlimModel(int centerX, int startY) {
        List<NpcType> npcTypes = List.of(
                NpcType.WIDE,
                NpcType.SLIM
        );
        NpcType currentType = npcEntity.getNpcType();
        // A type other than WIDE or SLIM is shown as WIDE; the entity keeps its type until the
        // toggle is cycled or saveToEntity copies the toggle's value.
        if (!npcTypes.contains(currentType)) {
            currentType = NpcType.WIDE;
        }
        // Each cycle calls npcEntity::setNpcType at once, so the preview changes before anything
        // is saved.
        npcTypeToggle = new TexturedCyclingButtonWidget<>(
                centerX + 25, startY - 33,
                90, 20,
                npcTypes,
                currentType,
                type -> class_2561.method_43471("kantonpcs.npc_type." + type.name().toLowerCase()),
                npcEntity::setNpcType
        );
        method_37063(npcTypeToggle);
    }

    private void addNavigationButtons(int centerX, int startY) {
        // Goes back without sending a packet; skin and type changes already written to the local
        // entity stay there but are not synced.
        method_37063(new TexturedButtonWidget(
                centerX + 11, startY - 202,
                20, 20,
                class_2561.method_43470("<"),
                b -> class_310.method_1551().method_1507(new RivalNpcEditScreen(npcEntity))
        ));
    }

    private void addSaveButton(int centerX, int startY) {
        // x = centerX + 244, leaving a 6-pixel gap right of the Open Folder button at centerX +
        // 148.
        method_37063(new TexturedButtonWidget(
                centerX + 148 + BUTTON_WIDTH + 6, startY - 35,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                class_2561.method_43470("Save"),
                b -> onClickSave()
        ));
    }

    private void onClickSave() {
        // Save requires a skin the manager still knows; otherwise the player, if present, gets a
        // chat message and nothing is sent.
        BattleNPCTextureManager.SkinEntry entry = BattleNPCTextureManager.findByPath(selectedSkinPath);
        if (entry == null) {
            if (field_22787.field_1724 != null) {
                field_22787.field_1724.method_7353(
                        class_2561.method_43470("[KantoNpcs] Select a valid skin before saving."),
                        false
                );
            }
            return;
        }
        // Copies skin, name and type into the entity first so the NBT written next carries the
        // edits.
        saveToEntity();
        class_2487 npcData = new class_2487();
        // Uses the client world's registry access, so a world must be loaded when Save is clicked.
        npcEntity.writeCustomDataToNbt(npcData, class_310.method_1551().field_1687.method_30349());
        ClientPlayNetworking.send(new SyncRivalNPCDataC2SPacket(
                npcEntity.method_5667(),
                npcData
        ));
        class_310.method_1551().method_1507(new RivalNpcEditScreen(npcEntity));
    }

    private void addOpenFolderButton(int centerX, int startY) {
        method_37063(new TexturedButtonWidget(
                centerX + 148, startY - 35,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                class_2561.method_43470("Open Folder"),
                b -> openSkinsDirectory()
        ));
    }

    private void addRefreshFolderButton(int centerX, int startY) {
        // x = centerX + 245, so the button ends at centerX + 335, 5 pixels left of the panel's
        // 340-pixel mark.
        method_37063(new TexturedButtonWidget(
                centerX + 340 - BUTTON_WIDTH - 5, startY - 202,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                class_2561.method_43470("Refresh"),
                b -> {
                    SkinFolderUtil.ensureSkinsDir();
                    FirstRunBootstrap.ensureDefaults();
                    BattleNPCTextureManager.refreshSkins();
                    // Only the skin grid is rebuilt; other widgets stay, and the scroll position
                    // is clamped to the new maxScroll.
                    addSkinButtons(centerXForRebuild(), startYForRebuild());
                }
        ));
    }

    /**
     * Same formulas as the init code, so rebuilt buttons use the window's current size just as a
     * fresh init would.
     */
    private int centerXForRebuild() {
        return (field_22789 - BASE_WIDTH) / 2;
    }

    private int startYForRebuild() {
        int centerY = (field_22790 - BASE_HEIGHT) / 2;
        return centerY + BASE_HEIGHT - BUTTON_HEIGHT;
    }

    @Override
    public void kantonpcs$refreshServerSkinButtons() {
        addSkinButtons(centerXForRebuild(), startYForRebuild());
    }

    private void openSkinsDirectory() {
        class_310 client = class_310.method_1551();
        try {
            // Resolves kantonpcs/skins under the loader's config folder; createDirectories does
            // nothing if it already exists.
            Path dir = FabricLoader.getInstance()
                    .getConfigDir()
                    .resolve("kantonpcs")
                    .resolve("skins");
            Files.createDirectories(dir);
            class_156.method_668().method_672(dir.toFile());
        } catch (IOException ioe) {
            if (client.field_1724 != null) {
                client.field_1724.method_7353(
                        class_2561.method_43470("[KantoNpcs] Unable to create/open the skins folder: " + ioe.getMessage()),
                        false
                );
            }
        } catch (Throwable t) {
            if (client.field_1724 != null) {
                client.field_1724.method_7353(
                        class_2561.method_43470("[KantoNpcs] Error opening the skins folder: " + t.getClass().getSimpleName()),
                        false
                );
            }
        }
    }

    private void addSkinButtons(int centerX, int startY) {
        List<BattleNPCTextureManager.SkinEntry> skins = BattleNPCTextureManager.getAvailableSkins();
        // Selection is re-derived from the entity's skin on each rebuild; since skin clicks also
        // set the entity skin, a refresh keeps the last pick.
        selectedSkinPath = npcEntity.getNpcSkin() != null
                ? npcEntity.getNpcSkin().method_12832()
                : null;
        // A skin missing from the refreshed list is dropped, so no button appears selected and
        // Save refuses.
        if (selectedSkinPath != null
                && BattleNPCTextureManager.findByPath(selectedSkinPath) == null) {
            selectedSkinPath = null;
        }
        int gridStartX = centerX + 140;
        // startY - 165 equals centerY + 40, the top of the clipped area used in render and click
        // handling.
        int gridStartY = startY - 165;
        skinButtons.clear();
        for (int i = 0; i < skins.size(); i++) {
            BattleNPCTextureManager.SkinEntry entry = skins.get(i);
            class_2960 skinId = entry.id;
            // Row-major layout with 34-pixel steps: index 7 lands in column 1, row 1, at
            // gridStartX + 34, gridStartY + 34.
            int x = gridStartX + (i % GRID_COLUMNS) * (GRID_ICON_SIZE + GRID_SPACING);
            int y = gridStartY + (i / GRID_COLUMNS) * (GRID_ICON_SIZE + GRID_SPACING);
            SkinButtonWidget button = new SkinButtonWidget(
                    x, y, GRID_ICON_SIZE, GRID_ICON_SIZE, skinId,
                    skinId.method_12832().equals(selectedSkinPath),
                    selected -> {
                        selectedSkinPath = selected.method_12832();
                        npcEntity.setNpcSkin(selected);
                        // Marks selected only the buttons whose id equals the clicked one,
                        // clearing the rest.
                        skinButtons.forEach(b -> b.setSelected(b.getSkinId().equals(selected)));
                    }
            );
            skinButtons.add(button);
        }
        // With 20 skins: 4 rows, 3 visible, maxScroll 34; with 18 or fewer it is 0. The offset is
        // clamped in case the list shrank.
        int totalRows = (int) Math.ceil((double) skins.size() / GRID_COLUMNS);
        int visibleRows = 3;
        maxScroll = Math.max(0, (totalRows - visibleRows) * (GRID_ICON_SIZE + GRID_SPACING));
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // A positive wheel amount lowers the offset by 10 pixels per unit; the event is always
        // reported as handled.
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
        // A 204x98 box: six 34-pixel columns, and three rows minus the trailing gap.
        int scissorWidth = 6 * (GRID_ICON_SIZE + GRID_SPACING);
        int scissorHeight = visibleRows * (GRID_ICON_SIZE + GRID_SPACING) - GRID_SPACING;

        // Skin buttons are hit-tested at their scrolled position, only inside the visible grid area
        if (mouseX >= scissorX && mouseX <= scissorX + scissorWidth &&
                mouseY >= scissorY && mouseY <= scissorY + scissorHeight) {
            for (SkinButtonWidget skinButton : skinButtons) {
                int adjustedY = skinButton.method_46427() - scrollOffset;
                if (mouseX >= skinButton.method_46426() && mouseX <= skinButton.method_46426() + skinButton.method_25368() &&
                        mouseY >= adjustedY && mouseY <= adjustedY + skinButton.method_25364()) {
                    // The first button under the pointer fires whatever mouse button was pressed;
                    // clicks outside the box fall through to the normal children.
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
        int centerX = (field_22789 - BASE_WIDTH) / 2;
        int centerY = (field_22790 - BASE_HEIGHT) / 2;
        // Feet are anchored at centerY + 240, below the 130x130 frame that ends at centerY + 162;
        // with size -200 the model extends upward, so the frame shows its upper part.
        drawEntity(context, 
                centerX + 70, centerY + 240,
                -200,
                npcEntity,
                centerX + 10, centerY + 32,
                130, 130
        );
        int scissorX = centerX + 140;
        int scissorY = centerY + 40;
        int visibleRows = 3;
        int scissorWidth = 6 * (GRID_ICON_SIZE + GRID_SPACING);
        int scissorHeight = visibleRows * (GRID_ICON_SIZE + GRID_SPACING) - GRID_SPACING;
        // Clipping hides rows scrolled outside the 98-pixel window.
        context.method_44379(scissorX, scissorY, scissorX + scissorWidth, scissorY + scissorHeight);
        // Temporarily shift each button by the scroll offset while drawing it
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
        int centerX = (field_22789 - BASE_WIDTH) / 2;
        int centerY = (field_22790 - BASE_HEIGHT) / 2;
        // Draws the 360x225 panel texture 1:1 at the centred origin, using the full texture as the
        // source region.
        context.method_25290(
                BACKGROUND_TEXTURE,
                centerX, centerY,
                0, 0,
                BASE_WIDTH, BASE_HEIGHT,
                BASE_WIDTH, BASE_HEIGHT
        );
    }

    public static void drawEntity(class_332 context, int x, int y, int size, class_1309 entity,
                                  int frameX, int frameY, int frameWidth, int frameHeight) {
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        context.method_44379(frameX, frameY, frameX + frameWidth, frameY + frameHeight);
        matrices.method_22904(x, y, 50.0);
        // Scale maps entity height to size pixels; size -200 and height 1.8 give about -111.1. The
        // negative sign flips all three axes, and with the 180-degree Y turn the net effect flips
        // only y, so the model stands upright in downward-y GUI space.
        float scale = size / entity.method_17682();
        matrices.method_22905(scale, scale, scale);
        matrices.method_22907(new Quaternionf().rotateY((float) Math.toRadians(180)));
        // Pose the entity for the preview, restoring its rotation afterwards
        float yaw = entity.method_36454();
        float pitch = entity.method_36455();
        float headYaw = entity.field_6241;
        float bodyYaw = entity.field_6283;
        // Fixed preview pose: rotation and pitch zeroed, head and body both set to -20.
        entity.method_36456(0);
        entity.method_36457(0);
        entity.field_6241 = -20;
        entity.field_6283 = -20;
        class_308.method_24211();
        class_898 dispatcher = class_310.method_1551().method_1561();
        // The dispatcher flag is turned off for this draw and set back to true right after.
        dispatcher.method_3948(false);
        RenderSystem.runAsFancy(() -> {
            // 0xF000F0 is the packed maximum block and sky light, so the preview's brightness does
            // not depend on the world.
            dispatcher.method_3954(entity, 0.0, 0.0, 0.0, 0.0F, 1.0F, matrices, context.method_51450(), 0xF000F0);
        });
        dispatcher.method_3948(true);
        class_308.method_24210();
        // Restored after drawing so the entity is not left in the preview pose.
        entity.method_36456(yaw);
        entity.method_36457(pitch);
        entity.field_6241 = headYaw;
        entity.field_6283 = bodyYaw;
        // Flush before lifting the scissor so buffered geometry is still clipped to the frame,
        // then pop the matrix pushed at the start.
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
        BattleNPCTextureManager.SkinEntry entry = BattleNPCTextureManager.findByPath(selectedSkinPath);
        if (entry != null) {
            npcEntity.setNpcSkin(entry.id);
        }
        npcEntity.setNpcName(npcName.method_1882());
        if (npcTypeToggle != null) {
            npcEntity.setNpcType(npcTypeToggle.getValue());
        }
    }
}
