/*
 * Client screen for choosing the skin and wide/slim model of a MartNPCEntity, with a live preview
 * of the entity on the left and a scrollable grid of skin buttons on the right. Setup makes sure
 * the skins folder and defaults exist and reloads the skin list. It then builds the name field,
 * the back, save, open-folder and refresh buttons, the skin grid and the type toggle. The grid
 * buttons are kept in skinButtons rather than added as children, so this class draws them itself
 * inside a scissor at a scrolled Y and routes clicks to them by hand. Skin clicks and toggle
 * presses write to the entity at once, while Save also copies the name, serializes the entity to
 * NBT, sends it to the server and returns to the main edit screen.
 */
package net.briretra.kantonpcs.screen.custom.martnpc;

import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.entity.custom.util.NpcType;
import net.briretra.kantonpcs.network.packet.custom.SyncMartNPCDataC2SPacket;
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
import net.minecraft.class_5455;
import net.minecraft.class_898;

import org.joml.Quaternionf;

/**
 * Selector de skins (client-side preview) para el MartNPC.
 * Muestra una grilla de botones con previews y un entity renderer a la izquierda.
 */
@Environment(EnvType.CLIENT)
public class MartNpcEditChangeModelScreen extends class_437 implements ISaveableScreen, ServerSkinRefreshableScreen {

    /**
     * Entity being edited; skin clicks, the type toggle and saveToEntity all write to it directly,
     * so the preview reflects changes before anything is sent to the server.
     */
    private final MartNPCEntity npcEntity;
    private TexturedCyclingButtonWidget<NpcType> npcTypeToggle;
    /**
     * Null when the entity has no skin or its skin is not in the current list; onClickSave refuses
     * to proceed unless this matches a known skin.
     */
    private String selectedSkinPath; // path del Identifier de la skin seleccionada
    private TexturedTextFieldWidget npcName;

    // UI
    private static final class_2960 BACKGROUND_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/npc_screen.png");
    /**
     * Size of the background texture in pixels; every widget position is an offset from the
     * top-left corner found by centering this box on the screen.
     */
    private static final int BASE_WIDTH = 360;  // ancho base (npc_screen.png)
    private static final int BASE_HEIGHT = 225;

    private static final int BUTTON_WIDTH = 90;
    private static final int BUTTON_HEIGHT = 20;

    // Grid
    private static final int GRID_ICON_SIZE = 30;
    /**
     * Cells start 30 + 4 = 34 pixels apart, so six columns span 204 pixels, the same width the
     * scissor and click area use.
     */
    private static final int GRID_SPACING = 4;
    private static final int GRID_COLUMNS = 6;

    // Scroll
    private final List<SkinButtonWidget> skinButtons = new ArrayList<>(); // ← Guardar botones
    /**
     * Pixels the grid is shifted up; always clamped to 0..maxScroll by the scroll handler and by
     * addSkinButtons.
     */
    private int scrollOffset = 0;
    /**
     * Recomputed on every grid rebuild; stays 0 while all rows fit in the three visible ones.
     */
    private int maxScroll = 0;
    /**
     * A wheel step of 1.0 moves the grid 10 pixels.
     */
    private static final int SCROLL_SPEED = 10; // Píxeles por scroll tick
    public MartNpcEditChangeModelScreen(MartNPCEntity npcEntity) {
        super(class_2561.method_43470("BattleNPC Change Model"));
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Asegura carpeta, defaults y recarga las skins
        SkinFolderUtil.ensureSkinsDir();
        FirstRunBootstrap.ensureDefaults();
        BattleNPCTextureManager.refreshSkins();

        int uiWidth = BASE_WIDTH;
        int uiHeight = BASE_HEIGHT;
        // On a 400x300 screen centerX = 20 and centerY = 37 (integer division of 75), so startY =
        // 37 + 225 - 20 = 242, one button height above the bottom of the background.
        int centerX = (this.field_22789 - uiWidth) / 2;
        int centerY = (this.field_22790 - uiHeight) / 2;
        int startX = centerX;
        int startY = centerY + uiHeight - BUTTON_HEIGHT;

        npcName = new TexturedTextFieldWidget(this.field_22793,startX+34, startY-196,100,14,
                class_2561.method_43470("Enter name..."));
        // Prefills the field with the entity's current name; it is only copied back by
        // saveToEntity.
        npcName.method_1852(npcEntity.getNpcName());
        this.method_37063(npcName);

        addNavigationButtons(centerX, startY);

        addSaveButton(centerX, startY);

        addOpenFolderButton(centerX, startY);

        addRefreshFolderButton(centerX, startY);


        // 1) Selector de skins
        addSkinButtons(centerX, startY);

        // Built last, after the grid; saveToEntity still checks npcTypeToggle for null in case it
        // runs before this.
        addCyclingWideSlimModel(centerX, startY);
    }


    private void addCyclingWideSlimModel(int centerX, int startY) {
        List<NpcType> npcTypes = List.of(NpcType.WIDE, NpcType.SLIM);
        NpcType currentType = npcEntity.getNpcType();
        // Only WIDE and SLIM can be cycled; any other stored type starts the toggle at WIDE, and
        // Save then writes WIDE onto the entity.
        if (!npcTypes.contains(currentType)) currentType = NpcType.WIDE;
        // Each press calls setNpcType with the new value, so the preview changes at once; labels
        // use translation keys such as kantonpcs.npc_type.slim.
        npcTypeToggle = new TexturedCyclingButtonWidget<>(centerX+25, startY-33, 90, 20,
                npcTypes,
                currentType,
                type -> class_2561.method_43471("kantonpcs.npc_type." + type.name().toLowerCase()),
                npcEntity::setNpcType
        );
        this.method_37063(npcTypeToggle);
    }
    private void addNavigationButtons(int centerX, int startY) {
        this.method_37063(new TexturedButtonWidget(centerX + 11, startY - 202, 20, 20,
                class_2561.method_43470("<"),
                (button) -> {
                    // Goes back without sending a packet, but skin and type choices already
                    // written to the entity locally stay on it.
                    class_310.method_1551().method_1507(new MartNpcEditScreen(this.npcEntity));
                }));
    }
    private void addSaveButton(int centerX, int startY) {
        // Placed one button width plus 6 pixels right of Open Folder: 148 + 96 = 244 pixels from
        // centerX.
        this.method_37063(new TexturedButtonWidget(centerX + 148 + (BUTTON_WIDTH + 6), startY - 35, BUTTON_WIDTH, BUTTON_HEIGHT,
                class_2561.method_43470("Save"),
                (button) -> {
                    onClickSave();
                }));
    }
    private void onClickSave() {
        // sin una skin válida seleccionada no se guarda; se avisa al jugador
        BattleNPCTextureManager.SkinEntry entry = BattleNPCTextureManager.findByPath(selectedSkinPath);
        // The skin must be one the texture manager currently knows; otherwise a chat message is
        // shown (if a player exists) and nothing is saved or sent.
        if (entry == null) {
            if (this.field_22787.field_1724 != null) {
                this.field_22787.field_1724.method_7353(
                        class_2561.method_43470("[KantoNpcs] Select a valid skin before saving."), false);
            }
            return;
        }
        // Runs before serializing so the NBT carries this screen's name, skin and type.
        saveToEntity();
        class_2487 npcData = new class_2487();
        class_5455 registryManager = class_310.method_1551().field_1687.method_30349();
        npcEntity.writeCustomDataToNbt(npcData, registryManager);
        // The server side is addressed by the entity's UUID and receives the whole custom-data
        // compound.
        ClientPlayNetworking.send(new SyncMartNPCDataC2SPacket(npcEntity.method_5667(), npcData));
        class_310.method_1551().method_1507(new MartNpcEditScreen(this.npcEntity));    // vuelve al editor principal
    }


    private void addOpenFolderButton(int centerX, int startY) {
        this.method_37063(new TexturedButtonWidget(centerX + 148, startY - 35, BUTTON_WIDTH, BUTTON_HEIGHT,
                class_2561.method_43470("Open Folder"),
                (button) -> openSkinsDirectory()));
    }
    private void addRefreshFolderButton(int centerX, int startY) {
        this.method_37063(
                new TexturedButtonWidget(
                        centerX + 340 - BUTTON_WIDTH -5, startY - 202,
                        BUTTON_WIDTH, BUTTON_HEIGHT,
                        class_2561.method_43470("Refresh"),
                        (btn) -> {
                            SkinFolderUtil.ensureSkinsDir();
                            FirstRunBootstrap.ensureDefaults();
                            BattleNPCTextureManager.refreshSkins();
                            // Rebuilds the grid from the reloaded list; grid positions come from
                            // the current screen size via the helpers below.
                            addSkinButtons(centerXForRebuild(), startYForRebuild());
                        }
                )
        );
    }
    /**
     * Same centering as setup, so rebuilt buttons land exactly where the originals were.
     */
    private int centerXForRebuild() {
        int uiWidth  = BASE_WIDTH;
        int centerX  = (this.field_22789 - uiWidth) / 2;
        return centerX;
    }
    private int startYForRebuild() {
        int uiHeight = BASE_HEIGHT;
        int centerY  = (this.field_22790 - uiHeight) / 2;
        int startY   = centerY + uiHeight - BUTTON_HEIGHT;
        return startY;
    }

    /**
     * Hook from ServerSkinRefreshableScreen; rebuilds the grid from whatever getAvailableSkins
     * returns now and reclamps the scroll offset to the new range.
     */
    @Override
    public void kantonpcs$refreshServerSkinButtons() {
        // regenera la grilla con la lista actual de skins
        addSkinButtons(this.centerXForRebuild(), this.startYForRebuild());
    }



    /**
     * Opens the config/kantonpcs/skins folder in the system file browser, creating it first; an
     * IOException reports its message in chat, any other failure only its class name.
     */
    private void openSkinsDirectory() {
        class_310 client = class_310.method_1551();

        try {
            Path dir = FabricLoader.getInstance()
                    .getConfigDir()
                    .resolve("kantonpcs")
                    .resolve("skins");

            // Por si no existe aún
            Files.createDirectories(dir);

            // Abre el explorador del sistema operativo
            class_156.method_668().method_672(dir.toFile());

        } catch (IOException ioe) {
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43470("[KantoNpcs] Unable to create/open the skins folder: " + ioe.getMessage()), false);
            }
        } catch (Throwable t) {
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43470("[KantoNpcs] Error opening the skins folder: " + t.getClass().getSimpleName()), false);
            }
        }
    }

    /**
     * Rebuilds the whole grid and resets the selection from the entity's current skin, so a
     * refresh keeps whatever skin was last clicked. Index i goes to column i % 6 and row i / 6: i
     * = 7 lands at gridStartX + 34, gridStartY + 34. gridStartY = startY - 165 = centerY + 40, the
     * same top edge the scissor uses.
     */
    private void addSkinButtons(int centerX, int startY) {
        List<BattleNPCTextureManager.SkinEntry> skins = BattleNPCTextureManager.getAvailableSkins();
        selectedSkinPath = npcEntity.getNpcSkin() != null
                ? npcEntity.getNpcSkin().method_12832()
                : null;
        // A stored skin that no longer exists in the list leaves nothing selected, which blocks
        // Save until a new one is picked.
        if (selectedSkinPath != null && BattleNPCTextureManager.findByPath(selectedSkinPath) == null) {
            selectedSkinPath = null;
        }
        int gridStartX = centerX + 140;
        int gridStartY = startY - 165;

        // Cleared first so refreshes replace the buttons instead of appending duplicates.
        skinButtons.clear();  // Limpiar lista anterior
        for (int i = 0; i < skins.size(); i++) {
            BattleNPCTextureManager.SkinEntry entry = skins.get(i);
            class_2960 skinId = entry.id;
            int x = gridStartX + (i % GRID_COLUMNS) * (GRID_ICON_SIZE + GRID_SPACING);
            int y = gridStartY + (i / GRID_COLUMNS) * (GRID_ICON_SIZE + GRID_SPACING);

            SkinButtonWidget button = new SkinButtonWidget(x, y, GRID_ICON_SIZE, GRID_ICON_SIZE, skinId,
                    skinId.method_12832().equals(selectedSkinPath),
                    (selected) -> {
                // Selecting writes the skin to the entity immediately and marks only the button
                // whose id equals the clicked one.
                selectedSkinPath = selected.method_12832();
                npcEntity.setNpcSkin(selected);
                skinButtons.forEach(b -> b.setSelected(b.getSkinId().equals(selected)));
            });
            skinButtons.add(button);

        }

        // With 20 skins: totalRows = ceil(20 / 6) = 4, so maxScroll = (4 - 3) * 34 = 34 pixels;
        // with 18 or fewer skins it is 0.
        int totalRows = (int) Math.ceil(skins.size() / (double) GRID_COLUMNS);
        int visibleRows = 3;
        maxScroll = Math.max(0,(totalRows - visibleRows) * (GRID_ICON_SIZE + GRID_SPACING));
        // Keeps the old offset across rebuilds but pulls it back in range when the list shrinks.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

    }
    /**
     * Consumes every wheel event. Positive verticalAmount scrolls toward the top; the compound
     * assignment narrows the double result back to int.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        scrollOffset -= verticalAmount * SCROLL_SPEED;
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        return true;
    }


    /**
     * Clicks reach the skin buttons only through this method, since they are not registered as
     * children. Testing the visible window first means buttons scrolled out of view cannot be
     * clicked.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {

        // Calcular área visible EXACTA
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        int scissorX = centerX + 140;
        int scissorY = centerY + 40;
        int visibleRows = 3;
        int scissorWidth = GRID_COLUMNS * (GRID_ICON_SIZE + GRID_SPACING);
        int scissorHeight = visibleRows * (GRID_ICON_SIZE + GRID_SPACING) - GRID_SPACING;

        // Verificar si el mouse está dentro del área visible
        if (mouseX >= scissorX && mouseX <= scissorX + scissorWidth &&
                mouseY >= scissorY && mouseY <= scissorY + scissorHeight) {

            for (SkinButtonWidget skinButton : skinButtons) {
                // Stored Y is unscrolled, so the hit test subtracts scrollOffset to match where
                // the button was drawn.
                int adjustedY = skinButton.method_46427() - scrollOffset;

                // Verificar colisión con posición AJUSTADA
                if (mouseX >= skinButton.method_46426() &&
                        mouseX <= skinButton.method_46426() + skinButton.method_25368() &&
                        mouseY >= adjustedY &&
                        mouseY <= adjustedY + skinButton.method_25364()) {

                    // Only the first button under the cursor is activated, and the click is not
                    // passed on to other widgets.
                    skinButton.method_25348(mouseX, mouseY);
                    return true; // Consumir evento
                }
            }
        }

        // Clicks outside the grid go to the normal widgets: name field, toggle and buttons.
        return super.method_25402(mouseX, mouseY, button);
    }


    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        // Preview box is 130x130 at centerX + 10, centerY + 32; the entity is anchored below it at
        // centerY + 240 and clipped to the box.
        drawEntity(context, centerX + 70, centerY + 240, -200, npcEntity,
                centerX + 10, centerY + 32, 130, 130);
        int scissorX = centerX + 140;
        int scissorY = centerY + 40;
        int visibleRows = 3;
        int scissorWidth = GRID_COLUMNS * (GRID_ICON_SIZE + GRID_SPACING);
        int scissorHeight = visibleRows * (GRID_ICON_SIZE + GRID_SPACING) - GRID_SPACING;
        // Grid clip rectangle: 204 pixels wide and 3 * 34 - 4 = 98 pixels tall, starting at
        // centerX + 140, centerY + 40.
        context.method_44379(scissorX, scissorY, scissorX + scissorWidth, scissorY + scissorHeight);
        for (SkinButtonWidget button : skinButtons) {

            // Y is moved only while drawing and restored right after, so stored positions stay
            // unscrolled for hit testing.
            int originalY = button.method_46427();

            // Ajustar posición con scroll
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
        // Draws the full 360x225 texture 1:1, centered the same way as every widget offset.
        context.method_25290(BACKGROUND_TEXTURE, centerX, centerY, 0, 0, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);

    }

    // -------- Entity renderer --------
    public static void drawEntity(class_332 context, int x, int y, int size, class_1309 le, int scissorX,
                                  int scissorY, int scissorWidth, int scissorHeight ) {
        // Draws a living entity as a static GUI preview clipped to the given box. It saves the
        // entity's rotations, poses it facing forward with a fixed turn, renders it without
        // shadows, then restores everything. The push here is matched by the pop at the end.
        class_4587 matrixStack = context.method_51448();
        matrixStack.method_22903();

        context.method_44379(scissorX, scissorY, scissorX + scissorWidth, scissorY + scissorHeight);
        matrixStack.method_22904(x, y, 50.0);
        // Scale maps the entity's height to size pixels; with size -200 and a height of 1.8 the
        // factor is about -111 on all three axes, so a negative size mirrors the model.
        float scale = size / le.method_17682();
        matrixStack.method_22905(scale, scale, scale);
        Quaternionf rotation = new Quaternionf().rotateY((float) Math.toRadians(180));
        matrixStack.method_22907(rotation);
        // The real yaw, pitch, head and body yaw are saved because the preview pose is written
        // onto the live entity.
        float originalYaw = le.method_36454();
        float originalPitch = le.method_36455();
        float originalHeadYaw = le.field_6241;
        float originalBodyYaw = le.field_6283;

        le.method_36456(0);
        le.method_36457(0);
        le.field_6241 = -20F;
        le.field_6283 = -20F;

        class_308.method_24211();
        class_898 entityRenderDispatcher = class_310.method_1551().method_1561();
        // Shadows are switched off for this draw only and turned back on after it.
        entityRenderDispatcher.method_3948(false);
        RenderSystem.runAsFancy(() ->
                entityRenderDispatcher.method_3954(le, 0.0, 0.0, 0.0, 0.0F, 1.0F, matrixStack,
                        context.method_51450(), 15728880)
        );
        entityRenderDispatcher.method_3948(true);
        class_308.method_24210();

        // Restores the saved angles so the preview pose does not leak into the entity's normal
        // rendering.
        le.method_36456(originalYaw);
        le.method_36457(originalPitch);
        le.field_6241 = originalHeadYaw;
        le.field_6283 = originalBodyYaw;

        // Flushes buffered geometry while the scissor is still on, so the model is clipped to the
        // preview box.
        context.method_51452();
        context.method_44380();
        matrixStack.method_22909();
    }

    /**
     * Keeps the game running while this screen is open.
     */
    @Override public boolean method_25421() { return false; }

    /**
     * The skin is written only when selectedSkinPath matches a known skin; the name is always
     * copied, and the type only once the toggle exists.
     */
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
