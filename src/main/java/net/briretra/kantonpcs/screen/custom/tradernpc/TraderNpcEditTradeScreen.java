/*
 * Client screen for editing a trader NPC's trade: its name, the requested and offered species, the
 * offer level and gender, and an unlimited flag. Setup places every widget relative to a centered
 * 360x225 panel and fills the fields from the entity. It then attaches input filters and change
 * listeners that recompute whether Save is enabled. Save writes the fields into the local entity
 * through saveToEntity, copies them into NBT that is sent with the entity's UUID in a packet, then
 * opens TraderNpcEditScreen. The back button opens that screen without saving.
 */
package net.briretra.kantonpcs.screen.custom.tradernpc;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;

import java.text.Normalizer;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.briretra.kantonpcs.entity.custom.TraderNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.SyncTraderNPCDataC2SPacket;
import net.briretra.kantonpcs.screen.ui.TexturedButtonWidget;
import net.briretra.kantonpcs.screen.ui.TexturedCyclingButtonWidget;
import net.briretra.kantonpcs.screen.ui.TexturedTextFieldWidget;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class TraderNpcEditTradeScreen extends class_437 implements ISaveableScreen {
    /**
     * Entity edited in place on the client; saveToEntity writes into it before the Save handler
     * reads its getters back for the packet.
     */
    private final TraderNPCEntity npcEntity;
    private boolean suppressChangeEvent = false;

    private static final class_2960 BACKGROUND_TEXTURE =
            class_2960.method_60655("kantonpcs", "textures/gui/pokemons_npc_screen.png");

    /**
     * Size of the background texture and the panel; all layout offsets below are relative to the
     * centered origin cx, cy.
     */
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;

    private TexturedCyclingButtonWidget<Boolean> unlimitedToggle;

    private TexturedTextFieldWidget npcName;
    private TexturedTextFieldWidget requestField;
    private TexturedTextFieldWidget offerField;
    private TexturedTextFieldWidget offerLevelField;
    private TexturedTextFieldWidget offerGenderField;
    private TexturedButtonWidget saveBtn;
    private TexturedButtonWidget backBtn;

    private int cx, cy;

    /**
     * Positions are assigned in the setup method each time it runs, so they follow the current
     * screen size; the width and height initializers are fixed.
     */
    private int BACK_BTN_X ,BACK_BTN_Y;
    private int BACK_BTN_W = 20, BACK_BTN_H = 20;

    private int NAME_X, NAME_Y;
    private int NAME_W = 100, NAME_H = 14;

    private int AREA_X, AREA_Y, AREA_W, AREA_H;

    private int REQ_LABEL_X, REQ_LABEL_Y;
    private int REQ_FIELD_X, REQ_FIELD_Y, REQ_FIELD_W, REQ_FIELD_H;

    private int OFF_LABEL_X, OFF_LABEL_Y;
    private int OFF_FIELD_X, OFF_FIELD_Y, OFF_FIELD_W, OFF_FIELD_H;

    private int LVL_LABEL_X, LVL_LABEL_Y;
    private int LVL_FIELD_X, LVL_FIELD_Y, LVL_FIELD_W, LVL_FIELD_H;

    private int GND_LABEL_X, GND_LABEL_Y;
    private int GND_FIELD_X, GND_FIELD_Y, GND_FIELD_W, GND_FIELD_H;

    private int TOG_X, TOG_Y, TOG_W = 180, TOG_H = 20;

    private int SAVE_X, SAVE_Y, SAVE_W = 90, SAVE_H = 20;

    public TraderNpcEditTradeScreen(TraderNPCEntity npcEntity) {
        super(class_2561.method_43470("Trader Setup"));
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Centers the panel: on a 480-wide screen, cx = (480 - 360) / 2 = 60. A screen narrower
        // than 360 gives a negative origin.
        this.cx = (this.field_22789 - BASE_WIDTH) / 2;
        this.cy = (this.field_22790 - BASE_HEIGHT) / 2;

        NAME_X = cx + 34;
        NAME_Y = cy + 10;

        BACK_BTN_X = cx + 12;
        BACK_BTN_Y = cy + 3;

        AREA_X = cx + 20;
        AREA_Y = cy + 45;
        AREA_W = 320;
        AREA_H = 155;

        // The request field spans the area minus 20 px on each side, 320 - 40 = 280 wide, at y =
        // cy + 61; its label sits 16 px above it.
        this.REQ_FIELD_W = AREA_W - 40;
        this.REQ_FIELD_H = 20;
        this.REQ_FIELD_X = AREA_X + 20;
        this.REQ_FIELD_Y = AREA_Y + 16;
        this.REQ_LABEL_X = REQ_FIELD_X;
        this.REQ_LABEL_Y = REQ_FIELD_Y - 16;

        this.OFF_FIELD_W = REQ_FIELD_W;
        this.OFF_FIELD_H = 20;
        this.OFF_FIELD_X = REQ_FIELD_X;
        // The offer field sits 24 px below the request field: cy + 61 + 20 + 24 = cy + 105.
        this.OFF_FIELD_Y = REQ_FIELD_Y + REQ_FIELD_H + 24;
        this.OFF_LABEL_X = OFF_FIELD_X;
        this.OFF_LABEL_Y = OFF_FIELD_Y - 16;

        // Level and gender share the request field's width: two fields of 280 / 2 - 4 = 136 with
        // an 8 px gap add up to 280 again.
        this.LVL_FIELD_W = (REQ_FIELD_W / 2) - 4;
        this.LVL_FIELD_H = 20;
        this.LVL_FIELD_X = OFF_FIELD_X;
        // Level row: cy + 105 + 20 + 20 = cy + 145.
        this.LVL_FIELD_Y = OFF_FIELD_Y + OFF_FIELD_H + 20;
        this.LVL_LABEL_X = LVL_FIELD_X;
        this.LVL_LABEL_Y = LVL_FIELD_Y - 16;

        this.GND_FIELD_W = (REQ_FIELD_W / 2) - 4;
        this.GND_FIELD_H = 20;
        this.GND_FIELD_X = LVL_FIELD_X + LVL_FIELD_W + 8;
        this.GND_FIELD_Y = LVL_FIELD_Y;
        this.GND_LABEL_X = GND_FIELD_X;
        this.GND_LABEL_Y = GND_FIELD_Y - 16;

        this.TOG_X = AREA_X + 20;
        // Save sits at cx + 148 + 96 = cx + 244 and ends at cx + 334. The 180-wide toggle at cx +
        // 40 ends at cx + 220, and both share the row cy + 225 - 55 = cy + 170.
        this.SAVE_X = cx + 148 + (SAVE_W + 6);
        this.SAVE_Y = cy + BASE_HEIGHT - 55;
        this.TOG_Y = SAVE_Y;

        npcName = new TexturedTextFieldWidget(field_22793, NAME_X, NAME_Y, NAME_W, NAME_H, class_2561.method_43470("Enter name..."));
        // The name field has no filter or listener, so it never affects whether Save is enabled.
        npcName.method_1852(npcEntity.getNpcName());
        method_37063(npcName);

        backBtn = new TexturedButtonWidget(BACK_BTN_X, BACK_BTN_Y, BACK_BTN_W, BACK_BTN_H, class_2561.method_43470("<"), b -> {
            class_310.method_1551().method_1507(new TraderNpcEditScreen(npcEntity));
        });
        method_37063(backBtn);

        requestField = new TexturedTextFieldWidget(field_22793, REQ_FIELD_X, REQ_FIELD_Y, REQ_FIELD_W, REQ_FIELD_H, class_2561.method_43473());
        String req = npcEntity.getTradeRequestId();
        // A missing id shows as an empty field, which isValidSpecies rejects, so Save starts
        // disabled until an id is entered.
        if (req == null) req = "";
        requestField.method_1852(req);
        // The filter is set after the stored text, so a stored id with characters the filter
        // refuses still shows. The listener is added last, so filling in the text does not fire
        // it.
        applySpeciesInputGuards(requestField);
        requestField.method_1863(s -> updateSaveActive());
        method_37063(requestField);

        offerField = new TexturedTextFieldWidget(field_22793, OFF_FIELD_X, OFF_FIELD_Y, OFF_FIELD_W, OFF_FIELD_H, class_2561.method_43473());
        String off = npcEntity.getTradeOfferId();
        if (off == null) off = "";
        offerField.method_1852(off);
        applySpeciesInputGuards(offerField);
        offerField.method_1863(s -> updateSaveActive());
        method_37063(offerField);

        offerLevelField = new TexturedTextFieldWidget(field_22793, LVL_FIELD_X, LVL_FIELD_Y, LVL_FIELD_W, LVL_FIELD_H, class_2561.method_43473());
        // Stored levels below 1 are shown as 1. The filter accepts up to three digits, so 0 or 999
        // can be typed, but isValidLevel rejects anything outside 1 to 100.
        offerLevelField.method_1852(String.valueOf(Math.max(1, npcEntity.getTradeOfferLevel())));
        offerLevelField.method_1890(s -> s == null || s.isEmpty() || s.matches("\\d{0,3}"));
        offerLevelField.method_1863(s -> updateSaveActive());
        method_37063(offerLevelField);

        offerGenderField = new TexturedTextFieldWidget(field_22793, GND_FIELD_X, GND_FIELD_Y, GND_FIELD_W, GND_FIELD_H, class_2561.method_43473());
        String g = npcEntity.getTradeOfferGender();
        // An empty gender defaults to random, one of the words isValidGender accepts.
        if (g == null || g.isEmpty()) g = "random";
        offerGenderField.method_1852(g.toLowerCase(Locale.ROOT));
        // The filter lets through up to 12 letters, digits and a few separators; only the six
        // words checked in isValidGender enable Save.
        offerGenderField.method_1890(s -> s == null || s.isEmpty() || s.matches("[A-Za-z0-9_./, -]{0,12}"));
        offerGenderField.method_1863(s -> updateSaveActive());
        method_37063(offerGenderField);

        // The toggle cycles between false and true. Its change callback is empty, so the value is
        // only read from the widget at save time.
        unlimitedToggle = new TexturedCyclingButtonWidget<>(
                TOG_X, TOG_Y, TOG_W, TOG_H,
                List.of(false, true),
                npcEntity.isUnlimitedTrade(),
                v -> class_2561.method_43470(v ? "Unlimited Trade: Yes" : "Unlimited Trade: No"),
                v -> {}
        );
        method_37063(unlimitedToggle);

        saveBtn = new TexturedButtonWidget(SAVE_X, SAVE_Y, SAVE_W, SAVE_H, class_2561.method_43470("Save"), b -> {
            // Repeats the validation gate in case the handler runs while the button is inactive.
            if (!saveBtn.field_22763) return;
            // Writes the widgets into the local entity first. The NBT below is built from the
            // entity's getters, so it carries the trimmed and defaulted values; only the unlimited
            // flag is read straight from the toggle.
            saveToEntity();
            class_2487 nbt = new class_2487();
            nbt.method_10582("NpcName", npcEntity.getNpcName());
            nbt.method_10582("tradeRequestId", npcEntity.getTradeRequestId());
            nbt.method_10582("tradeOfferId", npcEntity.getTradeOfferId());
            nbt.method_10569("tradeOfferLevel", npcEntity.getTradeOfferLevel());
            nbt.method_10582("tradeOfferGender", npcEntity.getTradeOfferGender());
            nbt.method_10556("unlimitedTrade", unlimitedToggle.getValue());
            // The packet names the entity by UUID. After sending, the screen returns to
            // TraderNpcEditScreen at once, without waiting for any reply.
            ClientPlayNetworking.send(new SyncTraderNPCDataC2SPacket(npcEntity.method_5667(), nbt));
            class_310.method_1551().method_1507(new TraderNpcEditScreen(npcEntity));
        });
        method_37063(saveBtn);

        // Sets Save's initial state from the pre-filled values, because those values were filled
        // in before any listener existed.
        updateSaveActive();
    }

    /**
     * Save is enabled only when both species resolve, the level is 1 to 100 and the gender is an
     * accepted word; the && chain stops at the first failure. The null check covers calls made
     * before the Save button is built.
     */
    private void updateSaveActive() {
        boolean ok = true;
        ok = ok && isValidSpecies(requestField.method_1882());
        ok = ok && isValidSpecies(offerField.method_1882());
        ok = ok && isValidLevel();
        ok = ok && isValidGender();
        if (saveBtn != null) saveBtn.field_22763 = ok;
    }

    private boolean isValidLevel() {
        try {
            String s = offerLevelField.method_1882();
            // "050" parses to 50 and passes; "0" and "101" fail the range check, and any parse
            // error counts as invalid.
            if (s == null || s.isBlank()) return false;
            int v = Integer.parseInt(s);
            return v >= 1 && v <= 100;
        } catch (Exception e) { return false; }
    }

    private boolean isValidGender() {
        // Trimmed and lowercased before comparing, so " Male " passes.
        String s = offerGenderField.method_1882() == null ? "" : offerGenderField.method_1882().trim().toLowerCase(Locale.ROOT);
        if (s.isEmpty()) return false;
        return s.equals("male") || s.equals("female") || s.equals("genderless") || s.equals("random") || s.equals("none") || s.equals("neutral");
    }

    /**
     * Looks up the normalized id in Cobblemon's species registry; a null result or any exception
     * during the lookup counts as not valid.
     */
    private boolean isValidSpecies(String input) {
        if (input == null || input.isBlank()) return false;
        String id = normalizeSpeciesId(input);
        try {
            Species sp = PokemonSpecies.INSTANCE.getByName(id);
            return sp != null;
        } catch (Throwable t) {
            return false;
        }
    }

    private void applySpeciesInputGuards(TexturedTextFieldWidget field) {
        // Allows only lowercase letters, digits and / . _ -, so uppercase letters and spaces are
        // refused as they are typed; empty is allowed so the field can be cleared.
        Predicate<String> allowed = s -> s == null || s.isEmpty() || s.matches("[a-z0-9/._-]*");
        field.method_1890(allowed);
    }

    /**
     * Trims, lowercases, turns spaces into underscores and strips combining accents after NFD
     * decomposition, so "Flabébé" becomes "flabebe". If the result parses as an identifier, only
     * its path is returned; otherwise the string itself is returned.
     */
    private static String normalizeSpeciesId(String raw) {
        if (raw == null) return "";
        String s = raw.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        s = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        class_2960 id = class_2960.method_12829(s);
        return id != null ? id.method_12832() : s;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // super draws the background first, then the widgets; the labels then sit over both.
        super.method_25394(ctx, mouseX, mouseY, delta);

        final int labelColor = 0xFFFFFF;

        ctx.method_51439(field_22793, class_2561.method_43470("Request (cobblemon id)"), REQ_LABEL_X, REQ_LABEL_Y, labelColor, false);
        ctx.method_51439(field_22793, class_2561.method_43470("Offer (cobblemon id)"), OFF_LABEL_X, OFF_LABEL_Y, labelColor, false);
        ctx.method_51439(field_22793, class_2561.method_43470("Offer Level"), LVL_LABEL_X, LVL_LABEL_Y, labelColor, false);
        ctx.method_51439(field_22793, class_2561.method_43470("Offer Gender"), GND_LABEL_X, GND_LABEL_Y, labelColor, false);
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25420(ctx, mouseX, mouseY, delta);
        // Draws the whole 360x225 texture once at the panel origin, with the texture size equal to
        // the drawn size so it is not scaled or tiled.
        ctx.method_25290(BACKGROUND_TEXTURE, cx, cy, 0.0F, 0.0F, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void saveToEntity() {
        // The name is stored untrimmed, as typed.
        npcEntity.setNpcName(npcName.method_1882());

        // Species ids are stored trimmed but not normalized, so they keep the typed text rather
        // than the form isValidSpecies looked up.
        String req = requestField.method_1882() == null ? "" : requestField.method_1882().trim();
        String off = offerField.method_1882() == null ? "" : offerField.method_1882().trim();

        npcEntity.setTradeRequestId(req);
        npcEntity.setTradeOfferId(off);

        // 10 is used only when parsing fails. A parsed value below 1 is raised to 1, so "0" would
        // store 1.
        int lvl = 10;
        try {
            lvl = Math.max(1, Integer.parseInt(offerLevelField.method_1882().trim()));
        } catch (Exception ignored) {}
        npcEntity.setTradeOfferLevel(lvl);

        String g = offerGenderField.method_1882();
        if (g == null || g.isBlank()) g = "random";
        npcEntity.setTradeOfferGender(g.trim().toLowerCase(Locale.ROOT));

        // Any error reading the toggle leaves the entity's unlimited flag unchanged.
        try { npcEntity.setUnlimitedTrade(Boolean.TRUE.equals(unlimitedToggle.getValue())); } catch (Throwable ignored) {}
    }
}
