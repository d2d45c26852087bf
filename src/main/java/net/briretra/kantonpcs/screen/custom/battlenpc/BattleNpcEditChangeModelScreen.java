/*
 * Lets the player change a battle NPC's name, body type (wide or slim) and skin, with a live
 * preview of the NPC. On setup it refreshes the skins folder and skin list, then lays out
 * fixed-size widgets relative to a centered 360x225 panel. Skin buttons sit in a scrollable
 * six-column grid that this class draws and hit-tests itself, shifting each button by the scroll
 * offset. Skin and type picks are applied to the local entity at once; Save copies the form into
 * the entity, sends its custom NBT to the server and returns to the edit screen.
 */
package net.briretra.kantonpcs.screen.custom.battlenpc;

import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.util.NpcType;
import net.briretra.kantonpcs.network.packet.custom.SyncBattleNPCDataC2SPacket;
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
public class BattleNpcEditChangeModelScreen extends class_437 implements ISaveableScreen, ServerSkinRefreshableScreen {
    /**
     * The NPC being edited; every widget callback and the preview read or write this same
     * instance.
     */
    private final BattleNPCEntity npcEntity;

    private TexturedCyclingButtonWidget<NpcType> npcTypeToggle;
    /**
     * Path part of the chosen skin identifier, or null when nothing valid is chosen; it is reset
     * from the entity on every grid rebuild.
     */
    private String selectedSkinPath;
    private TexturedTextFieldWidget npcName;

    private static final class_2960 BACKGROUND_TEXTURE =
            class_2960.method_60655("kantonpcs", "textures/gui/npc_screen.png");
    /**
     * Panel size, equal to the background texture's size, so the panel is drawn at 1:1 and all
     * offsets are relative to its corner.
     */
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;

    private static final int BUTTON_WIDTH = 90;
    private static final int BUTTON_HEIGHT = 20;
    private static final int GRID_ICON_SIZE = 30;
    private static final int GRID_SPACING = 4;
    private static final int GRID_COLUMNS = 6;

    /**
     * Grid buttons are kept here rather than registered as children, so this screen draws and
     * clicks them itself.
     */
    private final List<SkinButtonWidget> skinButtons = new ArrayList<>();

    /**
     * Pixels scrolled down the skin grid, kept between 0 and maxScroll.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private static final int SCROLL_SPEED = 10;

    public BattleNpcEditChangeModelScreen(BattleNPCEntity npcEntity) {
        super(class_2561.method_43470("BattleNPC Change Model"));
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        // The skins folder, defaults and skin list are prepared before any widget is built, so
        // addSkinButtons sees the current files.
        super.method_25426();
        SkinFolderUtil.ensureSkinsDir();
        FirstRunBootstrap.ensureDefaults();
        BattleNPCTextureManager.refreshSkins();

        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        // startY is the panel top plus 205, and the widget y values below are offsets back from
        // it; for example, startY - 196 puts the name field 9 pixels below the panel top.
        int startY = centerY + BASE_HEIGHT - BUTTON_HEIGHT;

        npcName = new TexturedTextFieldWidget(this.field_22793, centerX + 34, (startY - 196), 100, 14, class_2561.method_43470("Enter name..."));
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
        List<NpcType> npcTypes = List.of(NpcType.WIDE, NpcType.SLIM);
        NpcType currentType = npcEntity.getNpcType();
        // Only WIDE and SLIM can be cycled, so any other stored type is shown as WIDE until the
        // player changes it.
        if (!npcTypes.contains(currentType)) currentType = NpcType.WIDE;

        // The change callback writes the type straight into the entity, so the preview updates
        // before Save; the label key is the lowercased enum name, e.g. "kantonpcs.npc_type.slim".
        npcTypeToggle = new TexturedCyclingButtonWidget<>(
                centerX + 25,
                (startY - 33),
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                npcTypes,
                currentType,
                (type) -> class_2561.method_43471("kantonpcs.npc_type." + type.name().toLowerCase()),
                npcEntity::setNpcType
        );
        method_37063(npcTypeToggle);
    }

    private void addNavigationButtons(int centerX, int startY) {
        // Back opens the edit screen without calling saveToEntity or sending anything, though skin
        // and type picks already made stay on the local entity.
        method_37063(new TexturedButtonWidget(centerX + 11, (startY - 202), 20, 20, class_2561.method_43470("<"), b ->
                class_310.method_1551().method_1507(new BattleNpcEditScreen(npcEntity))
        ));
    }

    private void addSaveButton(int centerX, int startY) {
        method_37063(new TexturedButtonWidget(centerX + 148 + BUTTON_WIDTH + 6, (startY - 35), BUTTON_WIDTH, BUTTON_HEIGHT, class_2561.method_43470("Save"), b -> onClickSave()));
    }

    private void onClickSave() {
        BattleNPCTextureManager.SkinEntry entry = BattleNPCTextureManager.findByPath(selectedSkinPath);
        // Saving is refused while the selected path does not resolve to a listed skin, including
        // when it is null; the player gets a chat note only if one is present.
        if (entry == null) {
            if (this.field_22787.field_1724 != null) {
                this.field_22787.field_1724.method_7353(
                        class_2561.method_43470("[KantoNpcs] Select a valid skin before saving."),
                        false
                );
            }
            return;
        }

        saveToEntity();

        // Send the NPC's NBT data to the server
        class_2487 npcData = new class_2487();
        // Custom data is written with the client world's registry access, so this needs a loaded
        // world.
        npcEntity.writeCustomDataToNbt(npcData, class_310.method_1551().field_1687.method_30349());
        // The server gets the entity's method_5667 value together with the NBT so it can find the
        // same NPC.
        ClientPlayNetworking.send(new SyncBattleNPCDataC2SPacket(npcEntity.method_5667(), npcData));

        class_310.method_1551().method_1507(new BattleNpcEditScreen(npcEntity));
    }

    private void addOpenFolderButton(int centerX, int startY) {
        method_37063(new TexturedButtonWidget(
                centerX + 148,
                (startY - 35),
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                class_2561.method_43470("Open Folder"),
                b -> openSkinsDirectory()
        ));
    }

    private void addRefreshFolderButton(int centerX, int startY) {
        method_37063(new TexturedButtonWidget(
                centerX + 340 - BUTTON_WIDTH - 5,
                (startY - 202),
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                class_2561.method_43470("Refresh"),
                b -> {
                    // Same preparation as setup, so skins added to the folder after opening appear
                    // without reopening the screen.
                    SkinFolderUtil.ensureSkinsDir();
                    FirstRunBootstrap.ensureDefaults();
                    BattleNPCTextureManager.refreshSkins();
                    // Coordinates are recomputed from the current screen size instead of reusing
                    // the captured startY.
                    addSkinButtons(centerXForRebuild(), startYForRebuild());
                }
        ));
    }

    /**
     * Matches the centerX formula used in setup so rebuilt buttons land where the originals were.
     */
    private int centerXForRebuild() {
        return (this.field_22789 - BASE_WIDTH) / 2;
    }

    private int startYForRebuild() {
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        return centerY + BASE_HEIGHT - BUTTON_HEIGHT;
    }

    /**
     * Hook used from outside this class to rebuild the grid; it reads the skin list again but does
     * not rescan the folder.
     */
    @Override
    public void kantonpcs$refreshServerSkinButtons() {
        addSkinButtons(centerXForRebuild(), startYForRebuild());
    }

    private void openSkinsDirectory() {
        class_310 client = class_310.method_1551();
        try {
            // The folder is the config directory plus kantonpcs/skins and is created first, so
            // opening never targets a missing path.
            Path dir = FabricLoader.getInstance()
                    .getConfigDir()
                    .resolve("kantonpcs")
                    .resolve("skins");
            Files.createDirectories(dir);
            class_156.method_668().method_672(dir.toFile());
        } catch (IOException ioe) {
            if (client.field_1724 != null) client.field_1724.method_7353(
                    class_2561.method_43470("[KantoNpcs] Unable to create/open the skins folder: " + ioe.getMessage()), false
            );
        } catch (Throwable t) {
            if (client.field_1724 != null) client.field_1724.method_7353(
                    class_2561.method_43470("[KantoNpcs] Error opening the skins folder: " + t.getClass().getSimpleName()), false
            );
        }
    }

    /**
     * Rebuilds the grid from the current skin list and resyncs the selection from the entity's
     * skin, dropping it if that skin is no longer listed.
     */
    private void addSkinButtons(int centerX, int startY) {
        List<BattleNPCTextureManager.SkinEntry> skins = BattleNPCTextureManager.getAvailableSkins();
        selectedSkinPath = npcEntity.getNpcSkin() != null ? npcEntity.getNpcSkin().method_12832() : null;
        if (selectedSkinPath != null && BattleNPCTextureManager.findByPath(selectedSkinPath) == null) {
            selectedSkinPath = null;
        }

        int gridStartX = centerX + 140;
        int gridStartY = startY - 165;

        skinButtons.clear();
        for (int i = 0; i < skins.size(); i++) {
            BattleNPCTextureManager.SkinEntry entry = skins.get(i);
            class_2960 skinId = entry.id;
            // Index i goes to column i % 6 and row i / 6, each cell 34 pixels apart; e.g. i = 7
            // sits 34 pixels right of and 34 below gridStartY.
            int x = gridStartX + (i % GRID_COLUMNS) * (GRID_ICON_SIZE + GRID_SPACING);
            int y = gridStartY + (i / GRID_COLUMNS) * (GRID_ICON_SIZE + GRID_SPACING);
            SkinButtonWidget button = new SkinButtonWidget(
                    x,
                    y,
                    GRID_ICON_SIZE,
                    GRID_ICON_SIZE,
                    skinId,
                    skinId.method_12832().equals(selectedSkinPath),
                    selected -> {
                        // Picking a skin updates the field and entity at once, then marks as
                        // selected only the buttons whose id equals the pick.
                        selectedSkinPath = selected.method_12832();
                        npcEntity.setNpcSkin(selected);
                        skinButtons.forEach(b -> b.setSelected(b.getSkinId().equals(selected)));
                    }
            );
            skinButtons.add(button);
        }

        int totalRows = (int) Math.ceil((double) skins.size() / GRID_COLUMNS);
        int visibleRows = 3;
        // Three rows are visible, so only the rows beyond them can scroll; 20 skins give
        // ceil(20/6) = 4 rows and maxScroll = (4 - 3) * 34 = 34.
        maxScroll = Math.max(0, (totalRows - visibleRows) * (GRID_ICON_SIZE + GRID_SPACING));
        // Keeps the old offset across rebuilds but clamps it if the grid shrank.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // A positive vertical amount scrolls up; one notch changes the offset by 10 pixels, then
        // the result is clamped.
        scrollOffset = (int) (scrollOffset - verticalAmount * SCROLL_SPEED);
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
        // The visible grid box is 34 * 6 - 4 = 200 wide and 3 * 34 - 4 = 98 high, the same box the
        // render method clips to.
        int scissorWidth = (GRID_ICON_SIZE + GRID_SPACING) * GRID_COLUMNS - GRID_SPACING;
        int scissorHeight = visibleRows * (GRID_ICON_SIZE + GRID_SPACING) - GRID_SPACING;

        // Clicks are only tested against skin buttons inside the visible box, so rows scrolled out
        // of view cannot be hit.
        if (mouseX >= scissorX && mouseX <= scissorX + scissorWidth &&
                mouseY >= scissorY && mouseY <= scissorY + scissorHeight) {
            for (SkinButtonWidget skinButton : skinButtons) {
                // Stored button y values are unscrolled, so the offset is subtracted here to match
                // where the button was drawn.
                int adjustedY = skinButton.method_46427() - scrollOffset;
                if (mouseX >= skinButton.method_46426() && mouseX <= skinButton.method_46426() + skinButton.method_25368()
                        && mouseY >= adjustedY && mouseY <= adjustedY + skinButton.method_25364()) {
                    skinButton.method_25348(mouseX, mouseY);
                    return true;
                }
            }
        }

        // Clicks outside the grid, or on grid gaps, go to the normal child widgets.
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        // The preview is clipped to a 130x130 frame at the panel's left.
        drawEntity(context, centerX + 70, centerY + 240, -200, this.npcEntity, centerX + 10, centerY + 32, 130, 130);

        int scissorX = centerX + 140;
        int scissorY = centerY + 40;
        int visibleRows = 3;
        int scissorWidth = (GRID_ICON_SIZE + GRID_SPACING) * GRID_COLUMNS - GRID_SPACING;
        int scissorHeight = visibleRows * (GRID_ICON_SIZE + GRID_SPACING) - GRID_SPACING;
        context.method_44379(scissorX, scissorY, scissorX + scissorWidth, scissorY + scissorHeight);

        // Skin buttons are drawn shifted by the scroll offset, then restored
        for (SkinButtonWidget button : skinButtons) {
            // Each button is moved up by the scroll offset only for drawing and then put back,
            // because the click code expects unscrolled positions.
            int originalY = button.method_46427();
            button.method_46419(originalY - scrollOffset);
            button.method_25394(context, mouseX, mouseY, delta);
            button.method_46419(originalY);
        }

        // Ends the clip begun above so later drawing is not cut to the grid box.
        context.method_44380();
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);

        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;

        // Draws the whole texture once at the panel corner; texture size equals region size, so
        // there is no tiling or scaling.
        context.method_25290(
                BACKGROUND_TEXTURE,
                centerX, centerY,
                0.0F, 0.0F,
                BASE_WIDTH, BASE_HEIGHT,
                BASE_WIDTH, BASE_HEIGHT
        );
    }

    /**
     * Renders the entity at (x, y) scaled so its height maps to size pixels, clipped to the given
     * frame; the entity's rotations are changed for the draw and restored afterwards.
     */
    public static void drawEntity(class_332 context, int x, int y, int size, class_1309 entity, int frameX, int frameY, int frameWidth, int frameHeight) {
        class_4587 matrixStack = context.method_51448();
        matrixStack.method_22903();

        context.method_44379(frameX, frameY, frameX + frameWidth, frameY + frameHeight);

        matrixStack.method_22904((double)x, (double)y, (double)50.0F);
        // Dividing by the entity's height makes models of different heights fill the same size;
        // with size -200 the scale factor is negative.
        float v = (float)size / entity.method_17682();
        matrixStack.method_22905(v, v, v);

        Quaternionf quaternionf = (new Quaternionf()).rotateY((float) Math.toRadians(180.0F));

        matrixStack.method_22907(quaternionf);

        // The current rotations are saved because the entity object is live and the fields are
        // overwritten just below.
        float x2 = entity.method_36454();
        float y2 = entity.method_36455();
        float y3 = entity.field_6241;
        float y4 = entity.field_6283;

        // Zeroed yaw and pitch plus fixed values of -20 in the two remaining fields give a fixed
        // pose whatever the NPC is doing in the world.
        entity.method_36456(0);
        entity.method_36457(0f);

        entity.field_6241 = -20;
        entity.field_6283 = -20;
        class_308.method_24211();
        class_898 entityRenderDispatcher = class_310.method_1551().method_1561();
        entityRenderDispatcher.method_3948(false);
        RenderSystem.runAsFancy(() ->
            entityRenderDispatcher.method_3954(entity, 0.0, 0.0, 0.0, 0.0F, 1.0F, matrixStack, context.method_51450(), 15728880)
        );
        // Put back to true after the draw so other entity rendering is not left in the changed
        // state.
        entityRenderDispatcher.method_3948(true);
        class_308.method_24210();

        // Restoring the saved values keeps the preview from changing how the NPC is posed outside
        // this screen.
        entity.method_36456(x2);
        entity.method_36457(y2);
        entity.field_6241 = y3;
        entity.field_6283 = y4;

        context.method_51452();
        context.method_44380();

        // Popped after the clip ends, so the push and pop stay paired even with the translate,
        // scale and rotate above.
        matrixStack.method_22909();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Skin is written only when the selected path resolves to a listed skin, the name is always
     * written, and the type only once the toggle exists.
     */
    @Override
    public void saveToEntity() {
        BattleNPCTextureManager.SkinEntry entry = BattleNPCTextureManager.findByPath(selectedSkinPath);
        if (entry != null) npcEntity.setNpcSkin(entry.id);
        npcEntity.setNpcName(npcName.method_1882());
        if (npcTypeToggle != null) npcEntity.setNpcType(npcTypeToggle.getValue());
    }
}
