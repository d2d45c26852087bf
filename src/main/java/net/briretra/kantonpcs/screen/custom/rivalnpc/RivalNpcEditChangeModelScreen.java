/*
 * Lets the player pick a skin and a wide or slim body type for a rival NPC and rename it, with a
 * live preview of the entity. Opening the screen refreshes the skin list, then builds the name
 * field, the buttons and a skin grid. The grid buttons are kept in a private list and never
 * registered as children, so this class draws, scrolls and hit-tests them itself. The grid and the
 * type toggle write straight to the local entity as they change. Save also copies the name,
 * serializes the entity to NBT and sends it to the server before returning to the main edit
 * screen.
 */
package net.briretra.kantonpcs.screen.custom.rivalnpc;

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

import org.joml.Quaternionf;

@Environment(EnvType.CLIENT)
public class RivalNpcEditChangeModelScreen extends class_437 implements ISaveableScreen, ServerSkinRefreshableScreen {
    private final RivalNPCEntity npcEntity;
    private TexturedCyclingButtonWidget<NpcType> npcTypeToggle;
    /**
     * Path part of the chosen skin's id. Null means no valid skin is chosen, and Save is then
     * refused.
     */
    private String selectedSkinPath;
    private TexturedTextFieldWidget npcName;

    private static final class_2960 BACKGROUND_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/npc_screen.png");
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;

    private static final int BUTTON_WIDTH = 90;
    private static final int BUTTON_HEIGHT = 20;

// Skin grid constants
    private static final int GRID_ICON_SIZE = 30;
    private static final int GRID_SPACING = 4;
    private static final int GRID_COLUMNS = 6;

    /**
     * Rebuilt on every refresh and never passed to method_37063, so the render and click code
     * below can only reach these buttons through this list.
     */
    private final List<SkinButtonWidget> skinButtons = new ArrayList<>();

// Scroll offset for skin grid
    private int scrollOffset = 0;
    /**
     * Number of pixels the grid can scroll, recomputed from the skin count. scrollOffset is kept
     * between 0 and this value.
     */
    private int maxScroll = 0;
    private static final int SCROLL_SPEED = 10;

    public RivalNpcEditChangeModelScreen(RivalNPCEntity npcEntity) {
        super(class_2561.method_43470("BattleNPC Change Model"));
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Creates the skins folder and default skins before the list is read, so the grid built
        // below includes them.
        SkinFolderUtil.ensureSkinsDir();
        FirstRunBootstrap.ensureDefaults();
        BattleNPCTextureManager.refreshSkins();

        // Centers the 360x225 panel. For example, a 480x300 window gives centerX 60, centerY 37
        // and startY 37 + 205 = 242, and every widget is placed as an offset from these.
        int centerX = (field_22789 - BASE_WIDTH) / 2;
        int centerY = (field_22790 - BASE_HEIGHT) / 2;
        int startY = centerY + BASE_HEIGHT - BUTTON_HEIGHT;

        this.npcName = new TexturedTextFieldWidget(
                this.field_22793,
                centerX + 34,
                startY - 196,
                100,
                14,
                class_2561.method_43470("Enter name...")
        );
        // Prefilled from the entity, but the name is only written back by saveToEntity.
        this.npcName.method_1852(npcEntity.getNpcName());
        this.method_37063(this.npcName);

        addNavigationButtons(centerX, startY);
        addSaveButton(centerX, startY);
        addOpenFolderButton(centerX, startY);
        addRefreshFolderButton(centerX, startY);
// Build scrollable grid of skins
        addSkinButtons(centerX, startY);

        addCyclingWideSlimModel(centerX, startY);
    }

    private void addCyclingWideSlimModel(int centerX, int startY) {
        // Only wide and slim are offered, and any other stored type is shown as WIDE. The entity
        // keeps its type until the toggle is cycled or saveToEntity writes the toggle's value.
        List<NpcType> npcTypes = List.of(NpcType.WIDE, NpcType.SLIM);
        NpcType currentType = npcEntity.getNpcType();
        if (!npcTypes.contains(currentType)) {
            currentType = NpcType.WIDE;
        }
        this.npcTypeToggle = new TexturedCyclingButtonWidget<>(
                centerX + 25,
                startY - 33,
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                npcTypes,
                currentType,
                type -> class_2561.method_43471("kantonpcs.npc_type." + type.name().toLowerCase()),
                npcEntity::setNpcType
        );
        this.method_37063(this.npcTypeToggle);
    }

    private void addNavigationButtons(int centerX, int startY) {
        // Goes back without saving or sending anything. The name edit is dropped, but skin and
        // type picks already sit on the local entity.
        this.method_37063(new TexturedButtonWidget(
                centerX + 11,
                startY - BUTTON_HEIGHT - 182,
                20,
                BUTTON_HEIGHT,
                class_2561.method_43470("<"),
                b -> class_310.method_1551().method_1507(new RivalNpcEditScreen(npcEntity))
        ));
    }

    private void addSaveButton(int centerX, int startY) {
        this.method_37063(new TexturedButtonWidget(
                centerX + 148 + BUTTON_WIDTH + 6,
                startY - BUTTON_HEIGHT - 15,
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                class_2561.method_43470("Save"),
                b -> onClickSave()
        ));
    }

    private void onClickSave() {
        // Refuses to save when the selected path is null or no longer among the loaded skins. The
        // player is told in chat when one is present, and the screen stays open.
        BattleNPCTextureManager.SkinEntry entry = BattleNPCTextureManager.findByPath(selectedSkinPath);
        if (entry == null) {
            if (this.field_22787.field_1724 != null) {
                this.field_22787.field_1724.method_7353(
                        class_2561.method_43470("[KantoNpcs] Select a valid skin before saving."), false
                );
            }
            return;
        }
        // Widget values must reach the entity first so that the NBT written next contains them.
        saveToEntity();

        class_2487 npcData = new class_2487();
        // Serializes using the client world's registry access, and the packet carries the entity's
        // id from method_5667 along with the data.
        npcEntity.writeCustomDataToNbt(npcData, class_310.method_1551().field_1687.method_30349());
        ClientPlayNetworking.send(new SyncRivalNPCDataC2SPacket(
                npcEntity.method_5667(),
                npcData
        ));

        // The change-model screen closes only after a successful send.
        class_310.method_1551().method_1507(new RivalNpcEditScreen(npcEntity));
    }

    private void addOpenFolderButton(int centerX, int startY) {
        this.method_37063(new TexturedButtonWidget(
                centerX + 148,
                startY - BUTTON_HEIGHT - 15,
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                class_2561.method_43470("Open Folder"),
                b -> openSkinsDirectory()
        ));
    }

    private void addRefreshFolderButton(int centerX, int startY) {
        this.method_37063(new TexturedButtonWidget(
                centerX + 340 - BUTTON_WIDTH - 5,
                startY - BUTTON_HEIGHT - 182,
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                class_2561.method_43470("Refresh"),
                b -> {
                    SkinFolderUtil.ensureSkinsDir();
                    FirstRunBootstrap.ensureDefaults();
                    BattleNPCTextureManager.refreshSkins();
                    // Rebuilds the grid from sizes recomputed from the current window, not from
                    // the values captured when the button was made.
                    addSkinButtons(centerXForRebuild(), startYForRebuild());
                }
        ));
    }

    /**
     * Repeats the layout formulas of method_25426. Both must change together, or a rebuilt grid
     * lands away from the area that render and click handling clip to.
     */
    private int centerXForRebuild() {
        return (this.field_22789 - BASE_WIDTH) / 2;
    }

    private int startYForRebuild() {
        return (this.field_22790 - BASE_HEIGHT) / 2 + BASE_HEIGHT - BUTTON_HEIGHT;
    }

    @Override
    public void kantonpcs$refreshServerSkinButtons() {
        addSkinButtons(centerXForRebuild(), startYForRebuild());
    }

    private void openSkinsDirectory() {
        class_310 client = class_310.method_1551();
        try {
            // Creates the config skins folder if it is absent, then hands it to the system to
            // open. Failures reach chat only when a player exists: I/O errors show their message,
            // and other failures show only the exception's class name.
            Path dir = FabricLoader.getInstance().getConfigDir()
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
        // The selection is re-read from the entity on each rebuild. A stored skin missing from the
        // loaded list becomes null, so no button is marked and Save is refused.
        this.selectedSkinPath = (npcEntity.getNpcSkin() != null) ? npcEntity.getNpcSkin().method_12832() : null;
        if (this.selectedSkinPath != null && BattleNPCTextureManager.findByPath(this.selectedSkinPath) == null) {
            this.selectedSkinPath = null;
        }
        int gridStartX = centerX + 140;
        // startY - 165 equals centerY + 40, which is the top of the clip area used by render and
        // click handling.
        int gridStartY = startY - 165;

        // The list is cleared first, otherwise each refresh would stack a second set of buttons.
        skinButtons.clear();
        for (int i = 0; i < skins.size(); i++) {
            BattleNPCTextureManager.SkinEntry entry = skins.get(i);
            class_2960 skinId = entry.id;
            // Lays out buttons in rows of six with a 34 pixel stride. For example, index 7 falls
            // in column 1, row 1, at gridStartX + 34 and gridStartY + 34.
            int x = gridStartX + (i % GRID_COLUMNS) * (GRID_ICON_SIZE + GRID_SPACING);
            int y = gridStartY + (i / GRID_COLUMNS) * (GRID_ICON_SIZE + GRID_SPACING);
            SkinButtonWidget button = new SkinButtonWidget(
                    x, y, GRID_ICON_SIZE, GRID_ICON_SIZE,
                    skinId,
                    skinId.method_12832().equals(selectedSkinPath),
                    selected -> {
                        this.selectedSkinPath = selected.method_12832();
                        npcEntity.setNpcSkin(selected);
                        skinButtons.forEach(b -> b.setSelected(b.getSkinId().equals(selected)));
                    }
            );
            skinButtons.add(button);
        }

        // Three rows are visible. For example, 20 skins give 4 rows and maxScroll (4 - 3) * 34 =
        // 34, while 18 or fewer give 0. Clamping keeps the offset valid when the list shrinks.
        int totalRows = (int) Math.ceil(skins.size() / (double) GRID_COLUMNS);
        int visibleRows = 3;
        maxScroll = Math.max(0, (totalRows - visibleRows) * (GRID_ICON_SIZE + GRID_SPACING));
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // The compound assignment truncates back to int. One notch with verticalAmount 1.0 lowers
        // the offset by 10, moving toward the top. The event is always reported as handled.
        scrollOffset -= (verticalAmount * SCROLL_SPEED);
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
        // The window is 6 * 34 = 204 pixels wide and 3 * 34 - 4 = 98 tall, the same box render
        // clips to.
        int scissorWidth = GRID_COLUMNS * (GRID_ICON_SIZE + GRID_SPACING);
        int scissorHeight = visibleRows * (GRID_ICON_SIZE + GRID_SPACING) - GRID_SPACING;

        if (mouseX >= scissorX && mouseX <= scissorX + scissorWidth &&
                mouseY >= scissorY && mouseY <= scissorY + scissorHeight) {

            for (SkinButtonWidget skinButton : skinButtons) {
                // Buttons keep unscrolled positions, so the offset is subtracted here to match
                // where they were drawn. Clicks outside the window skip the grid, so clipped rows
                // cannot be picked.
                int adjustedY = skinButton.method_46427() - scrollOffset;
                if (mouseX >= skinButton.method_46426() && mouseX <= skinButton.method_46426() + skinButton.method_25368() &&
                        mouseY >= adjustedY && mouseY <= adjustedY + skinButton.method_25364()) {
                    skinButton.method_25348(mouseX, mouseY);
                    return true;
                }
            }
        }
        // Every other click, including those on registered widgets, goes to the inherited
        // handling.
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;

        // The preview is drawn with size -200 and clipped to a 130x130 frame on the left of the
        // panel.
        drawEntity(
                context,
                centerX + 70,
                centerY + 240,
                -200,
                this.npcEntity,
                centerX + 10,
                centerY + 32,
                130,
                130
        );

        int scissorX = centerX + 140;
        int scissorY = centerY + 40;
        int visibleRows = 3;
        int scissorWidth = GRID_COLUMNS * (GRID_ICON_SIZE + GRID_SPACING);
        int scissorHeight = visibleRows * (GRID_ICON_SIZE + GRID_SPACING) - GRID_SPACING;

        context.method_44379(scissorX, scissorY, scissorX + scissorWidth, scissorY + scissorHeight);

        for (SkinButtonWidget button : skinButtons) {
            int originalY = button.method_46427();
            // Each button is moved by the offset only while it is drawn, then restored, so its
            // stored position stays unscrolled for the click test.
            button.method_46419(originalY - scrollOffset);
            button.method_25394(context, mouseX, mouseY, delta);
            button.method_46419(originalY);
        }

        // Disable scissor after grid rendering
        context.method_44380();
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);

        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        // Draws the whole 360x225 texture once, one texture pixel per screen pixel, at the panel
        // origin.
        context.method_25290(
                BACKGROUND_TEXTURE,
                centerX,
                centerY,
                0.0F,
                0.0F,
                BASE_WIDTH,
                BASE_HEIGHT,
                BASE_WIDTH,
                BASE_HEIGHT
        );
    }

    public static void drawEntity(
            class_332 context,
            int x,
            int y,
            int size,
            class_1309 entity,
            int frameX,
            int frameY,
            int frameWidth,
            int frameHeight
    ) {
        class_4587 matrices = context.method_51448();
        matrices.method_22903();

        // Clips the model to the given frame, so a large scale cannot spill over the rest of the
        // panel.
        context.method_44379(frameX, frameY, frameX + frameWidth, frameY + frameHeight);

        matrices.method_22904(x, y, 50.0);
        // Divides size by the value of method_17682, so the model gets a fixed on-screen height.
        // For example, size -200 with a value of 2.0 gives scale -100, which is negative on all
        // three axes.
        float scale = size / entity.method_17682();
        matrices.method_22905(scale, scale, scale);

        // Add 180-degree rotation
        matrices.method_22907(new Quaternionf().rotateY((float)Math.toRadians(180.0)));

        float yaw = entity.method_36454();
        float pitch = entity.method_36455();
        float headYaw = entity.field_6241;
        float bodyYaw = entity.field_6283;
        // The four angles saved above are replaced by a fixed pose for the preview and restored
        // after the draw, so the entity's real orientation is unchanged.
        entity.method_36456(0.0F);
        entity.method_36457(0.0F);
        entity.field_6241 = -20.0F;
        entity.field_6283 = -20.0F;

        class_308.method_24211();
        var dispatcher = class_310.method_1551().method_1561();
        dispatcher.method_3948(false);
        RenderSystem.runAsFancy(() -> {
            dispatcher.method_3954(entity, 0.0, 0.0, 0.0, 0.0F, 1.0F, matrices, context.method_51450(), 15728880);
        });
        dispatcher.method_3948(true);
        class_308.method_24210();

        entity.method_36456(yaw);
        entity.method_36457(pitch);
        entity.field_6241 = headYaw;
        entity.field_6283 = bodyYaw;

        // Flushes the pending draws while the scissor is still active, then disables it.
        context.method_51452();
        context.method_44380();
        // Pops the matrix pushed at the start, so the translation, scale and rotation do not
        // affect later drawing.
        matrices.method_22909();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void saveToEntity() {
        // The skin is applied only when the path matches a loaded skin. The name is always
        // written, and the type only once method_25426 has created the toggle.
        BattleNPCTextureManager.SkinEntry entry = BattleNPCTextureManager.findByPath(selectedSkinPath);
        if (entry != null) {
            npcEntity.setNpcSkin(entry.id);
        }
        npcEntity.setNpcName(this.npcName.method_1882());

        if (npcTypeToggle != null) {
            npcEntity.setNpcType(npcTypeToggle.getValue());
        }
    }
}
