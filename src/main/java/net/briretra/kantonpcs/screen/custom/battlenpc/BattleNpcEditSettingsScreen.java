/*
 * Client-side settings screen for a battle NPC. It edits the NPC's name, size, home position,
 * current position, home yaw, rematch cooldown, sitting state and position lock. Initialization
 * lays out every widget around a 360x225 panel centred in the window and prefills each field from
 * the entity. Save first writes the parsed values into the local entity through saveToEntity, then
 * packs the same field values into an NBT compound sent to the server, then reopens
 * BattleNpcEditScreen. Decimals are shown with commas and parsed back by swapping the comma for a
 * dot. Any field that fails to parse is skipped instead of aborting the save, and the sitting and
 * lock toggles change the local entity as soon as they are clicked.
 */
package net.briretra.kantonpcs.screen.custom.battlenpc;

import java.util.Locale;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.SyncBattleNPCDataC2SPacket;
import net.briretra.kantonpcs.screen.ui.TexturedButtonWidget;
import net.briretra.kantonpcs.screen.ui.TexturedTextFieldWidget;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class BattleNpcEditSettingsScreen extends class_437 implements ISaveableScreen {

    /**
     * The texture is drawn at 360x225 with the same texture size, so the whole image maps one to
     * one onto the panel without scaling.
     */
    private static final class_2960 BG = class_2960.method_60655("kantonpcs", "textures/gui/pokemons_npc_screen.png");
    private static final int BASE_W = 360;
    private static final int BASE_H = 225;
    /**
     * The width of this label also decides where the rematch field starts in method_25426, so
     * longer label text pushes the field right.
     */
    private static final class_2561 REMATCH_LABEL = class_2561.method_43470("Rematch Cooldown Seconds:");
    private static final class_2561 REMATCH_HINT = class_2561.method_43470("(0 = Single Victory)");

    private final BattleNPCEntity npc;

    private TexturedTextFieldWidget nameField;
    private TexturedTextFieldWidget sizeField;

    private TexturedTextFieldWidget homeXField, homeYField, homeZField;
    private TexturedButtonWidget homeXMinus, homeXPlus, homeYMinus, homeYPlus, homeZMinus, homeZPlus;

    private TexturedTextFieldWidget entXField, entYField, entZField;
    private TexturedButtonWidget entXMinus, entXPlus, entYMinus, entYPlus, entZMinus, entZPlus;
    private TexturedTextFieldWidget homeYawField;
    private TexturedTextFieldWidget rematchCooldownField;
    private TexturedButtonWidget sittingToggleBtn;
    /**
     * Local copy of the entity's sitting flag, seeded at init, flipped by the toggle button and
     * written out by both saveToEntity and doSave.
     */
    private boolean sitting;
    private TexturedButtonWidget lockPosToggleBtn;
    /**
     * True when the entity had no gravity or noClip set when the screen opened, and flipped by
     * toggleLockPos.
     */
    private boolean lockPos;

    private TexturedButtonWidget backBtn;
    private TexturedButtonWidget saveBtn;

    /**
     * Top-left corner of the panel, recomputed on every init so a window resize recentres it; the
     * render methods reuse these values.
     */
    private int cx, cy;

    public BattleNpcEditSettingsScreen(BattleNPCEntity npc) {
        super(class_2561.method_43470("Settings"));
        this.npc = npc;
    }

    /**
     * Two decimals in the pt-BR locale use a comma separator, so 12.5 displays as "12,50"; parseD
     * and parseF turn it back.
     */
    private static String fmt(double v) {
        return String.format(Locale.forLanguageTag("pt-BR"), "%.2f", v);
    }

    private static String fmt(float v) {
        return String.format(Locale.forLanguageTag("pt-BR"), "%.2f", v);
    }

    /**
     * Null text counts as "0", and commas become dots, so "12,50" parses to 12.5. Blank or
     * non-numeric text throws NumberFormatException, which every caller catches.
     */
    private static double parseD(TexturedTextFieldWidget f) {
        String t = f.method_1882();
        if (t == null) t = "0";
        t = t.replace(',', '.');
        return Double.parseDouble(t);
    }

    /**
     * Float twin of parseD with the same null, comma and exception behaviour.
     */
    private static float parseF(TexturedTextFieldWidget f) {
        String t = f.method_1882();
        if (t == null) t = "0";
        t = t.replace(',', '.');
        return Float.parseFloat(t);
    }

    /**
     * Null or blank gives 0, and negatives are clamped, so "-5" becomes 0. Commas are not
     * converted, so "1,5" throws.
     */
    private static int parseI(TexturedTextFieldWidget f) {
        String t = f.method_1882();
        if (t == null || t.isBlank()) t = "0";
        return Math.max(0, Integer.parseInt(t.trim()));
    }

    /**
     * Steps a coordinate field, so "10,00" with +0.5 becomes "10,50". Unparsable text resets the
     * field to "0,00" instead of applying the step.
     */
    private void adjust(TexturedTextFieldWidget field, double delta) {
        try {
            double val = parseD(field);
            field.method_1852(fmt(val + delta));
        } catch (NumberFormatException ignored) {
            field.method_1852(fmt(0.0));
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Centres the panel: a 480-wide window gives cx = (480 - 360) / 2 = 60.
        cx = (this.field_22789 - BASE_W) / 2;
        cy = (this.field_22790 - BASE_H) / 2;

        nameField = new TexturedTextFieldWidget(
                this.field_22793,
                cx + 34, cy + 12,
                196, 14,
                class_2561.method_43470("Enter name...")
        );
        nameField.method_1852(npc.getNpcName());
        this.method_37063(nameField);

        sizeField = new TexturedTextFieldWidget(
                this.field_22793,
                cx + 20, cy + 56,
                200, 14,
                class_2561.method_43470("Enter size...")
        );
        sizeField.method_1852(fmt(npc.getNpcSize()));
        this.method_37063(sizeField);

        // Row layout example: X minus at cx+20, field at cx+40, plus at cx+106, then a double gap
        // puts Y at cx+132/152/218 and Z at cx+244/264/330, ending at cx+344 inside the 360 panel.
        int fieldW = 60, btn = 14, gap = 6;
        int rowHomeY = cy + 86;
        int rowEntityY = rowHomeY + 30;

        // Each widget's x is chained off the previous widget, so changing fieldW, btn or gap
        // shifts everything to its right.
        homeXMinus = new TexturedButtonWidget(cx + 20, rowHomeY - 3, btn, btn, class_2561.method_43470("-"),
                b -> adjust(homeXField, -0.5));
        homeXField = new TexturedTextFieldWidget(this.field_22793,
                homeXMinus.method_46426() + btn + gap, rowHomeY, fieldW, btn, class_2561.method_43470("Home X"));
        homeXPlus = new TexturedButtonWidget(homeXField.method_46426() + fieldW + gap, rowHomeY - 3, btn, btn,
                class_2561.method_43470("+"), b -> adjust(homeXField, 0.5));

        homeYMinus = new TexturedButtonWidget(homeXPlus.method_46426() + btn + gap * 2, rowHomeY - 3, btn, btn,
                class_2561.method_43470("-"), b -> adjust(homeYField, -0.5));
        homeYField = new TexturedTextFieldWidget(this.field_22793,
                homeYMinus.method_46426() + btn + gap, rowHomeY, fieldW, btn, class_2561.method_43470("Home Y"));
        homeYPlus = new TexturedButtonWidget(homeYField.method_46426() + fieldW + gap, rowHomeY - 3, btn, btn,
                class_2561.method_43470("+"), b -> adjust(homeYField, 0.5));

        homeZMinus = new TexturedButtonWidget(homeYPlus.method_46426() + btn + gap * 2, rowHomeY - 3, btn, btn,
                class_2561.method_43470("-"), b -> adjust(homeZField, -0.5));
        homeZField = new TexturedTextFieldWidget(this.field_22793,
                homeZMinus.method_46426() + btn + gap, rowHomeY, fieldW, btn, class_2561.method_43470("Home Z"));
        homeZPlus = new TexturedButtonWidget(homeZField.method_46426() + fieldW + gap, rowHomeY - 3, btn, btn,
                class_2561.method_43470("+"), b -> adjust(homeZField, 0.5));

        // The entity position row repeats the home row's chain 30 px lower.
        entXMinus = new TexturedButtonWidget(cx + 20, rowEntityY - 3, btn, btn, class_2561.method_43470("-"),
                b -> adjust(entXField, -0.5));
        entXField = new TexturedTextFieldWidget(this.field_22793,
                entXMinus.method_46426() + btn + gap, rowEntityY, fieldW, btn, class_2561.method_43470("Entity X"));
        entXPlus = new TexturedButtonWidget(entXField.method_46426() + fieldW + gap, rowEntityY - 3, btn, btn,
                class_2561.method_43470("+"), b -> adjust(entXField, 0.5));

        entYMinus = new TexturedButtonWidget(entXPlus.method_46426() + btn + gap * 2, rowEntityY - 3, btn, btn,
                class_2561.method_43470("-"), b -> adjust(entYField, -0.5));
        entYField = new TexturedTextFieldWidget(this.field_22793,
                entYMinus.method_46426() + btn + gap, rowEntityY, fieldW, btn, class_2561.method_43470("Entity Y"));
        entYPlus = new TexturedButtonWidget(entYField.method_46426() + fieldW + gap, rowEntityY - 3, btn, btn,
                class_2561.method_43470("+"), b -> adjust(entYField, 0.5));

        entZMinus = new TexturedButtonWidget(entYPlus.method_46426() + btn + gap * 2, rowEntityY - 3, btn, btn,
                class_2561.method_43470("-"), b -> adjust(entZField, -0.5));
        entZField = new TexturedTextFieldWidget(this.field_22793,
                entZMinus.method_46426() + btn + gap, rowEntityY, fieldW, btn, class_2561.method_43470("Entity Z"));
        entZPlus = new TexturedButtonWidget(entZField.method_46426() + fieldW + gap, rowEntityY - 3, btn, btn,
                class_2561.method_43470("+"), b -> adjust(entZField, 0.5));

        homeYawField = new TexturedTextFieldWidget(this.field_22793,
                cx + 20, rowHomeY + 60, fieldW, btn, class_2561.method_43470("Home Yaw"));
        this.method_37063(homeYawField);

        int rematchLabelX = cx + 20;
        int rematchLabelY = cy + 178;
        // The field sits 8 px past the measured width of the rematch label, which is drawn at the
        // same x and y in method_25394.
        int rematchFieldX = rematchLabelX + this.field_22793.method_27525(REMATCH_LABEL) + 8;
        rematchCooldownField = new TexturedTextFieldWidget(
                this.field_22793,
                rematchFieldX, rematchLabelY,
                38, btn,
                class_2561.method_43470("Seconds")
        );
        this.method_37063(rematchCooldownField);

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

        // Without a stored home the entity's current position is used, so the home fields are
        // never left empty.
        var hp = npc.getHomePosVec();
        if (hp == null) hp = npc.method_19538();
        homeXField.method_1852(fmt(hp.field_1352));
        homeYField.method_1852(fmt(hp.field_1351));
        homeZField.method_1852(fmt(hp.field_1350));

        // These fields show where the entity is when the screen opens; saving moves the entity to
        // whatever they hold.
        entXField.method_1852(fmt(npc.method_23317()));
        entYField.method_1852(fmt(npc.method_23318()));
        entZField.method_1852(fmt(npc.method_23321()));

        homeYawField.method_1852(fmt(npc.getHomeYaw()));
        // Written as a plain integer without locale formatting, matching what parseI accepts.
        rematchCooldownField.method_1852(String.valueOf(npc.getRematchCooldownSeconds()));

        this.sitting = npc.isSitting();
        this.sittingToggleBtn = new TexturedButtonWidget(
            cx + 20 + fieldW + 16,
            rowHomeY + 58,
            110, 20,
            class_2561.method_43470(sitting ? "Sitting: Yes" : "Sitting: No"),
            b -> {
                // The entity is updated on click, so leaving with Back keeps the new sitting
                // state.
                sitting = !sitting;
                sittingToggleBtn.method_25355(class_2561.method_43470(sitting ? "Sitting: Yes" : "Sitting: No"));
                npc.setSitting(sitting);
            }
        );
        this.method_37063(sittingToggleBtn);

        // Lock position toggle
        boolean currentNoGravity = npc.method_5740();
        boolean currentNoClip = false;
        // If reading noClip fails, the lock state depends on gravity alone.
        try { currentNoClip = npc.field_5960; } catch (Throwable ignored) {}
        this.lockPos = currentNoGravity || currentNoClip;

        this.lockPosToggleBtn = new TexturedButtonWidget(
                cx + 20 + fieldW + 16 + 120,
                rowHomeY + 58,
                110, 20,
                class_2561.method_43470(lockPos ? "Lock Pos: Yes" : "Lock Pos: No"),
                b -> toggleLockPos()
        );
        this.method_37063(lockPosToggleBtn);

        // Back button
        this.backBtn = new TexturedButtonWidget(
                cx + 12, cy + 3, 20, 20,
                class_2561.method_43470("<"),
                b -> class_310.method_1551().method_1507(new BattleNpcEditScreen(npc))
        );
        this.method_37063(backBtn);

        // Save button
        this.saveBtn = new TexturedButtonWidget(
                cx + 148 + 96, cy + BASE_H - 55, 90, 20,
                class_2561.method_43470("Save"),
                b -> {
                    // Save applies and sends the changes before returning to the edit screen.
                    doSave();
                    class_310.method_1551().method_1507(new BattleNpcEditScreen(npc));
                }
        );
        this.method_37063(saveBtn);
    }

    /**
     * Applies the lock to the local entity immediately by setting both no-gravity and noClip. When
     * locking, it zeroes velocity and re-applies the current position and angles so the entity
     * stops where it is.
     */
    private void toggleLockPos() {
        this.lockPos = !this.lockPos;
        lockPosToggleBtn.method_25355(class_2561.method_43470(lockPos ? "Lock Pos: Yes" : "Lock Pos: No"));
        npc.method_5875(lockPos);
        try { npc.field_5960 = lockPos; } catch (Throwable ignored) {}
        if (lockPos) {
            class_243 v = class_243.field_1353;
            npc.method_18799(v);
            npc.method_5808(npc.method_23317(), npc.method_23318(), npc.method_23321(), npc.method_36454(), npc.method_36455());
        }
    }

    /**
     * Each numeric group has its own try block, so one bad value drops only its own keys. The
     * three coordinates of a position are written together or not at all.
     */
    private void doSave() {
        this.saveToEntity();

        class_2487 tag = new class_2487();
        // The name is sent as raw text, with no parsing and no check.
        tag.method_10582("NpcName", nameField.method_1882());

        try { tag.method_10548("NpcSize", parseF(sizeField)); } catch (Exception ignored) {}

        try {
            double hx = parseD(homeXField);
            double hy = parseD(homeYField);
            double hz = parseD(homeZField);
            tag.method_10549("HomeX", hx);
            tag.method_10549("HomeY", hy);
            tag.method_10549("HomeZ", hz);
        } catch (Exception ignored) {}

        try { tag.method_10548("HomeYaw", parseF(homeYawField)); } catch (Exception ignored) {}
        // A blank or negative cooldown is sent as 0. Non-integer text throws, and the key is then
        // omitted.
        try { tag.method_10569("RematchCooldownSeconds", parseI(rematchCooldownField)); } catch (Exception ignored) {}

        try {
            double ex = parseD(entXField);
            double ey = parseD(entYField);
            double ez = parseD(entZField);
            tag.method_10549("EntityX", ex);
            tag.method_10549("EntityY", ey);
            tag.method_10549("EntityZ", ez);
        } catch (Exception ignored) {}

        tag.method_10556("Sitting", sitting);
        tag.method_10556("LockPos", lockPos);

        // The packet carries the entity's UUID with the compound, and only keys that parsed
        // successfully are included.
        ClientPlayNetworking.send(new SyncBattleNPCDataC2SPacket(npc.method_5667(), tag));
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);

        // Labels are drawn after super, which puts them on top of the widgets, in white with a
        // shadow.
        ctx.method_51439(this.field_22793, class_2561.method_43470("Npc Size"), cx + 20, cy + 40, 0xFFFFFF, true);
        ctx.method_51439(this.field_22793, class_2561.method_43470("Home Pos"), cx + 20, cy + 70, 0xFFFFFF, true);
        ctx.method_51439(this.field_22793, class_2561.method_43470("Entity Pos"), cx + 20, cy + 100, 0xFFFFFF, true);
        ctx.method_51439(this.field_22793, class_2561.method_43470("Home Yaw"), cx + 20, cy + 130, 0xFFFFFF, true);
        ctx.method_51439(this.field_22793, REMATCH_LABEL, cx + 20, cy + 178, 0xFFFFFF, true);
        ctx.method_51439(this.field_22793, REMATCH_HINT, cx + 20, cy + 190, 0xFFFFFF, true);
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25420(ctx, mouseX, mouseY, delta);
        // The panel texture is drawn after the default background so it is not covered.
        ctx.method_25290(BG, cx, cy, 0f, 0f, BASE_W, BASE_H, BASE_W, BASE_H);
    }

    @Override
    public void saveToEntity() {
        npc.setNpcName(nameField.method_1882());

        try { npc.setNpcSize(parseF(sizeField)); } catch (Exception ignored) {}

        try {
            double hx = parseD(homeXField);
            double hy = parseD(homeYField);
            double hz = parseD(homeZField);
            npc.setHomePos(hx, hy, hz);
        } catch (Exception ignored) {}

        try {
            float yaw = parseF(homeYawField);
            npc.setHomeYaw(yaw);
            // Re-applies the current position with the new yaw, then sets head and body yaw too,
            // so the model faces the saved direction right away.
            npc.method_5808(npc.method_23317(), npc.method_23318(), npc.method_23321(), yaw, npc.method_36455());
            try { npc.method_5847(yaw); } catch (Throwable ignored) {}
            try { npc.method_5636(yaw); } catch (Throwable ignored) {}
        } catch (Exception ignored) {}

        npc.setSitting(this.sitting);

        npc.method_5875(this.lockPos);
        try { npc.field_5960 = this.lockPos; } catch (Throwable ignored) {}
        // A locked entity also has its velocity zeroed so leftover motion does not carry it away.
        if (this.lockPos) {
            class_243 v = class_243.field_1353;
            npc.method_18799(v);
        }

        try {
            double ex = parseD(entXField);
            double ey = parseD(entYField);
            double ez = parseD(entZField);
            // Passes the entity's current yaw, which is the home yaw just applied if that field
            // parsed.
            npc.method_5808(ex, ey, ez, npc.method_36454(), npc.method_36455());
        }catch (Exception ignored) {}

        try {
            // parseI clamps negatives to 0; per the screen's hint, 0 means a single victory.
            npc.setRematchCooldownSeconds(parseI(rematchCooldownField));
        }catch (Exception ignored) {}
    }

    @Override
    public boolean method_25421() { return false; }
}
