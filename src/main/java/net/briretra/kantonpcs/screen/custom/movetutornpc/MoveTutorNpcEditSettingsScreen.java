/*
 * Client-side settings panel for a move tutor NPC, covering its name, size, home block, current
 * position, home yaw, and the sitting, position-lock and follow flags. Setup builds every widget
 * from the entity's current values and places it relative to the centred panel origin kept in cx
 * and cy, which rendering reuses. The Sitting and Lock Pos toggles change the local entity at
 * once, while the Follow toggle only flips a flag. Save runs doSave, which first writes the fields
 * into the local entity through saveToEntity, then sends an NBT tag of the same values to the
 * server and returns to MoveTutorNpcEditScreen.
 */
package net.briretra.kantonpcs.screen.custom.movetutornpc;

import java.util.Locale;

import net.briretra.kantonpcs.entity.custom.MoveTutorNPCEntity;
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
public class MoveTutorNpcEditSettingsScreen extends class_437 implements ISaveableScreen {

private static final class_2960 BG = class_2960.method_60655("kantonpcs", "textures/gui/pokemons_npc_screen.png");
/**
 * Panel size in pixels; the background is drawn with these same numbers as both draw size and
 * texture size, so the texture appears unscaled.
 */
private static final int BASE_W = 360, BASE_H = 225;

private final MoveTutorNPCEntity npc;

private TexturedTextFieldWidget nameField;
private TexturedTextFieldWidget sizeField;
private TexturedTextFieldWidget homeXField, homeYField, homeZField;
private TexturedButtonWidget homeXMinus, homeXPlus, homeYMinus, homeYPlus, homeZMinus, homeZPlus;
private TexturedTextFieldWidget entXField, entYField, entZField;
private TexturedButtonWidget entXMinus, entXPlus, entYMinus, entYPlus, entZMinus, entZPlus;
private TexturedTextFieldWidget homeYawField;
private TexturedButtonWidget sittingToggleBtn;
private boolean sitting;
private TexturedButtonWidget lockPosToggleBtn;
private boolean lockPos;
private TexturedButtonWidget followToggleBtn;
/**
 * Never written to the entity here; it reaches the server only as the LookAtPlayer key in doSave.
 */
private boolean followPlayer;
private TexturedButtonWidget backBtn;
private TexturedButtonWidget saveBtn;

/**
 * Top-left corner of the panel, recomputed on each init and read by the label and background
 * drawing.
 */
private int cx, cy;

public MoveTutorNpcEditSettingsScreen(MoveTutorNPCEntity npcEntity) {
    super(class_2561.method_43470("Settings"));
    this.npc = npcEntity;
}

/**
 * Formats to two decimals with the pt-BR locale, so the decimal mark is a comma: 10.5 becomes
 * "10,50" and 64 becomes "64,00".
 */
private static String fmt(double v) {
    return String.format(Locale.forLanguageTag("pt-BR"), "%.2f", v);
}

private static String fmt(float v) {
    return String.format(Locale.forLanguageTag("pt-BR"), "%.2f", v);
}

/**
 * Turns commas back into dots, so both "10,50" and "10.50" read as 10.5. Null text counts as zero,
 * but empty or non-numeric text throws NumberFormatException, which every caller catches.
 */
private static double parseD(TexturedTextFieldWidget w) {
    String t = w.method_1882();
    if (t == null) t = "0";
    return Double.parseDouble(t.replace(',', '.'));
}

/**
 * Float twin of parseD with the same comma handling and the same throwing behaviour.
 */
private static float parseF(TexturedTextFieldWidget w) {
    String t = w.method_1882();
    if (t == null) t = "0";
    return Float.parseFloat(t.replace(',', '.'));
}

/**
 * Steps a field by delta and reformats it, so "10,50" plus 0.5 shows "11,00". If the field cannot
 * be parsed, it is reset to "0,00" instead of being stepped.
 */
private void adjust(TexturedTextFieldWidget w, double delta) {
    try { w.method_1852(fmt(parseD(w) + delta)); }
    catch (NumberFormatException ex) { w.method_1852(fmt(0d)); }
}

@Override
protected void method_25426() {
    super.method_25426();

    // Centres the panel; a 480-wide window gives cx = (480 - 360) / 2 = 60, and integer division
    // drops the half pixel on odd remainders.
    this.cx = (this.field_22789 - BASE_W) / 2;
    this.cy = (this.field_22790 - BASE_H) / 2;

    // Name
    this.nameField = new TexturedTextFieldWidget(
        this.field_22793, cx + 34, cy + 12, 196, 14,
        class_2561.method_43470("Enter name...")
    );
    this.nameField.method_1852(this.npc.getNpcName());
    this.method_37063(this.nameField);

    // Size
    this.sizeField = new TexturedTextFieldWidget(
        this.field_22793, cx + 20, cy + 56, 200, 14,
        class_2561.method_43470("Enter size...")
    );
    this.sizeField.method_1852(fmt(this.npc.getNpcSize()));
    this.method_37063(this.sizeField);

    // Home pos
    final int labelW = 60, fieldH = 14, gap = 6;
    // Each axis is a minus button, a field and a plus button, each placed from the previous
    // widget's x. With labelW 60, fieldH 14 and gap 6, the X minus sits at cx+20, the field at
    // cx+40, the plus at cx+106 and the Y minus at cx+132. Buttons sit 3 px above the field row.
    int rowHomeY = cy + 86;

    // The click lambdas read the field references when clicked, not now, so naming homeXField
    // before it is assigned on the next line is fine.
    this.homeXMinus = new TexturedButtonWidget(cx + 20, rowHomeY - 3, fieldH, fieldH, class_2561.method_43470("-"), b -> adjust(homeXField, -0.5));
    this.homeXField = new TexturedTextFieldWidget(this.field_22793, homeXMinus.method_46426() + fieldH + gap, rowHomeY, labelW, fieldH, class_2561.method_43470("Home X"));
    this.homeXPlus = new TexturedButtonWidget(homeXField.method_46426() + labelW + gap, rowHomeY - 3, fieldH, fieldH, class_2561.method_43470("+"), b -> adjust(homeXField, 0.5));

    this.homeYMinus = new TexturedButtonWidget(homeXPlus.method_46426() + fieldH + gap*2, rowHomeY - 3, fieldH, fieldH, class_2561.method_43470("-"), b -> adjust(homeYField, -0.5));
    this.homeYField = new TexturedTextFieldWidget(this.field_22793, homeYMinus.method_46426() + fieldH + gap, rowHomeY, labelW, fieldH, class_2561.method_43470("Home Y"));
    this.homeYPlus = new TexturedButtonWidget(homeYField.method_46426() + labelW + gap, rowHomeY - 3, fieldH, fieldH, class_2561.method_43470("+"), b -> adjust(homeYField, 0.5));

    this.homeZMinus = new TexturedButtonWidget(homeYPlus.method_46426() + fieldH + gap*2, rowHomeY - 3, fieldH, fieldH, class_2561.method_43470("-"), b -> adjust(homeZField, -0.5));
    this.homeZField = new TexturedTextFieldWidget(this.field_22793, homeZMinus.method_46426() + fieldH + gap, rowHomeY, labelW, fieldH, class_2561.method_43470("Home Z"));
    this.homeZPlus = new TexturedButtonWidget(homeZField.method_46426() + labelW + gap, rowHomeY - 3, fieldH, fieldH, class_2561.method_43470("+"), b -> adjust(homeZField, 0.5));

    // The entity-position row repeats the home row layout 30 px lower, again stepping by 0.5.
    int rowEntityY = rowHomeY + 30;
    this.entXMinus = new TexturedButtonWidget(cx + 20, rowEntityY - 3, fieldH, fieldH, class_2561.method_43470("-"), b -> adjust(entXField, -0.5));
    this.entXField = new TexturedTextFieldWidget(this.field_22793, entXMinus.method_46426() + fieldH + gap, rowEntityY, labelW, fieldH, class_2561.method_43470("Entity X"));
    this.entXPlus = new TexturedButtonWidget(entXField.method_46426() + labelW + gap, rowEntityY - 3, fieldH, fieldH, class_2561.method_43470("+"), b -> adjust(entXField, 0.5));

    this.entYMinus = new TexturedButtonWidget(entXPlus.method_46426() + fieldH + gap*2, rowEntityY - 3, fieldH, fieldH, class_2561.method_43470("-"), b -> adjust(entYField, -0.5));
    this.entYField = new TexturedTextFieldWidget(this.field_22793, entYMinus.method_46426() + fieldH + gap, rowEntityY, labelW, fieldH, class_2561.method_43470("Entity Y"));
    this.entYPlus = new TexturedButtonWidget(entYField.method_46426() + labelW + gap, rowEntityY - 3, fieldH, fieldH, class_2561.method_43470("+"), b -> adjust(entYField, 0.5));

    this.entZMinus = new TexturedButtonWidget(entYPlus.method_46426() + fieldH + gap*2, rowEntityY - 3, fieldH, fieldH, class_2561.method_43470("-"), b -> adjust(entZField, -0.5));
    this.entZField = new TexturedTextFieldWidget(this.field_22793, entZMinus.method_46426() + fieldH + gap, rowEntityY, labelW, fieldH, class_2561.method_43470("Entity Z"));
    this.entZPlus = new TexturedButtonWidget(entZField.method_46426() + labelW + gap, rowEntityY - 3, fieldH, fieldH, class_2561.method_43470("+"), b -> adjust(entZField, 0.5));

    // Home yaw
    this.homeYawField = new TexturedTextFieldWidget(this.field_22793, cx + 20, rowHomeY + 60, labelW, fieldH, class_2561.method_43470("Home Yaw"));
    this.method_37063(this.homeYawField);

    this.method_37063(this.homeXMinus);
    this.method_37063(this.homeXField);
    this.method_37063(this.homeXPlus);

    this.method_37063(this.homeYMinus);
    this.method_37063(this.homeYField);
    this.method_37063(this.homeYPlus);

    this.method_37063(this.homeZMinus);
    this.method_37063(this.homeZField);
    this.method_37063(this.homeZPlus);

    this.method_37063(this.entXMinus);
    this.method_37063(this.entXField);
    this.method_37063(this.entXPlus);

    this.method_37063(this.entYMinus);
    this.method_37063(this.entYField);
    this.method_37063(this.entYPlus);

    this.method_37063(this.entZMinus);
    this.method_37063(this.entZField);
    this.method_37063(this.entZPlus);

    // Params values
	this.homeXField.method_1852(fmt(this.npc.getHomePos().method_10263() + 0.5));
	// Home X and Z are shown at the block centre (+0.5) and Y as the block value itself.
	// saveToEntity subtracts the 0.5, so block x 10 shows "10,50" and saves back to block 10.
	this.homeYField.method_1852(fmt((double) this.npc.getHomePos().method_10264()));
	this.homeZField.method_1852(fmt(this.npc.getHomePos().method_10260() + 0.5));
	// Entity fields show the exact current coordinates with no centring offset, unlike the home
	// fields.
	this.entXField.method_1852(fmt(this.npc.method_23317()));
    this.entYField.method_1852(fmt(this.npc.method_23318()));
    this.entZField.method_1852(fmt(this.npc.method_23321()));
    this.homeYawField.method_1852(fmt(this.npc.getHomeYaw()));

    // Sit
    this.sitting = this.npc.isSitting();
    // Sitting is pushed to the local entity on every click, so leaving with Back keeps the local
    // change without any packet being sent.
    this.sittingToggleBtn = new TexturedButtonWidget(
        cx + 20 + labelW + 16, rowHomeY + 58, 110, 20,
        class_2561.method_43470(this.sitting ? "Sitting: Yes" : "Sitting: No"),
        btn -> {
            this.sitting = !this.sitting;
            this.sittingToggleBtn.method_25355(class_2561.method_43470(this.sitting ? "Sitting: Yes" : "Sitting: No"));
            this.npc.setSitting(this.sitting);
        }
    );
    this.method_37063(this.sittingToggleBtn);

    // Follow
    this.followPlayer = this.npc.isLookAtPlayer();
    // Only the flag and label change; nothing on the entity is touched until Save.
    this.followToggleBtn = new TexturedButtonWidget(
        cx + 20 + labelW + 16, rowHomeY + 58 + 26, 110, 20,
        class_2561.method_43470(this.followPlayer ? "Follow: Yes" : "Follow: No"),
        btn -> {
            this.followPlayer = !this.followPlayer;
            this.followToggleBtn.method_25355(class_2561.method_43470(this.followPlayer ? "Follow: Yes" : "Follow: No"));
        }
    );
    this.method_37063(this.followToggleBtn);

    // Position counts as locked if either no-gravity or field_5960 is set; reading field_5960 is
    // guarded so a failure leaves it false.
    boolean currentNoGravity = this.npc.method_5740();
    boolean currentNoClip = false;
    try { currentNoClip = this.npc.field_5960; } catch (Throwable ignored) {}
    this.lockPos = currentNoGravity || currentNoClip;
    // Placed 120 px right of the Sitting button on the same row.
    this.lockPosToggleBtn = new TexturedButtonWidget(
        cx + 20 + labelW + 16 + 120, rowHomeY + 58, 110, 20,
        class_2561.method_43470(this.lockPos ? "Lock Pos: Yes" : "Lock Pos: No"),
        btn -> toggleLockPos()
    );
    this.method_37063(this.lockPosToggleBtn);

    // Buttons
    this.backBtn = new TexturedButtonWidget(
        cx + 12, cy + 3, 20, 20, class_2561.method_43470("<"),
        btn -> class_310.method_1551().method_1507(new MoveTutorNpcEditScreen(this.npc))
    );
    this.method_37063(this.backBtn);

    // Saving applies and sends before switching screens; Back on the line above switches without
    // saving.
    this.saveBtn = new TexturedButtonWidget(
        cx + 148 + 96, cy + BASE_H - 55, 90, 20, class_2561.method_43470("Save"),
        btn -> { doSave(); class_310.method_1551().method_1507(new MoveTutorNpcEditScreen(this.npc)); }
    );
    this.method_37063(this.saveBtn);
}

/**
 * Applies the lock to the local entity immediately, setting both method_5875 and field_5960. When
 * locking, it also replaces velocity with class_243.field_1353 and re-applies the current position
 * and rotation so the entity stays where it is.
 */
private void toggleLockPos() {
    this.lockPos = !this.lockPos;
    this.lockPosToggleBtn.method_25355(class_2561.method_43470(this.lockPos ? "Lock Pos: Yes" : "Lock Pos: No"));

    this.npc.method_5875(this.lockPos);
    try { this.npc.field_5960 = this.lockPos; } catch (Throwable ignored) {}

    if (this.lockPos) {
        this.npc.method_18799(class_243.field_1353);
        this.npc.method_5808(
            this.npc.method_23317(), this.npc.method_23318(), this.npc.method_23321(),
            this.npc.method_36454(), this.npc.method_36455()
        );
    }
}

/**
 * saveToEntity runs first, so the local entity already holds the new values when the tag is built.
 * Each value group sits in its own try, so bad input drops only that group's keys, while the name
 * and the three flags are always sent.
 */
private void doSave() {
    this.saveToEntity();

    class_2487 tag = new class_2487();
    tag.method_10582("NpcName", this.nameField.method_1882());
    // Unparsable size text leaves NpcSize out of the tag.
    try { tag.method_10548("NpcSize", parseF(this.sizeField)); } catch (Exception ignored) {}

    try {
        // The three home keys are all-or-nothing: one bad field leaves HomeX, HomeY and HomeZ all
        // out of the tag. Values go out as shown, which the server keeps: "10,50" gives 10.5, the
        // block centre.
        double hx = parseD(this.homeXField);
        double hy = parseD(this.homeYField);
        double hz = parseD(this.homeZField);
        tag.method_10549("HomeX", hx);
        tag.method_10549("HomeY", hy);
        tag.method_10549("HomeZ", hz);
    } catch (Exception ignored) {}

    try { tag.method_10548("HomeYaw", parseF(this.homeYawField)); } catch (Exception ignored) {}

    // Parsing and writing alternate here, so bad text in Entity Y leaves EntityX in the tag but
    // drops EntityY and EntityZ.
    try {
        tag.method_10549("EntityX", parseD(this.entXField));
        tag.method_10549("EntityY", parseD(this.entYField));
        tag.method_10549("EntityZ", parseD(this.entZField));
    } catch (Exception ignored) {}

    tag.method_10556("Sitting", this.sitting);
    tag.method_10556("LockPos", this.lockPos);
    tag.method_10556("LookAtPlayer", this.followPlayer);

    // The server is told which NPC to update by npc.method_5667().
    ClientPlayNetworking.send(new SyncDialogNPCDataC2SPacket(this.npc.method_5667(), tag));
}

@Override
public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
    super.method_25394(ctx, mouseX, mouseY, delta);
    // Section labels sit above their widgets, for example "Npc Size" at cy+40 with the size field
    // at cy+56.
    ctx.method_51439(this.field_22793, class_2561.method_43470("Npc Size"), this.cx + 20, this.cy + 40, 0xFFFFFF, true);
    ctx.method_51439(this.field_22793, class_2561.method_43470("Home Pos"), this.cx + 20, this.cy + 70, 0xFFFFFF, true);
    ctx.method_51439(this.field_22793, class_2561.method_43470("Entity Pos"), this.cx + 20, this.cy + 100, 0xFFFFFF, true);
    ctx.method_51439(this.field_22793, class_2561.method_43470("Home Yaw"), this.cx + 20, this.cy + 130, 0xFFFFFF, true);
}

@Override
public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
    super.method_25420(ctx, mouseX, mouseY, delta);
    // Draws the whole panel texture at the panel origin without scaling.
    ctx.method_25290(BG, this.cx, this.cy, 0, 0, BASE_W, BASE_H, BASE_W, BASE_H);
}

@Override
public boolean method_25421() {
    return false;
}

@Override
public void saveToEntity() {
    // Mirrors doSave on the local entity. Each group is guarded on its own, so one bad field never
    // blocks the others, and the name is always set.
    this.npc.setNpcName(this.nameField.method_1882());

    try { this.npc.setNpcSize(parseF(this.sizeField)); } catch (Exception ignored) {}

    try {
        // Undoes the +0.5 display offset on X and Z, then floors. "10,50" gives 10.0 and block 10,
        // "10,99" gives 10.49 and block 10, and block -3 shown as "-2,50" gives -3.0 and block -3.
        // Y is only floored, so "64,00" gives 64.
        double hx = parseD(this.homeXField) - 0.5;
        double hy = parseD(this.homeYField);
        double hz = parseD(this.homeZField) - 0.5;

        class_2338 home = new class_2338((int) Math.floor(hx), (int) Math.floor(hy), (int) Math.floor(hz));
        this.npc.setHomePos(home);
    } catch (Exception ignored) {}

    try {
        // The yaw becomes the home yaw and is also applied to the live rotation, keeping the
        // current pitch. Head and body yaw are each set in their own guard.
        float yaw = parseF(this.homeYawField);
        this.npc.setHomeYaw(yaw);

        this.npc.method_5808(this.npc.method_23317(), this.npc.method_23318(), this.npc.method_23321(), yaw, this.npc.method_36455());

        try { this.npc.method_5847(yaw); } catch (Throwable ignored) {}
        try { this.npc.method_5636(yaw); } catch (Throwable ignored) {}
    } catch (Exception ignored) {}

    this.npc.setSitting(this.sitting);

    // The lock flags are re-applied from the screen state so the entity matches the label even if
    // something else changed them. Velocity is cleared only when locking.
    this.npc.method_5875(this.lockPos);
    try { this.npc.field_5960 = this.lockPos; } catch (Throwable ignored) {}
    if (this.lockPos) {
        this.npc.method_18799(class_243.field_1353);
    }

    // Runs after the yaw step, so the rotation read here already includes the new yaw, and the
    // move keeps it.
    try {
        double ex = parseD(this.entXField);
        double ey = parseD(this.entYField);
        double ez = parseD(this.entZField);
        this.npc.method_5808(ex, ey, ez, this.npc.method_36454(), this.npc.method_36455());
    } catch (Exception ignored) {}
}
}
