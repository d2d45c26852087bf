/*
 * Lets the player edit a rival NPC's name, size, home position and yaw, current position, rematch
 * cooldown, sitting flag and position lock. The layout is built in method_25426, which fills each
 * widget from the entity's current values. Numbers are shown with comma decimals and parsed back
 * with the comma turned into a dot, so the text survives a round trip. Save first writes every
 * parsable field straight onto the client-side entity through saveToEntity. doSave then packs the
 * same values into an NBT compound and sends it to the server in a SyncRivalNPCDataC2SPacket.
 */
package net.briretra.kantonpcs.screen.custom.rivalnpc;

import java.util.Locale;

import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.SyncRivalNPCDataC2SPacket;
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
public class RivalNpcEditSettingsScreen extends class_437 implements ISaveableScreen {

    /**
     * The entity being edited. Every setter below writes to this client-side instance, and its
     * UUID addresses the sync packet.
     */
    private final RivalNPCEntity npc;

    private static final class_2960 BG = class_2960.method_60655("kantonpcs","textures/gui/pokemons_npc_screen.png");
    /**
     * Size of the panel and of the background texture, used both for centering and as the texture
     * dimensions in method_25420.
     */
    private static final int BASE_W = 360, BASE_H = 225;
    /**
     * Top-left of the centered panel, recomputed on each method_25426 and shared by the widget
     * layout and the label drawing. For example, a 480×300 window gives cx = 60 and cy = 37.
     */
    private int cx, cy;

    private static final class_2561 REMATCH_LABEL = class_2561.method_43470("Rematch Cooldown Seconds:");
    private static final class_2561 REMATCH_HINT  = class_2561.method_43470("(0 = Single Victory)");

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
     * Local copy of the sitting flag. The toggle button flips it, and saveToEntity and doSave read
     * it.
     */
    private boolean sitting;

    private TexturedButtonWidget lockPosToggleBtn;
    /**
     * Position-lock state, seeded in method_25426 from the entity's no-gravity flag or field_5960.
     */
    private boolean lockPos;

    private TexturedButtonWidget backBtn, saveBtn;

    public RivalNpcEditSettingsScreen(RivalNPCEntity npc) {
        super(class_2561.method_43470("Settings"));
        this.npc = npc;
    }

    /**
     * Formats with two decimals in the pt-BR locale, so 12.5 becomes "12,50". parseD and parseF
     * undo the comma.
     */
    private static String fmt(double v) {
        return String.format(Locale.forLanguageTag("pt-BR"), "%.2f", v);
    }
    private static String fmt(float v) {
        return String.format(Locale.forLanguageTag("pt-BR"), "%.2f", v);
    }
    /**
     * A null text is treated as "0", and commas become dots so "12,50" parses to 12.5. Empty or
     * non-numeric text throws NumberFormatException, which every caller catches.
     */
    private static double parseD(TexturedTextFieldWidget f) {
        String t = f.method_1882();
        if (t == null) t = "0";
        t = t.replace(',', '.');
        return Double.parseDouble(t);
    }
    private static float parseF(TexturedTextFieldWidget f) {
        String t = f.method_1882();
        if (t == null) t = "0";
        t = t.replace(',', '.');
        return Float.parseFloat(t);
    }
    /**
     * Blank text counts as 0, and surrounding spaces are trimmed. Negative values clamp to 0, so
     * "-5" yields 0, while "abc" still throws.
     */
    private static int parseI(TexturedTextFieldWidget f) {
        String t = f.method_1882();
        if (t == null || t.isBlank()) t = "0";
        return Math.max(0, Integer.parseInt(t.trim()));
    }
    /**
     * Backs the ± buttons. For example, "10,00" with +0.5 becomes "10,50", and unparsable text is
     * reset to "0,00" instead of being left broken.
     */
    private void adjust(TexturedTextFieldWidget field, double delta) {
        try {
            double v = parseD(field);
            field.method_1852(fmt(v + delta));
        } catch (NumberFormatException nfe) {
            field.method_1852(fmt(0.0));
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        cx = (this.field_22789 - BASE_W) / 2;
        cy = (this.field_22790 - BASE_H) / 2;

        nameField = new TexturedTextFieldWidget(field_22793, cx + 34, cy + 12, 196, 14, class_2561.method_43470("Enter name..."));
        nameField.method_1852(npc.getNpcName());
        method_37063(nameField);

        sizeField = new TexturedTextFieldWidget(field_22793, cx + 20, cy + 56, 200, 14, class_2561.method_43470("Enter size..."));
        sizeField.method_1852(fmt(npc.getNpcSize()));
        method_37063(sizeField);

        // Each coordinate row is a minus button, a 60-wide field and a plus button. Each widget's
        // x is taken from the previous one. Minus sits at cx+20, the field at cx+40 (20+14+6),
        // plus at cx+106 (40+60+6), and the next minus at cx+132 (106+14+12).
        int fieldW = 60, btn = 14, gap = 6;
        int rowHomeY = cy + 86;
        int rowEntityY = rowHomeY + 30;

        homeXMinus = new TexturedButtonWidget(cx + 20, rowHomeY - 3, btn, btn, class_2561.method_43470("-"), b -> adjust(homeXField, -0.5));
        homeXField = new TexturedTextFieldWidget(field_22793, homeXMinus.method_46426() + btn + gap, rowHomeY, fieldW, btn, class_2561.method_43470("Home X"));
        homeXPlus = new TexturedButtonWidget(homeXField.method_46426() + fieldW + gap, rowHomeY - 3, btn, btn, class_2561.method_43470("+"), b -> adjust(homeXField, 0.5));

        homeYMinus = new TexturedButtonWidget(homeXPlus.method_46426() + btn + gap * 2, rowHomeY - 3, btn, btn, class_2561.method_43470("-"), b -> adjust(homeYField, -0.5));
        homeYField = new TexturedTextFieldWidget(field_22793, homeYMinus.method_46426() + btn + gap, rowHomeY, fieldW, btn, class_2561.method_43470("Home Y"));
        homeYPlus = new TexturedButtonWidget(homeYField.method_46426() + fieldW + gap, rowHomeY - 3, btn, btn, class_2561.method_43470("+"), b -> adjust(homeYField, 0.5));

        homeZMinus = new TexturedButtonWidget(homeYPlus.method_46426() + btn + gap * 2, rowHomeY - 3, btn, btn, class_2561.method_43470("-"), b -> adjust(homeZField, -0.5));
        homeZField = new TexturedTextFieldWidget(field_22793, homeZMinus.method_46426() + btn + gap, rowHomeY, fieldW, btn, class_2561.method_43470("Home Z"));
        homeZPlus = new TexturedButtonWidget(homeZField.method_46426() + fieldW + gap, rowHomeY - 3, btn, btn, class_2561.method_43470("+"), b -> adjust(homeZField, 0.5));

        entXMinus = new TexturedButtonWidget(cx + 20, rowEntityY - 3, btn, btn, class_2561.method_43470("-"), b -> adjust(entXField, -0.5));
        entXField = new TexturedTextFieldWidget(field_22793, entXMinus.method_46426() + btn + gap, rowEntityY, fieldW, btn, class_2561.method_43470("Entity X"));
        entXPlus = new TexturedButtonWidget(entXField.method_46426() + fieldW + gap, rowEntityY - 3, btn, btn, class_2561.method_43470("+"), b -> adjust(entXField, 0.5));

        entYMinus = new TexturedButtonWidget(entXPlus.method_46426() + btn + gap * 2, rowEntityY - 3, btn, btn, class_2561.method_43470("-"), b -> adjust(entYField, -0.5));
        entYField = new TexturedTextFieldWidget(field_22793, entYMinus.method_46426() + btn + gap, rowEntityY, fieldW, btn, class_2561.method_43470("Entity Y"));
        entYPlus = new TexturedButtonWidget(entYField.method_46426() + fieldW + gap, rowEntityY - 3, btn, btn, class_2561.method_43470("+"), b -> adjust(entYField, 0.5));

        entZMinus = new TexturedButtonWidget(entYPlus.method_46426() + btn + gap * 2, rowEntityY - 3, btn, btn, class_2561.method_43470("-"), b -> adjust(entZField, -0.5));
        entZField = new TexturedTextFieldWidget(field_22793, entZMinus.method_46426() + btn + gap, rowEntityY, fieldW, btn, class_2561.method_43470("Entity Z"));
        entZPlus = new TexturedButtonWidget(entZField.method_46426() + fieldW + gap, rowEntityY - 3, btn, btn, class_2561.method_43470("+"), b -> adjust(entZField, 0.5));

        homeYawField = new TexturedTextFieldWidget(field_22793, cx + 20, rowHomeY + 60, fieldW, btn, class_2561.method_43470("Home Yaw"));
        method_37063(homeYawField);

        // Rematch cooldown field sits right after its label
        int rematchLabelX = cx + 20;
        int rematchLabelY = cy + 178;
        // Places the field 8 pixels past the measured width of the label text that method_25394
        // draws at the same spot.
        int rematchFieldX = rematchLabelX + this.field_22793.method_27525(REMATCH_LABEL) + 8;
        rematchCooldownField = new TexturedTextFieldWidget(field_22793, rematchFieldX, rematchLabelY, 38, btn, class_2561.method_43470("Seconds"));
        method_37063(rematchCooldownField);

        method_37063(homeXMinus); method_37063(homeXField); method_37063(homeXPlus);
        method_37063(homeYMinus); method_37063(homeYField); method_37063(homeYPlus);
        method_37063(homeZMinus); method_37063(homeZField); method_37063(homeZPlus);

        method_37063(entXMinus); method_37063(entXField); method_37063(entXPlus);
        method_37063(entYMinus); method_37063(entYField); method_37063(entYPlus);
        method_37063(entZMinus); method_37063(entZField); method_37063(entZPlus);

        class_243 hp = npc.getHomePosVec();
        // When the entity has no home position, the current position is used, so the fields are
        // never left empty.
        if (hp == null) hp = npc.method_19538();
        homeXField.method_1852(fmt(hp.field_1352)); homeYField.method_1852(fmt(hp.field_1351)); homeZField.method_1852(fmt(hp.field_1350));

        entXField.method_1852(fmt(npc.method_23317())); entYField.method_1852(fmt(npc.method_23318())); entZField.method_1852(fmt(npc.method_23321()));

        homeYawField.method_1852(fmt(npc.getHomeYaw()));

        rematchCooldownField.method_1852(String.valueOf(npc.getRematchCooldownSeconds()));

        sitting = npc.isSitting();
        // Unlike the other settings, sitting is pushed to the entity at once on every click, so it
        // sticks on the client even if the player leaves with Back instead of Save.
        sittingToggleBtn = new TexturedButtonWidget(cx + 20 + fieldW + 16, rowHomeY + 58, 110, 20,
                class_2561.method_43470(sitting ? "Sitting: Yes" : "Sitting: No"),
                b -> {
                    sitting = !sitting;
                    sittingToggleBtn.method_25355(class_2561.method_43470(sitting ? "Sitting: Yes" : "Sitting: No"));
                    npc.setSitting(sitting);
                });
        method_37063(sittingToggleBtn);


        boolean currentNoGravity = npc.method_5740();
        // field_5960 is read inside a Throwable guard. If that read fails, lock falls back to the
        // no-gravity flag alone.
        boolean currentNoClip = false;
        try { currentNoClip = npc.field_5960; } catch (Throwable ignored) {}
        lockPos = currentNoGravity || currentNoClip;

        lockPosToggleBtn = new TexturedButtonWidget(cx + 20 + fieldW + 16 + 120, rowHomeY + 58, 110, 20,
                class_2561.method_43470(lockPos ? "Lock Pos: Yes" : "Lock Pos: No"),
                b -> toggleLockPos());
        method_37063(lockPosToggleBtn);

        backBtn = new TexturedButtonWidget(cx + 12, cy + 3, 20, 20, class_2561.method_43470("<"),
                b -> class_310.method_1551().method_1507(new RivalNpcEditScreen(npc)));
        method_37063(backBtn);

        saveBtn = new TexturedButtonWidget(cx + 148 + (90 + 6), cy + BASE_H - 55, 90, 20, class_2561.method_43470("Save"),
                b -> {
                    // saveToEntity runs inside doSave before the packet is built, then the edit
                    // screen is reopened.
                    doSave();
                    class_310.method_1551().method_1507(new RivalNpcEditScreen(npc));
                });
        method_37063(saveBtn);
    }

    /**
     * Applied to the entity immediately, like the sitting toggle. When locking, it passes
     * class_243.field_1353 to method_18799 and re-applies the current position and rotation
     * through method_5808.
     */
    private void toggleLockPos() {
        lockPos = !lockPos;
        lockPosToggleBtn.method_25355(class_2561.method_43470(lockPos ? "Lock Pos: Yes" : "Lock Pos: No"));
        npc.method_5875(lockPos);
        try { npc.field_5960 = lockPos; } catch (Throwable ignored) {}
        if (lockPos) {
            npc.method_18799(class_243.field_1353);
            npc.method_5808(npc.method_23317(), npc.method_23318(), npc.method_23321(), npc.method_36454(), npc.method_36455());
        }
    }

    private void doSave() {
        saveToEntity();

        // Each group of keys is written in its own try block, so an unparsable field only drops
        // its own keys and the rest are still sent. Home X/Y/Z are parsed before any key is
        // written, so they are all-or-nothing. The entity coordinates are written one at a time,
        // so a failure on Y leaves EntityX in the compound.
        class_2487 nbt = new class_2487();
        nbt.method_10582("NpcName", nameField.method_1882());
        try { nbt.method_10548("NpcSize", parseF(sizeField)); } catch (Exception ignored) {}
        try {
            double hx = parseD(homeXField), hy = parseD(homeYField), hz = parseD(homeZField);
            nbt.method_10549("HomeX", hx); nbt.method_10549("HomeY", hy); nbt.method_10549("HomeZ", hz);
        } catch (Exception ignored) {}
        try { nbt.method_10548("HomeYaw", parseF(homeYawField)); } catch (Exception ignored) {}
        try { nbt.method_10569("RematchCooldownSeconds", parseI(rematchCooldownField)); } catch (Exception ignored) {}
        try {
            nbt.method_10549("EntityX", parseD(entXField)); nbt.method_10549("EntityY", parseD(entYField)); nbt.method_10549("EntityZ", parseD(entZField));
        } catch (Exception ignored) {}
        // The sitting and lock flags are always included, whatever the text fields contain.
        nbt.method_10556("Sitting", sitting);
        nbt.method_10556("LockPos", lockPos);

        ClientPlayNetworking.send(new SyncRivalNPCDataC2SPacket(npc.method_5667(), nbt));
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Labels are drawn after super so they appear over the background and widgets. Their y
        // values line up with the widget rows built in method_25426.
        super.method_25394(ctx, mouseX, mouseY, delta);
        ctx.method_51439(field_22793, class_2561.method_43470("Npc Size"), cx + 20, cy + 40, 0xFFFFFF, true);
        ctx.method_51439(field_22793, class_2561.method_43470("Home Pos"), cx + 20, cy + 70, 0xFFFFFF, true);
        ctx.method_51439(field_22793, class_2561.method_43470("Entity Pos"), cx + 20, cy + 100, 0xFFFFFF, true);
        ctx.method_51439(field_22793, class_2561.method_43470("Home Yaw"), cx + 20, cy + 130, 0xFFFFFF, true);


        ctx.method_51439(field_22793, REMATCH_LABEL, cx + 20, cy + 178, 0xFFFFFF, true);
        ctx.method_51439(field_22793, REMATCH_HINT, cx + 20, cy + 190, 0xFFFFFF, true);
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25420(ctx, mouseX, mouseY, delta);
        // Draws the whole 360×225 texture once at the panel origin, with the region and the
        // texture size equal.
        ctx.method_25290(BG, cx, cy, 0.0F, 0.0F, BASE_W, BASE_H, BASE_W, BASE_H);
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void saveToEntity() {
        npc.setNpcName(nameField.method_1882());
        try { npc.setNpcSize(parseF(sizeField)); } catch (Exception ignored) {}
        try {
            double hx = parseD(homeXField), hy = parseD(homeYField), hz = parseD(homeZField);
            npc.setHomePos(hx, hy, hz);
        } catch (Exception ignored) {}
        try {
            float yaw = parseF(homeYawField); npc.setHomeYaw(yaw);
            npc.method_5808(npc.method_23317(), npc.method_23318(), npc.method_23321(), yaw, npc.method_36455());
            try { npc.method_5847(yaw); } catch (Throwable ignored) {}
            try { npc.method_5636(yaw); } catch (Throwable ignored) {}
        } catch (Exception ignored) {}
        npc.setSitting(sitting);
        npc.method_5875(lockPos);
        try { npc.field_5960 = lockPos; } catch (Throwable ignored) {}
        // When locked, the entity also goes through method_18799 with class_243.field_1353 here,
        // matching toggleLockPos.
        if (lockPos) npc.method_18799(class_243.field_1353);
        try {
            double ex = parseD(entXField), ey = parseD(entYField), ez = parseD(entZField);
            npc.method_5808(ex, ey, ez, npc.method_36454(), npc.method_36455());
        } catch (Exception ignored) {}
        // Per the hint text, 0 means a single victory. parseI turns negative input into 0, while
        // non-numeric text leaves the entity's cooldown unchanged.
        try { npc.setRematchCooldownSeconds(parseI(rematchCooldownField)); } catch (Exception ignored) {}
    }
}
