/*
 * Edits a trader NPC's settings on the client. The screen has text fields for name, size, home
 * position, entity position and home yaw, plus and minus buttons that step coordinates by 0.5, and
 * toggles for sitting, position lock and following the player. Numbers are shown with comma
 * decimals and read back with either comma or dot. Saving first runs saveToEntity on the local
 * entity, then builds a tag from the raw field text and the three toggles and sends it to the
 * server with the entity UUID. The sitting and lock toggles also change the local entity as soon
 * as they are clicked, while follow stays in this screen until it goes into the tag.
 */
package net.briretra.kantonpcs.screen.custom.tradernpc;

import java.util.Locale;

import net.briretra.kantonpcs.entity.custom.TraderNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.SyncTraderNPCDataC2SPacket;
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
public class TraderNpcEditSettingsScreen extends class_437 implements ISaveableScreen {
    private static final class_2960 BG = class_2960.method_60655("kantonpcs", "textures/gui/pokemons_npc_screen.png");
    private static final int BASE_W = 360, BASE_H = 225;
    private final TraderNPCEntity npc;

    private TexturedTextFieldWidget nameField;

    private TexturedTextFieldWidget sizeField;

    private TexturedTextFieldWidget homeXField, homeYField, homeZField;
    private TexturedButtonWidget homeXMinus, homeXPlus, homeYMinus, homeYPlus, homeZMinus, homeZPlus;

    private TexturedTextFieldWidget entXField, entYField, entZField;
    private TexturedButtonWidget entXMinus, entXPlus, entYMinus, entYPlus, entZMinus, entZPlus;

    private TexturedTextFieldWidget homeYawField;

    /**
     * Toggle states, kept in step with their button labels; each one starts from the entity when
     * the screen is built.
     */
    private TexturedButtonWidget sittingToggleBtn;
    private boolean sitting;

    private TexturedButtonWidget lockPosToggleBtn;
    private boolean lockPos;

    private TexturedButtonWidget followToggleBtn;
    private boolean followPlayer;


    private TexturedButtonWidget backBtn;
    private TexturedButtonWidget saveBtn;

    /**
     * Centred panel corner, set in the init and read by both render methods; a resize re-runs the
     * init and so re-centres everything built from it.
     */
    private int cx, cy;

    public TraderNpcEditSettingsScreen(TraderNPCEntity npcEntity) {
        super(class_2561.method_43470("Settings"));
        this.npc = npcEntity;
    }

    /**
     * Formats with two decimals in the pt-BR locale, which uses a comma separator, so 10.5 becomes
     * "10,50".
     */
    private static String fmt(double v) {
        return String.format(Locale.forLanguageTag("pt-BR"), "%.2f", v);
    }
    private static String fmt(float v) {
        return String.format(Locale.forLanguageTag("pt-BR"), "%.2f", v);
    }

    // Accepts both comma and dot as decimal separator
    private static double parseD(TexturedTextFieldWidget f) {
        String t = f.method_1882();
        // A null text becomes "0", but empty or non-numeric text still throws
        // NumberFormatException, which every caller catches; "10,50" is read as 10.5.
        if (t == null) t = "0";
        return Double.parseDouble(t.replace(',', '.'));
    }
    private static float parseF(TexturedTextFieldWidget f) {
        String t = f.method_1882();
        if (t == null) t = "0";
        return Float.parseFloat(t.replace(',', '.'));
    }
    /**
     * Steps a field by delta, so "3,25" plus 0.5 becomes "3,75"; text that cannot be parsed is
     * reset to "0,00" instead of being stepped.
     */
    private void adjust(TexturedTextFieldWidget field, double delta) {
        try {
            double v = parseD(field) + delta;
            field.method_1852(fmt(v));
        } catch (NumberFormatException ex) {
            field.method_1852(fmt(0.0));
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.cx = (this.field_22789 - BASE_W) / 2;
        this.cy = (this.field_22790 - BASE_H) / 2;

        this.nameField = new TexturedTextFieldWidget(this.field_22793, cx + 34, cy + 12, 196, 14, class_2561.method_43470("Enter name..."));
        this.nameField.method_1852(this.npc.getNpcName());
        this.method_37063(this.nameField);

        this.sizeField = new TexturedTextFieldWidget(this.field_22793, cx + 20, cy + 56, 200, 14, class_2561.method_43470("Enter size..."));
        this.sizeField.method_1852(fmt(this.npc.getNpcSize()));
        this.method_37063(this.sizeField);

        final int fieldW = 60;
        final int btn = 14;
        final int gap = 6;

        // The entity row sits 30 pixels below the home row, at cy + 116 against cy + 86.
        int rowHomeY = cy + 86;
        int rowEntityY = rowHomeY + 30;

        // Each row is chained left to right from the previous widget's x. The minus is at cx + 20,
        // the field at cx + 40 and the plus at cx + 106, then a double gap puts the next minus at
        // cx + 132, so the Z plus ends at cx + 344, inside the panel. The click lambdas read the
        // field members only when clicked, so referring to a field that is assigned on the next
        // line works.
        this.homeXMinus = new TexturedButtonWidget(cx + 20, rowHomeY - 3, btn, btn, class_2561.method_43470("-"), b -> adjust(homeXField, -0.5));
        this.homeXField = new TexturedTextFieldWidget(this.field_22793, homeXMinus.method_46426() + btn + gap, rowHomeY, fieldW, btn, class_2561.method_43470("Home X"));
        this.homeXPlus = new TexturedButtonWidget(homeXField.method_46426() + fieldW + gap, rowHomeY - 3, btn, btn, class_2561.method_43470("+"), b -> adjust(homeXField,  0.5));

        this.homeYMinus = new TexturedButtonWidget(homeXPlus.method_46426() + btn + gap * 2, rowHomeY - 3, btn, btn, class_2561.method_43470("-"), b -> adjust(homeYField, -0.5));
        this.homeYField = new TexturedTextFieldWidget(this.field_22793, homeYMinus.method_46426() + btn + gap, rowHomeY, fieldW, btn, class_2561.method_43470("Home Y"));
        this.homeYPlus = new TexturedButtonWidget(homeYField.method_46426() + fieldW + gap, rowHomeY - 3, btn, btn, class_2561.method_43470("+"), b -> adjust(homeYField,  0.5));

        this.homeZMinus = new TexturedButtonWidget(homeYPlus.method_46426() + btn + gap * 2, rowHomeY - 3, btn, btn, class_2561.method_43470("-"), b -> adjust(homeZField, -0.5));
        this.homeZField = new TexturedTextFieldWidget(this.field_22793, homeZMinus.method_46426() + btn + gap, rowHomeY, fieldW, btn, class_2561.method_43470("Home Z"));
        this.homeZPlus = new TexturedButtonWidget(homeZField.method_46426() + fieldW + gap, rowHomeY - 3, btn, btn, class_2561.method_43470("+"), b -> adjust(homeZField,  0.5));

        this.entXMinus = new TexturedButtonWidget(cx + 20, rowEntityY - 3, btn, btn, class_2561.method_43470("-"), b -> adjust(entXField, -0.5));
        this.entXField = new TexturedTextFieldWidget(this.field_22793, entXMinus.method_46426() + btn + gap, rowEntityY, fieldW, btn, class_2561.method_43470("Entity X"));
        this.entXPlus = new TexturedButtonWidget(entXField.method_46426() + fieldW + gap, rowEntityY - 3, btn, btn, class_2561.method_43470("+"), b -> adjust(entXField,  0.5));

        this.entYMinus = new TexturedButtonWidget(entXPlus.method_46426() + btn + gap * 2, rowEntityY - 3, btn, btn, class_2561.method_43470("-"), b -> adjust(entYField, -0.5));
        this.entYField = new TexturedTextFieldWidget(this.field_22793, entYMinus.method_46426() + btn + gap, rowEntityY, fieldW, btn, class_2561.method_43470("Entity Y"));
        this.entYPlus = new TexturedButtonWidget(entYField.method_46426() + fieldW + gap, rowEntityY - 3, btn, btn, class_2561.method_43470("+"), b -> adjust(entYField,  0.5));

        this.entZMinus = new TexturedButtonWidget(entYPlus.method_46426() + btn + gap * 2, rowEntityY - 3, btn, btn, class_2561.method_43470("-"), b -> adjust(entZField, -0.5));
        this.entZField = new TexturedTextFieldWidget(this.field_22793, entZMinus.method_46426() + btn + gap, rowEntityY, fieldW, btn, class_2561.method_43470("Entity Z"));
        this.entZPlus = new TexturedButtonWidget(entZField.method_46426() + fieldW + gap, rowEntityY - 3, btn, btn, class_2561.method_43470("+"), b -> adjust(entZField,  0.5));

        // The home yaw field sits two rows below the home row, at cy + 146.
        this.homeYawField = new TexturedTextFieldWidget(this.field_22793, cx + 20, rowHomeY + 60, fieldW, btn, class_2561.method_43470("Home Yaw"));
        this.method_37063(this.homeYawField);

        this.method_37063(this.homeXMinus); this.method_37063(this.homeXField); this.method_37063(this.homeXPlus);
        this.method_37063(this.homeYMinus); this.method_37063(this.homeYField); this.method_37063(this.homeYPlus);
        this.method_37063(this.homeZMinus); this.method_37063(this.homeZField); this.method_37063(this.homeZPlus);

        this.method_37063(this.entXMinus); this.method_37063(this.entXField); this.method_37063(this.entXPlus);
        this.method_37063(this.entYMinus); this.method_37063(this.entYField); this.method_37063(this.entYPlus);
        this.method_37063(this.entZMinus); this.method_37063(this.entZField); this.method_37063(this.entZPlus);

        // Home X/Z are shown at the block centre; saveToEntity removes the offset again
        this.homeXField.method_1852(fmt(this.safeHomePos().method_10263() + 0.5));
        // Home Y has no offset, so block Y 64 is shown as "64,00".
        this.homeYField.method_1852(fmt((double) this.safeHomePos().method_10264()));
        this.homeZField.method_1852(fmt(this.safeHomePos().method_10260() + 0.5));

        // The entity fields show the exact current position, not a block position.
        this.entXField.method_1852(fmt(this.npc.method_23317()));
        this.entYField.method_1852(fmt(this.npc.method_23318()));
        this.entZField.method_1852(fmt(this.npc.method_23321()));

        this.homeYawField.method_1852(fmt(this.npc.getHomeYaw()));

        this.sitting = this.npc.isSitting();
        this.sittingToggleBtn = new TexturedButtonWidget(
                cx + 20 + fieldW + 16, rowHomeY + 58, 110, 20,
                class_2561.method_43470(sitting ? "Sitting: Yes" : "Sitting: No"),
                b -> {
                    // Sitting is applied to the local entity on every click, before any save.
                    this.sitting = !this.sitting;
                    this.sittingToggleBtn.method_25355(class_2561.method_43470(this.sitting ? "Sitting: Yes" : "Sitting: No"));
                    this.npc.setSitting(this.sitting);
                }
        );
        this.method_37063(this.sittingToggleBtn);

        this.followPlayer = this.npc.isLookAtPlayer();
        this.followToggleBtn = new TexturedButtonWidget(
                cx + 20 + fieldW + 16, rowHomeY + 58 + 26, 110, 20,
                class_2561.method_43470(followPlayer ? "Follow: Yes" : "Follow: No"),
                b -> {
                    // Follow only flips the local flag and label; neither this click nor
                    // saveToEntity touches the entity, so it reaches the NPC only through the
                    // LookAtPlayer entry in the tag.
                    this.followPlayer = !this.followPlayer;
                    this.followToggleBtn.method_25355(class_2561.method_43470(this.followPlayer ? "Follow: Yes" : "Follow: No"));
                }
        );
        this.method_37063(this.followToggleBtn);

        // Lock starts on if either the no-gravity flag or field_5960 is set; that read is guarded,
        // so a failure counts it as false.
        boolean currentNoGravity = this.npc.method_5740();
        boolean currentNoClip = false;
        try { currentNoClip = this.npc.field_5960; } catch (Throwable ignored) {}
        this.lockPos = currentNoGravity || currentNoClip;

        this.lockPosToggleBtn = new TexturedButtonWidget(
                cx + 20 + fieldW + 16 + 120, rowHomeY + 58, 110, 20,
                class_2561.method_43470(lockPos ? "Lock Pos: Yes" : "Lock Pos: No"),
                b -> toggleLockPos()
        );
        this.method_37063(this.lockPosToggleBtn);

        // Back opens the main screen without sending anything: typed values are lost, but sitting
        // and lock changes already applied to the local entity remain.
        this.backBtn = new TexturedButtonWidget(cx + 12, cy + 3, 20, 20, class_2561.method_43470("<"),
                b -> class_310.method_1551().method_1507(new TraderNpcEditScreen(this.npc)));
        this.method_37063(this.backBtn);

        // The packet is sent before the new main screen is created, and that screen reads the
        // values saveToEntity has just applied.
        this.saveBtn = new TexturedButtonWidget(cx + 148 + 96, cy + BASE_H - 55, 90, 20, class_2561.method_43470("Save"),
                b -> { doSave(); class_310.method_1551().method_1507(new TraderNpcEditScreen(this.npc)); });
        this.method_37063(this.saveBtn);
    }

    // Falls back to the NPC's current block when no home is set
    private class_2338 safeHomePos() {
        class_2338 hp = this.npc.getHomePos();
        return (hp != null) ? hp : this.npc.method_24515();
    }

    /**
     * Applies the lock at once by setting both entity flags. When the lock is turned on, the
     * motion is replaced with a constant vector and the entity is re-placed at its own position
     * and rotation; turning it off only clears the flags.
     */
    private void toggleLockPos() {
        this.lockPos = !this.lockPos;
        this.lockPosToggleBtn.method_25355(class_2561.method_43470(this.lockPos ? "Lock Pos: Yes" : "Lock Pos: No"));
        this.npc.method_5875(this.lockPos);
        try { this.npc.field_5960 = this.lockPos; } catch (Throwable ignored) {}

        if (this.lockPos) {
            this.npc.method_18799(class_243.field_1353);
            this.npc.method_5808(this.npc.method_23317(), this.npc.method_23318(), this.npc.method_23321(), this.npc.method_36454(), this.npc.method_36455());
        }
    }

    private void doSave() {

        // The local entity is updated first, and the tag below is built separately from the same
        // field text, so the two can differ, as with the home position.
        this.saveToEntity();

        class_2487 tag = new class_2487();

        // Name and the three toggles are always sent; each number group is in its own try, so a
        // bad field drops only its own keys from the tag.
        tag.method_10582("NpcName", this.nameField.method_1882());

        // An unparsable size leaves NpcSize out of the tag.
        try { tag.method_10548("NpcSize", parseF(this.sizeField)); } catch (Exception ignored) {}

        try {
            // The tag gets the value as shown, which the server keeps, while saveToEntity removes
            // the 0.5 and floors it. For "10,75" the tag holds 10.75 and the entity's home becomes
            // block 10.
            double hx = parseD(this.homeXField);
            double hy = parseD(this.homeYField);
            double hz = parseD(this.homeZField);
            tag.method_10549("HomeX", hx);
            tag.method_10549("HomeY", hy);
            tag.method_10549("HomeZ", hz);
        } catch (Exception ignored) {}

        try { tag.method_10548("HomeYaw", parseF(this.homeYawField)); } catch (Exception ignored) {}

        try {
            // Each key is written right after it is parsed, so if only the Y field is bad, EntityX
            // is sent but EntityY and EntityZ are not.
            tag.method_10549("EntityX", parseD(this.entXField));
            tag.method_10549("EntityY", parseD(this.entYField));
            tag.method_10549("EntityZ", parseD(this.entZField));
        } catch (Exception ignored) {}

        tag.method_10556("Sitting", this.sitting);
        tag.method_10556("LockPos", this.lockPos);
        tag.method_10556("LookAtPlayer", this.followPlayer);

        // Only the UUID and this tag are sent; unlike the main screen's save, the entity's full
        // custom data is not serialized.
        ClientPlayNetworking.send(new SyncTraderNPCDataC2SPacket(this.npc.method_5667(), tag));
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        // Labels are drawn after super so they sit above the background, and each is 16 pixels
        // above its row, for example Home Pos at cy + 70 for the row at cy + 86.
        ctx.method_51439(this.field_22793, class_2561.method_43470("Npc Size"), cx + 20, cy + 40, 0xFFFFFF, true);
        ctx.method_51439(this.field_22793, class_2561.method_43470("Home Pos"), cx + 20, cy + 70, 0xFFFFFF, true);
        ctx.method_51439(this.field_22793, class_2561.method_43470("Entity Pos"), cx + 20, cy + 100, 0xFFFFFF, true);
        ctx.method_51439(this.field_22793, class_2561.method_43470("Home Yaw"), cx + 20, cy + 130, 0xFFFFFF, true);
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25420(ctx, mouseX, mouseY, delta);
        ctx.method_25290(BG, cx, cy, 0, 0, BASE_W, BASE_H, BASE_W, BASE_H);
    }

    @Override
    public void saveToEntity() {
        // The name is always applied; every other step has its own try, so one bad field leaves
        // only that property unchanged.
        this.npc.setNpcName(this.nameField.method_1882());

        try { this.npc.setNpcSize(parseF(this.sizeField)); } catch (Exception ignored) {}

        try {
            double hx = parseD(this.homeXField) - 0.5;
            double hy = parseD(this.homeYField);
            double hz = parseD(this.homeZField) - 0.5;
            // The 0.5 shown on X and Z is removed before flooring, so "-3,20" gives -3.7 and
            // floors to block -4.
            this.npc.setHomePos(new class_2338((int) Math.floor(hx), (int) Math.floor(hy), (int) Math.floor(hz)));
        } catch (Exception ignored) {}

        try {
            // A bad yaw text skips every yaw step: the home yaw, the entity rotation and two
            // further setters, each of which is guarded on its own.
            float yaw = parseF(this.homeYawField);
            this.npc.setHomeYaw(yaw);
            this.npc.method_5808(this.npc.method_23317(), this.npc.method_23318(), this.npc.method_23321(), yaw, this.npc.method_36455());
            try { this.npc.method_5847(yaw); } catch (Throwable ignored) {}
            try { this.npc.method_5636(yaw); } catch (Throwable ignored) {}
        } catch (Exception ignored) {}

        this.npc.setSitting(this.sitting);

        // Lock flags are set again from the toggle state, so they hold even when the toggle was
        // never clicked; while locked, the motion is replaced with the constant vector again.
        this.npc.method_5875(this.lockPos);
        try { this.npc.field_5960 = this.lockPos; } catch (Throwable ignored) {}
        if (this.lockPos) this.npc.method_18799(class_243.field_1353);

        // The move runs last and reuses the entity's current yaw, which the yaw step has just set,
        // so the new home yaw is kept as its facing.
        try {
            double ex = parseD(this.entXField);
            double ey = parseD(this.entYField);
            double ez = parseD(this.entZField);
            this.npc.method_5808(ex, ey, ez, npc.method_36454(), npc.method_36455());
        } catch (Exception ignored) {}
    }

    @Override
    public boolean method_25421() { return false; }
}
