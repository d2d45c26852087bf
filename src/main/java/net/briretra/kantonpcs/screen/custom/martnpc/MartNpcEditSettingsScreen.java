/*
 * Client-side settings screen for one MartNPCEntity. Init builds text fields for name, size, home
 * block position, entity position and home yaw, plus 0.5 step buttons and three toggles, all
 * filled from the entity. Edited values stay in the widgets and the three boolean fields until
 * Save runs doSave. doSave first calls saveToEntity to apply them to the local entity, then packs
 * them into an NBT compound sent with SyncMartNPCDataC2SPacket. The sitting and lock toggles also
 * change the local entity at once, while the follow toggle only changes the flag sent on save.
 * Back and Save both open a new MartNpcEditScreen for the same entity.
 */
package net.briretra.kantonpcs.screen.custom.martnpc;

import java.util.Locale;

import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.SyncMartNPCDataC2SPacket;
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
public class MartNpcEditSettingsScreen extends class_437 implements ISaveableScreen {

    private static final class_2960 BG = class_2960.method_60655("kantonpcs", "textures/gui/pokemons_npc_screen.png");
    private static final int BASE_W = 360;
    private static final int BASE_H = 225;

    /**
     * The one entity this screen reads from and writes to; the back and save buttons pass it on to
     * the edit screen.
     */
    private final MartNPCEntity npc;

    private TexturedTextFieldWidget nameField;
    private TexturedTextFieldWidget sizeField;

    private TexturedTextFieldWidget homeXField;
    private TexturedTextFieldWidget homeYField;
    private TexturedTextFieldWidget homeZField;
    private TexturedButtonWidget homeXMinus, homeXPlus, homeYMinus, homeYPlus, homeZMinus, homeZPlus;

    private TexturedTextFieldWidget entXField;
    private TexturedTextFieldWidget entYField;
    private TexturedTextFieldWidget entZField;
    private TexturedButtonWidget entXMinus, entXPlus, entYMinus, entYPlus, entZMinus, entZPlus;

    private TexturedTextFieldWidget homeYawField;

    private TexturedButtonWidget sittingToggleBtn;
    private boolean sitting;
    private TexturedButtonWidget lockPosToggleBtn;
    /**
     * Initialised in init from the entity's noGravity/noClip flags, so it can start true even if
     * the lock was never set through this screen.
     */
    private boolean lockPos; // mesma flag enviada no NBT (LockPos)
    private TexturedButtonWidget followToggleBtn;
    private boolean followPlayer;

    private TexturedButtonWidget backBtn;
    private TexturedButtonWidget saveBtn;

    /**
     * Top-left corner of the centred panel, set in init and reused by render and the background
     * draw so labels line up with the widgets.
     */
    private int cx, cy;

    public MartNpcEditSettingsScreen(MartNPCEntity npcEntity) {
        super(class_2561.method_43470("Settings"));
        this.npc = npcEntity;
    }

    /**
     * Uses the pt-BR locale, so the decimal mark is a comma and values round to two places: 10.5
     * becomes "10,50" and 3.14159 becomes "3,14".
     */
    private static String fmt(double v) { return String.format(Locale.forLanguageTag("pt-BR"), "%.2f", v); }
    private static String fmt(float v) { return String.format(Locale.forLanguageTag("pt-BR"), "%.2f", v); }

    /**
     * Turns commas back into dots so both fmt output and dot-typed text parse; "10,50" reads as
     * 10.5. Empty or non-numeric text throws NumberFormatException, which every caller catches.
     * Null text is read as 0.
     */
    private static double parseD(TexturedTextFieldWidget f) {
        String t = f.method_1882();
        if (t == null) t = "0";
        return Double.parseDouble(t.replace(',', '.'));
    }
    /**
     * Float twin of parseD with the same comma handling and the same exception on bad text; used
     * for size and yaw.
     */
    private static float parseF(TexturedTextFieldWidget f) {
        String t = f.method_1882();
        if (t == null) t = "0";
        return Float.parseFloat(t.replace(',', '.'));
    }

    /**
     * Backs the plus and minus buttons: "10,50" with +0.5 becomes "11,00". If the field holds text
     * that doesn't parse, it is reset to "0,00" and the delta is not applied.
     */
    private void adjust(TexturedTextFieldWidget field, double delta) {
        try {
            double v = parseD(field);
            v += delta;
            field.method_1852(fmt(v));
        } catch (NumberFormatException e) {
            field.method_1852(fmt(0.0));
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Centres the 360x225 panel; with a 480-wide window cx is 60. A window smaller than the
        // panel gives a negative offset and the panel is clipped.
        cx = (this.field_22789 - BASE_W) / 2;
        cy = (this.field_22790 - BASE_H) / 2;

        nameField = new TexturedTextFieldWidget(field_22793, cx + 34, cy + 12, 196, 14, class_2561.method_43470("Enter name..."));
        nameField.method_1852(npc.getNpcName());
        method_37063(nameField);

        sizeField = new TexturedTextFieldWidget(field_22793, cx + 20, cy + 56, 200, 14, class_2561.method_43470("Enter size..."));
        sizeField.method_1852(fmt(npc.getNpcSize()));
        method_37063(sizeField);

        // Each axis group is minus button, field, plus button: minus at x, field at x+20, plus at
        // x+86. The next group's minus sits 12 pixels after the plus, at x+112.
        int fieldW = 60, btn = 14, gap = 6;

        int rowHomeY = cy + 86;
        int rowEntityY = rowHomeY + 30;

        // Home X
        homeXMinus = new TexturedButtonWidget(cx + 20, rowHomeY - 3, btn, btn, class_2561.method_43470("-"), b -> adjust(homeXField, -0.5));
        // The minus button's lambda above reads homeXField when clicked, not when built, so
        // creating the button before this assignment is fine. The same holds for every axis below.
        homeXField = new TexturedTextFieldWidget(field_22793, homeXMinus.method_46426() + btn + gap, rowHomeY, fieldW, btn, class_2561.method_43470("Home X"));
        homeXPlus  = new TexturedButtonWidget(homeXField.method_46426() + fieldW + gap, rowHomeY - 3, btn, btn, class_2561.method_43470("+"), b -> adjust(homeXField, +0.5));
        // Home Y
        homeYMinus = new TexturedButtonWidget(homeXPlus.method_46426() + btn + gap * 2, rowHomeY - 3, btn, btn, class_2561.method_43470("-"), b -> adjust(homeYField, -0.5));
        homeYField = new TexturedTextFieldWidget(field_22793, homeYMinus.method_46426() + btn + gap, rowHomeY, fieldW, btn, class_2561.method_43470("Home Y"));
        homeYPlus  = new TexturedButtonWidget(homeYField.method_46426() + fieldW + gap, rowHomeY - 3, btn, btn, class_2561.method_43470("+"), b -> adjust(homeYField, +0.5));
        // Home Z
        homeZMinus = new TexturedButtonWidget(homeYPlus.method_46426() + btn + gap * 2, rowHomeY - 3, btn, btn, class_2561.method_43470("-"), b -> adjust(homeZField, -0.5));
        homeZField = new TexturedTextFieldWidget(field_22793, homeZMinus.method_46426() + btn + gap, rowHomeY, fieldW, btn, class_2561.method_43470("Home Z"));
        homeZPlus  = new TexturedButtonWidget(homeZField.method_46426() + fieldW + gap, rowHomeY - 3, btn, btn, class_2561.method_43470("+"), b -> adjust(homeZField, +0.5));

        // Entity X
        entXMinus = new TexturedButtonWidget(cx + 20, rowEntityY - 3, btn, btn, class_2561.method_43470("-"), b -> adjust(entXField, -0.5));
        entXField = new TexturedTextFieldWidget(field_22793, entXMinus.method_46426() + btn + gap, rowEntityY, fieldW, btn, class_2561.method_43470("Entity X"));
        entXPlus  = new TexturedButtonWidget(entXField.method_46426() + fieldW + gap, rowEntityY - 3, btn, btn, class_2561.method_43470("+"), b -> adjust(entXField, +0.5));
        // Entity Y
        entYMinus = new TexturedButtonWidget(entXPlus.method_46426() + btn + gap * 2, rowEntityY - 3, btn, btn, class_2561.method_43470("-"), b -> adjust(entYField, -0.5));
        entYField = new TexturedTextFieldWidget(field_22793, entYMinus.method_46426() + btn + gap, rowEntityY, fieldW, btn, class_2561.method_43470("Entity Y"));
        entYPlus  = new TexturedButtonWidget(entYField.method_46426() + fieldW + gap, rowEntityY - 3, btn, btn, class_2561.method_43470("+"), b -> adjust(entYField, +0.5));
        // Entity Z
        entZMinus = new TexturedButtonWidget(entYPlus.method_46426() + btn + gap * 2, rowEntityY - 3, btn, btn, class_2561.method_43470("-"), b -> adjust(entZField, -0.5));
        entZField = new TexturedTextFieldWidget(field_22793, entZMinus.method_46426() + btn + gap, rowEntityY, fieldW, btn, class_2561.method_43470("Entity Z"));
        entZPlus  = new TexturedButtonWidget(entZField.method_46426() + fieldW + gap, rowEntityY - 3, btn, btn, class_2561.method_43470("+"), b -> adjust(entZField, +0.5));

        // Yaw
        homeYawField = new TexturedTextFieldWidget(field_22793, cx + 20, rowHomeY + 60, fieldW, btn, class_2561.method_43470("Home Yaw"));
        method_37063(homeYawField);

        // Step buttons and coordinate fields are registered only here, after all of them exist.
        // Adding a widget whose lambda names a later field is harmless, but registering a null
        // field would not be.
        method_37063(homeXMinus); method_37063(homeXField); method_37063(homeXPlus);
        method_37063(homeYMinus); method_37063(homeYField); method_37063(homeYPlus);
        method_37063(homeZMinus); method_37063(homeZField); method_37063(homeZPlus);
        method_37063(entXMinus); method_37063(entXField); method_37063(entXPlus);
        method_37063(entYMinus); method_37063(entYField); method_37063(entYPlus);
        method_37063(entZMinus); method_37063(entZField); method_37063(entZPlus);

        // Inicializações com valores do NPC
        class_2338 home = npc.getHomePos();
        // A missing home falls back to a position taken from the entity itself, so the home fields
        // always get a value.
        if (home == null) home = npc.method_24515();
        // X and Z are shown 0.5 higher and Y as is; saveToEntity subtracts the 0.5 again.
        // Example: home X 10 shows "10,50", home X -3 shows "-2,50".
        homeXField.method_1852(fmt(home.method_10263() + 0.5));
        homeYField.method_1852(fmt((double) home.method_10264()));
        homeZField.method_1852(fmt(home.method_10260() + 0.5));

        // Entity coordinates are shown rounded to two decimals. Saving writes the parsed text back
        // as the position, so any finer fraction is dropped even if the field was left untouched.
        entXField.method_1852(fmt(npc.method_23317()));
        entYField.method_1852(fmt(npc.method_23318()));
        entZField.method_1852(fmt(npc.method_23321()));
        // Inicializar campo Home Yaw a partir do NPC
        homeYawField.method_1852(fmt(npc.getHomeYaw()));

        // Botões toggle
        sitting = npc.isSitting();
        // Flips the flag and relabels the button, and also sets sitting on the local entity at
        // once. The server only receives the value through the Sitting key in doSave.
        sittingToggleBtn = new TexturedButtonWidget(cx + 20 + fieldW + 16, rowHomeY + 58, 110, 20, class_2561.method_43470(sitting ? "Sitting: Yes" : "Sitting: No"), b -> {
            sitting = !sitting;
            sittingToggleBtn.method_25355(class_2561.method_43470(sitting ? "Sitting: Yes" : "Sitting: No"));
            // aplicar imediatamente
            npc.setSitting(sitting);
        });
        method_37063(sittingToggleBtn);

        // Toggle para seguir jogador
        followPlayer = npc.isLookAtPlayer();
        // Only flips the local flag and label; nothing is applied to the entity here or in
        // saveToEntity. It reaches the server only as LookAtPlayer in doSave.
        followToggleBtn = new TexturedButtonWidget(cx + 20 + fieldW + 16, rowHomeY + 58 + 26, 110, 20, class_2561.method_43470(followPlayer ? "Follow: Yes" : "Follow: No"), b -> {
            followPlayer = !followPlayer;
            followToggleBtn.method_25355(class_2561.method_43470(followPlayer ? "Follow: Yes" : "Follow: No"));
        });
        method_37063(followToggleBtn);

        // Inicializar lockPos a partir das flags do entity (noGravity/noClip)
        boolean currentNoGravity = npc.method_5740();
        boolean currentNoClip = false;
        try { currentNoClip = npc.field_5960; } catch (Throwable ignored) {}
        // Either of the two flags that toggleLockPos writes counts as locked.
        lockPos = currentNoGravity || currentNoClip;

        lockPosToggleBtn = new TexturedButtonWidget(cx + 20 + fieldW + 16 + 120, rowHomeY + 58, 110, 20, class_2561.method_43470(lockPos ? "Lock Pos: Yes" : "Lock Pos: No"), b -> {
            toggleLockPos();
        });
        method_37063(lockPosToggleBtn);

        backBtn = new TexturedButtonWidget(cx + 12, cy + 3, 20, 20, class_2561.method_43470("<"), b -> {
            class_310.method_1551().method_1507(new MartNpcEditScreen(npc));
        });
        method_37063(backBtn);

        saveBtn = new TexturedButtonWidget(cx + 148 + 96, cy + BASE_H - 55, 90, 20, class_2561.method_43470("Save"), b -> {
            doSave();
            class_310.method_1551().method_1507(new MartNpcEditScreen(npc));
        });
        method_37063(saveBtn);
    }

    /**
     * Writes the same boolean into both entity flags. Locking also zeroes velocity and resets the
     * entity to its current position and rotation, so it stops where it is. Unlocking leaves
     * velocity alone.
     */
    private void toggleLockPos() {
        lockPos = !lockPos;
        lockPosToggleBtn.method_25355(class_2561.method_43470(lockPos ? "Lock Pos: Yes" : "Lock Pos: No"));
        // Aplicar imediatamente no client desativando gravidade e noclip, e zerando velocidade
        npc.method_5875(lockPos);
        try { npc.field_5960 = lockPos; } catch (Throwable ignored) {}
        if (lockPos) {
            npc.method_18799(class_243.field_1353);
            npc.method_5808(npc.method_23317(), npc.method_23318(), npc.method_23321(), npc.method_36454(), npc.method_36455());
        }
    }

    /**
     * Local changes come first so the entity already shows the new state while the packet is in
     * flight. Name, Sitting, LockPos and LookAtPlayer are always written. NpcSize and HomeYaw are
     * left out of the tag when their text does not parse.
     */
    private void doSave() {
        // Aplicar mudanças ao entity localmente (client-side)
        saveToEntity();

        // Enviar via packet genérico para sincronizar com server
        class_2487 tag = new class_2487();
        tag.method_10582("NpcName", nameField.method_1882());
        try { tag.method_10548("NpcSize", parseF(sizeField)); } catch (Exception ignored) {}
        // The three home values are sent together or not at all, as shown: the server keeps
        // doubles as they are, so "10,50" stays at the block centre.
        try {
            double hx = parseD(homeXField);
            double hy = parseD(homeYField);
            double hz = parseD(homeZField);
            tag.method_10549("HomeX", hx);
            tag.method_10549("HomeY", hy);
            tag.method_10549("HomeZ", hz);
        } catch (Exception ignored) {}
        try { tag.method_10548("HomeYaw", parseF(homeYawField)); } catch (Exception ignored) {}
        try {
            tag.method_10549("EntityX", parseD(entXField));
            tag.method_10549("EntityY", parseD(entYField));
            tag.method_10549("EntityZ", parseD(entZField));
        } catch (Exception ignored) {}
        tag.method_10556("Sitting", sitting);
        tag.method_10556("LockPos", lockPos);
        tag.method_10556("LookAtPlayer", followPlayer);

        // The packet carries the entity's id from method_5667 together with the tag, so the
        // receiver can find this NPC.
        ClientPlayNetworking.send(new SyncMartNPCDataC2SPacket(npc.method_5667(), tag));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Labels are drawn after super so they sit on top of the background. Each label sits above
        // the row it names, e.g. "Home Pos" at cy+70 over the fields at cy+86.
        super.method_25394(context, mouseX, mouseY, delta);

        //== Labels ==
        context.method_51439(field_22793, class_2561.method_43470("Npc Size"), cx + 20, cy + 40, 0xFFFFFF, true);
        context.method_51439(field_22793, class_2561.method_43470("Home Pos"), cx + 20, cy + 70, 0xFFFFFF, true);
        context.method_51439(field_22793, class_2561.method_43470("Entity Pos"), cx + 20, cy + 100, 0xFFFFFF, true);
        context.method_51439(field_22793, class_2561.method_43470("Home Yaw"), cx + 20, cy + 130, 0xFFFFFF, true);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        // Texture size equals the drawn size, so the 360x225 image is copied 1:1 with no scaling.
        context.method_25290(BG, cx, cy, 0.0F, 0.0F, BASE_W, BASE_H, BASE_W, BASE_H);
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void saveToEntity() {
        // The name is written unparsed, so an empty field sets an empty name.
        npc.setNpcName(nameField.method_1882());
        try { npc.setNpcSize(parseF(sizeField)); } catch (Exception ignored) {}
        try {
            // Undoes the 0.5 shown in init and floors: "10,50" gives 10, "-2,50" gives -3, and a
            // typed "10,2" gives 9.7, which floors to 9.
            double hx = parseD(homeXField) - 0.5;
            double hy = parseD(homeYField);
            double hz = parseD(homeZField) - 0.5;
            npc.setHomePos(new class_2338((int) Math.floor(hx), (int) Math.floor(hy), (int) Math.floor(hz)));
        } catch (Exception ignored) {}
        // Aplicar Home Yaw no entity e orientar imediatamente (body + head)
        try {
            float yaw = parseF(homeYawField);
            npc.setHomeYaw(yaw);
            // Repositions in place with the new yaw so the body turns now, not on the next update.
            // The two calls below do the same for head and body.
            npc.method_5808(npc.method_23317(), npc.method_23318(), npc.method_23321(), yaw, npc.method_36455());
            // orientar cabeça/body imediatamente
            try { npc.method_5847(yaw); } catch (Throwable ignored) {}
            try { npc.method_5636(yaw); } catch (Throwable ignored) {}
        } catch (Exception ignored) {}
        // aplicar sitting
        npc.setSitting(sitting);
        // aplicar lockPos
        npc.method_5875(lockPos);
        try { npc.field_5960 = lockPos; } catch (Throwable ignored) {}
        // Velocity is zeroed only when locking; unlocking leaves any motion as it was.
        if (lockPos) npc.method_18799(class_243.field_1353);
        try {
            double ex = parseD(entXField);
            double ey = parseD(entYField);
            double ez = parseD(entZField);
            // Uses method_36454 for yaw, which now holds the typed home yaw when that parsed. A
            // bad coordinate skips the whole move.
            npc.method_5808(ex, ey, ez, npc.method_36454(), npc.method_36455());
        } catch (Exception ignored) {}
    }
}
