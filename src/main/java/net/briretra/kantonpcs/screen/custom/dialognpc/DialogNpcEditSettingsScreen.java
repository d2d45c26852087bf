/*
 * Client-side editor for a dialog NPC's name, size, home position, home yaw, live position and
 * four toggles. Init builds the widgets from the entity's current values and shows them through
 * the fmt helpers with a decimal comma. The parse helpers accept that comma back. The sitting,
 * heal and lock-position toggles write to the local entity as soon as they are clicked, while
 * follow only flips a local flag. Save first pushes the field values onto the local entity through
 * saveToEntity, then packs them into an NBT tag, sends it to the server and returns to the main
 * edit screen; Back returns without either step.
 */
package net.briretra.kantonpcs.screen.custom.dialognpc;

import java.util.Locale;

import net.briretra.kantonpcs.entity.custom.DialogNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.SyncDialogNPCDataC2SPacket;
import net.briretra.kantonpcs.screen.ui.TexturedButtonWidget;
import net.briretra.kantonpcs.screen.ui.TexturedTextFieldWidget;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class DialogNpcEditSettingsScreen extends class_437 implements ISaveableScreen {
    private static final class_2960 BG = class_2960.method_60655("kantonpcs", "textures/gui/pokemons_npc_screen.png");

    /**
     * Panel size in GUI pixels. Init centres the panel with it and renderBackground draws the
     * texture at exactly this size, so changing these also changes the texture region drawn.
     */
    private static final int BASE_W = 360;
    private static final int BASE_H = 225;

    private final DialogNPCEntity npc;

    private TexturedTextFieldWidget nameField;
    private TexturedTextFieldWidget sizeField;

    // HOME POS widgets
    private TexturedTextFieldWidget homeXField, homeYField, homeZField;
    private TexturedButtonWidget homeXMinus, homeXPlus, homeYMinus, homeYPlus, homeZMinus, homeZPlus;

    // ENTITY POS widgets
    private TexturedTextFieldWidget entXField, entYField, entZField;
    private TexturedButtonWidget entXMinus, entXPlus, entYMinus, entYPlus, entZMinus, entZPlus;

    // HOME YAW field
    private TexturedTextFieldWidget homeYawField;

    // toggles
    private TexturedButtonWidget sittingToggleBtn;
    /**
     * Local copies of the toggle states. Each is seeded from the entity in init, and these copies,
     * not the entity, are what doSave sends.
     */
    private boolean sitting;

    private TexturedButtonWidget lockPosToggleBtn;
    private boolean lockPos; // controls lockPos for NPC

    // follow toggle
    private TexturedButtonWidget followToggleBtn;
    private boolean followPlayer;

    private TexturedButtonWidget healToggleBtn;
    private boolean healAfterDialog;

    private TexturedButtonWidget backBtn;
    private TexturedButtonWidget saveBtn;

    /**
     * Top-left corner of the centred panel. It is recomputed on every init and shared by all
     * widget positions and by the labels drawn in render.
     */
    private int cx, cy;

    public DialogNpcEditSettingsScreen(DialogNPCEntity npcEntity) {
        super(class_2561.method_43470("Settings"));
        this.npc = npcEntity;
    }

    private static String fmt(double v) {
        // The pt-BR locale makes the decimal separator a comma, so 10.5 becomes "10,50"; parseD
        // and parseF swap the comma back to a dot before parsing.
        return String.format(Locale.forLanguageTag("pt-BR"), "%.2f", v);
    }
    private static String fmt(float v) {
        return String.format(Locale.forLanguageTag("pt-BR"), "%.2f", v);
    }
    private static double parseD(TexturedTextFieldWidget f) {
        String t = f.method_1882();
        // A null text is read as zero, but empty or non-numeric text still throws
        // NumberFormatException, which every caller catches.
        if (t == null) t = "0";
        return Double.parseDouble(t.replace(',', '.'));
    }
    private static float parseF(TexturedTextFieldWidget f) {
        String t = f.method_1882();
        if (t == null) t = "0";
        return Float.parseFloat(t.replace(',', '.'));
    }

    /**
     * Steps a numeric field by delta, so "10,50" with +0.5 becomes "11,00". Text that doesn't
     * parse is reset to "0,00" instead of being stepped.
     */
    private void adjust(TexturedTextFieldWidget field, double delta) {
        try {
            double val = parseD(field);
            field.method_1852(fmt(val + delta));
        } catch (NumberFormatException ex) {
            field.method_1852(fmt(0.0));
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Centres the panel; a 480x265 scaled window gives cx = 60 and cy = 20.
        cx = (this.field_22789 - BASE_W) / 2;
        cy = (this.field_22790 - BASE_H) / 2;

        // name
        nameField = new TexturedTextFieldWidget(this.field_22793,
                cx + 34, cy + 12, 196, 14, class_2561.method_43470("Enter name..."));
        nameField.method_1852(npc.getNpcName());
        this.method_37063(nameField);

        // npc size
        sizeField = new TexturedTextFieldWidget(this.field_22793,
                cx + 20, cy + 56, 200, 14, class_2561.method_43470("Enter size..."));
        sizeField.method_1852(fmt(npc.getNpcSize()));
        this.method_37063(sizeField);

        // layout constants
        final int fieldW = 60;
        final int btn = 14;
        final int gap = 6;
        // Each coordinate row is a minus button, a field and a plus button. The buttons sit 3 px
        // higher than the field, and each X/Y/Z group starts 2*gap after the previous plus.
        // Traced: X minus at cx+20, field at cx+40, plus at cx+106, Y minus at cx+132, and the Z
        // plus ends at cx+344, inside the 360-wide panel.
        final int rowHomeY = cy + 86;
        final int rowEntityY = rowHomeY + 30;

        // HOME POS X (label separate; we'll draw label in render)
        homeXMinus = new TexturedButtonWidget(
                cx + 20, rowHomeY - 3, btn, btn, class_2561.method_43470("-"),
                btn2 -> adjust(homeXField, -0.5));
        // The button lambdas read homeXField only when clicked, so they can be built before this
        // field is assigned.
        homeXField = new TexturedTextFieldWidget(this.field_22793, homeXMinus.method_46426() + btn + gap, rowHomeY, fieldW, btn, class_2561.method_43470("Home X"));
        homeXPlus = new TexturedButtonWidget(
                homeXField.method_46426() + fieldW + gap, rowHomeY - 3, btn, btn, class_2561.method_43470("+"),
                btn2 -> adjust(homeXField, 0.5));

        // HOME POS Y
        homeYMinus = new TexturedButtonWidget(
                homeXPlus.method_46426() + btn + gap * 2, rowHomeY - 3, btn, btn, class_2561.method_43470("-"),
                btn2 -> adjust(homeYField, -0.5));
        homeYField = new TexturedTextFieldWidget(this.field_22793, homeYMinus.method_46426() + btn + gap, rowHomeY, fieldW, btn, class_2561.method_43470("Home Y"));
        homeYPlus = new TexturedButtonWidget(
                homeYField.method_46426() + fieldW + gap, rowHomeY - 3, btn, btn, class_2561.method_43470("+"),
                btn2 -> adjust(homeYField, 0.5));

        // HOME POS Z
        homeZMinus = new TexturedButtonWidget(
                homeYPlus.method_46426() + btn + gap * 2, rowHomeY - 3, btn, btn, class_2561.method_43470("-"),
                btn2 -> adjust(homeZField, -0.5));
        homeZField = new TexturedTextFieldWidget(this.field_22793, homeZMinus.method_46426() + btn + gap, rowHomeY, fieldW, btn, class_2561.method_43470("Home Z"));
        homeZPlus = new TexturedButtonWidget(
                homeZField.method_46426() + fieldW + gap, rowHomeY - 3, btn, btn, class_2561.method_43470("+"),
                btn2 -> adjust(homeZField, 0.5));

        // ENTITY POS together
        entXMinus = new TexturedButtonWidget(
                cx + 20, rowEntityY - 3, btn, btn, class_2561.method_43470("-"),
                btn2 -> adjust(entXField, -0.5));
        entXField = new TexturedTextFieldWidget(this.field_22793, entXMinus.method_46426() + btn + gap, rowEntityY, fieldW, btn, class_2561.method_43470("Entity X"));
        entXPlus = new TexturedButtonWidget(
                entXField.method_46426() + fieldW + gap, rowEntityY - 3, btn, btn, class_2561.method_43470("+"),
                btn2 -> adjust(entXField, 0.5));

        entYMinus = new TexturedButtonWidget(
                entXPlus.method_46426() + btn + gap * 2, rowEntityY - 3, btn, btn, class_2561.method_43470("-"),
                btn2 -> adjust(entYField, -0.5));
        entYField = new TexturedTextFieldWidget(this.field_22793, entYMinus.method_46426() + btn + gap, rowEntityY, fieldW, btn, class_2561.method_43470("Entity Y"));
        entYPlus = new TexturedButtonWidget(
                entYField.method_46426() + fieldW + gap, rowEntityY - 3, btn, btn, class_2561.method_43470("+"),
                btn2 -> adjust(entYField, 0.5));

        entZMinus = new TexturedButtonWidget(
                entYPlus.method_46426() + btn + gap * 2, rowEntityY - 3, btn, btn, class_2561.method_43470("-"),
                btn2 -> adjust(entZField, -0.5));
        entZField = new TexturedTextFieldWidget(this.field_22793, entZMinus.method_46426() + btn + gap, rowEntityY, fieldW, btn, class_2561.method_43470("Entity Z"));
        entZPlus = new TexturedButtonWidget(
                entZField.method_46426() + fieldW + gap, rowEntityY - 3, btn, btn, class_2561.method_43470("+"),
                btn2 -> adjust(entZField, 0.5));

        // create homeYawField (text) below the home pos row and left aligned (under Home Pos)
        homeYawField = new TexturedTextFieldWidget(this.field_22793, cx + 20, rowHomeY + 60, fieldW, btn, class_2561.method_43470("Home Yaw"));
        // The yaw field sits at cy+146, 16 px under the "Home Yaw" label that render draws at
        // cy+130.
        this.method_37063(homeYawField);

        // Widgets become visible and clickable only once added. The coordinate widgets are added
        // together after all of them exist, because each one's x is taken from its neighbour.
        this.method_37063(homeXMinus);
        this.method_37063(homeXField);
        this.method_37063(homeXPlus);
        this.method_37063(homeYMinus);
        this.method_37063(homeYField);
        this.method_37063(homeYPlus);
        this.method_37063(homeZMinus);
        this.method_37063(homeZField);
        this.method_37063(homeZPlus);
        this.method_37063(entXMinus);
        this.method_37063(entXField);
        this.method_37063(entXPlus);
        this.method_37063(entYMinus);
        this.method_37063(entYField);
        this.method_37063(entYPlus);
        this.method_37063(entZMinus);
        this.method_37063(entZField);
        this.method_37063(entZPlus);

        // initial values: home pos X/Z shown at the block center
        homeXField.method_1852(fmt(npc.getHomePos().method_10263() + 0.5));
        // Y is shown as the raw block Y with no offset, and saveToEntity floors it back without
        // subtracting anything.
        homeYField.method_1852(fmt((double) npc.getHomePos().method_10264()));
        homeZField.method_1852(fmt(npc.getHomePos().method_10260() + 0.5));
        // The entity fields start from the live position; saving moves the entity to whatever they
        // hold at that time.
        entXField.method_1852(fmt(npc.method_23317()));
        entYField.method_1852(fmt(npc.method_23318()));
        entZField.method_1852(fmt(npc.method_23321()));

        // set homeYawField value from NPC
        homeYawField.method_1852(fmt(npc.getHomeYaw()));

        // sitting toggle (to the right of the Home Yaw field)
        this.sitting = npc.isSitting();
        // The sitting toggle sits at cx+96, cy+144 and writes to the local entity on every click,
        // not only on save.
        this.sittingToggleBtn = new TexturedButtonWidget(
                cx + 20 + fieldW + 16, rowHomeY + 58, 110, 20,
                class_2561.method_43470(sitting ? "Sitting: Yes" : "Sitting: No"),
                btn2 -> {
                    sitting = !sitting;
                    sittingToggleBtn.method_25355(class_2561.method_43470(sitting ? "Sitting: Yes" : "Sitting: No"));
                    npc.setSitting(sitting);
                }
        );
        this.method_37063(sittingToggleBtn);

        // Follow and heal are read from the entity before their buttons are built, so the first
        // labels match the entity.
        this.followPlayer = npc.isLookAtPlayer();
        this.healAfterDialog = npc.isHealAfterDialog();

        // The x works out to cx+20 (cx + 96 + 16 - 92), which puts Heal under the Home Yaw field
        // at cy+170. Like sitting, it writes to the entity on each click.
        this.healToggleBtn = new TexturedButtonWidget(
                cx + (fieldW + 36) + 16 - 92,
                rowHomeY + 58 + 26,
                70,
                20,
                class_2561.method_43470(healAfterDialog ? "Heal: Yes" : "Heal: No"),
                btn2 -> {
                    healAfterDialog = !healAfterDialog;
                    healToggleBtn.method_25355(class_2561.method_43470(healAfterDialog ? "Heal: Yes" : "Heal: No"));
                    npc.setHealAfterDialog(healAfterDialog);
                }
        );
        this.method_37063(healToggleBtn);

        // Unlike the other toggles, follow only flips the local flag and its label; the entity
        // gets it only through the LookAtPlayer key that doSave sends.
        this.followToggleBtn = new TexturedButtonWidget(
                cx + 20 + fieldW + 16,
                rowHomeY + 58 + 26,
                110,
                20,
                class_2561.method_43470(followPlayer ? "Follow: Yes" : "Follow: No"),
                btn2 -> {
                    followPlayer = !followPlayer;
                    followToggleBtn.method_25355(class_2561.method_43470(followPlayer ? "Follow: Yes" : "Follow: No"));
                }
        );
        this.method_37063(followToggleBtn);

        // Determine initial lockPos state from the entity's noGravity or noClip flag
        boolean currentNoGravity = npc.method_5740();
        // Stays false if reading the noClip flag throws.
        boolean currentNoClip = false;
        try {
            currentNoClip = npc.field_5960;
        } catch (Throwable ignored) {
        }
        // An entity that already floats or passes through blocks therefore opens with "Lock Pos:
        // Yes".
        this.lockPos = currentNoGravity || currentNoClip;

        // Lock position toggle button
        this.lockPosToggleBtn = new TexturedButtonWidget(
                cx + 20 + fieldW + 16 + 120,
                rowHomeY + 58,
                110,
                20,
                class_2561.method_43470(lockPos ? "Lock Pos: Yes" : "Lock Pos: No"),
                btn2 -> toggleLockPos()
        );
        this.method_37063(lockPosToggleBtn);

        // back & save buttons
        this.backBtn = new TexturedButtonWidget(
                cx + 12, cy + 3, 20, 20, class_2561.method_43470("<"),
                btn2 -> class_310.method_1551().method_1507(new DialogNpcEditScreen(npc)));
        // Back reopens the main edit screen without saving, but toggles already clicked have still
        // changed the local entity.
        this.method_37063(backBtn);

        // Save sits at cx+244, cy+170 and runs doSave before switching screens, so the packet is
        // built while this screen's fields still hold the edits.
        this.saveBtn = new TexturedButtonWidget(
                cx + 148 + 96, cy + BASE_H - 55 , 90, 20, class_2561.method_43470("Save"),
                btn2 -> { doSave(); class_310.method_1551().method_1507(new DialogNpcEditScreen(npc)); });
        this.method_37063(saveBtn);
    }

    /**
     * Flips lockPos and applies it to the local entity at once: no gravity, noClip and, when
     * locking, zero velocity plus a re-set of the current position and angles so the entity stops
     * where it stands.
     */
    private void toggleLockPos() {
        this.lockPos = !this.lockPos;
        lockPosToggleBtn.method_25355(class_2561.method_43470(lockPos ? "Lock Pos: Yes" : "Lock Pos: No"));
        // apply to entity immediately:
        npc.method_5875(lockPos);
        try {
            // update the entity's noClip flag as well
            npc.field_5960 = lockPos;
        } catch (Throwable ignored) {}
        // ensure motion zeroed when locked
        if (lockPos) {
            npc.method_18799(class_243.field_1353);
            // re-apply the current position and angles
            npc.method_5808(npc.method_23317(), npc.method_23318(), npc.method_23321(), npc.method_36454(), npc.method_36455());
        }
    }

    /**
     * Runs saveToEntity first so the client entity updates immediately, then parses the fields
     * again into an NBT tag for the server. Each numeric group has its own try, so a bad field
     * only leaves its own keys out of the tag. The three home coordinates are added all or none,
     * and so are the three entity coordinates.
     */
    private void doSave() {
        saveToEntity();

        // build NBT tag
        class_2487 tag = new class_2487();
        // The name key is always present, even when the field is empty.
        tag.method_10582("NpcName", nameField.method_1882());
        try { tag.method_10548("NpcSize", parseF(sizeField)); } catch (Exception ignored) {}

        // HOME POS as shown: the server keeps doubles as they are, so a block X of 10 shows
        // "10,50" and saves 10.5, the block centre.
        try {
            double hx = parseD(homeXField);
            double hy = parseD(homeYField);
            double hz = parseD(homeZField);
            tag.method_10549("HomeX", hx);
            tag.method_10549("HomeY", hy);
            tag.method_10549("HomeZ", hz);
        } catch (Exception ignored) {}

        // HOME YAW field
        try {
            tag.method_10548("HomeYaw", parseF(homeYawField));
        } catch (Exception ignored) {}

        // ENTITY POS (live position)
        try {
            tag.method_10549("EntityX", parseD(entXField));
            tag.method_10549("EntityY", parseD(entYField));
            tag.method_10549("EntityZ", parseD(entZField));
        } catch (Exception ignored) {}

        // All four toggle states are always sent, including follow and heal, which saveToEntity
        // doesn't set.
        tag.method_10556("Sitting", sitting);
        tag.method_10556("LockPos", lockPos);
        tag.method_10556("LookAtPlayer", followPlayer);
        tag.method_10556("HealAfterDialog", healAfterDialog);

        // The entity's UUID goes with the tag so the receiver can find the NPC.
        ClientPlayNetworking.send(new SyncDialogNPCDataC2SPacket(npc.method_5667(), tag));
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Widgets draw first and the labels go on top. Each label sits 16 px above its field or
        // row: cy+40 over the size field at cy+56, cy+70 over the home row at cy+86, and cy+100
        // over the entity row at cy+116.
        super.method_25394(ctx, mouseX, mouseY, delta);

        // Npc size label (below name)
        ctx.method_51439(this.field_22793, class_2561.method_43470("Npc Size"), cx + 20, cy + 40, 0xFFFFFF, true);

        // Home Pos label above its row
        ctx.method_51439(this.field_22793, class_2561.method_43470("Home Pos"), cx + 20, cy + 70, 0xFFFFFF, true);

        // Entity Pos label above entity row
        ctx.method_51439(this.field_22793, class_2561.method_43470("Entity Pos"), cx + 20, cy + 100, 0xFFFFFF, true);

        // Home Yaw label under the home pos row
        ctx.method_51439(this.field_22793, class_2561.method_43470("Home Yaw"), cx + 20, cy + 130, 0xFFFFFF, true);
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        // The default background is drawn first and the panel texture over it, at cx/cy and full
        // size.
        super.method_25420(ctx, mouseX, mouseY, delta);
        ctx.method_25290(BG, cx, cy, 0.0F, 0.0F, BASE_W, BASE_H, BASE_W, BASE_H);
    }

    /**
     * Applies the field values to the client-side entity in a fixed order: name, size, home
     * position, yaw, sitting, lock state, then position. Each parsed group sits in its own try, so
     * unparseable text skips only that group.
     */
    @Override
    public void saveToEntity() {
        // immediate visual updates to entity (also used by doSave)
        npc.setNpcName(nameField.method_1882());
        try { npc.setNpcSize(parseF(sizeField)); } catch (Exception ignored) {}

        // HOME POS with centralization
        try {
            // Undoes the +0.5 shown for X and Z before flooring. "10,50" gives 10.0 and block 10,
            // "10,20" gives 9.7 and block 9, and "-2,50" gives -3.0 and block -3.
            double hx = parseD(homeXField) - 0.5;
            double hy = parseD(homeYField);
            double hz = parseD(homeZField) - 0.5;
            npc.setHomePos(new class_2338((int)Math.floor(hx), (int)Math.floor(hy), (int)Math.floor(hz)));
        } catch (Exception ignored) {}

        // Yaw is applied before the position step, which re-reads yaw through method_36454 and so
        // keeps the new value. The two further yaw calls each have their own catch, so one failing
        // doesn't skip the other.
        try {
            float yaw = parseF(homeYawField);
            npc.setHomeYaw(yaw);
            npc.method_5808(npc.method_23317(), npc.method_23318(), npc.method_23321(), yaw, npc.method_36455());
            try { npc.method_5847(yaw); } catch (Throwable ignored) {}
            try { npc.method_5636(yaw); } catch (Throwable ignored) {}
        } catch (Exception ignored) {}

        npc.setSitting(sitting);

        // Re-applies lockPos with the same steps as toggleLockPos except the position re-set,
        // which the position step below covers when its fields parse.
        npc.method_5875(lockPos);
        try { npc.field_5960 = lockPos; } catch (Throwable ignored) {}
        if (lockPos) npc.method_18799(class_243.field_1353);

        try {
            double ex = parseD(entXField);
            double ey = parseD(entYField);
            double ez = parseD(entZField);
            npc.method_5808(ex, ey, ez, npc.method_36454(), npc.method_36455());
        } catch (Exception ignored) {}
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override public boolean method_25421() { return false; }
}
