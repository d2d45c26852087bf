/*
 * Edits a rival NPC's three Pokémon teams, stored as fire, water and grass, as three scrollable
 * list widgets. Only the list picked through the tab buttons is registered, drawn by the render
 * method and given input. Team data comes from a static per-UUID client cache and from a server
 * sync requested during setup. Both sources are cleaned by sanitizeTeamsClient and turned into
 * list entries by fillList. collect and collectTeams turn the lists back into storage entries,
 * which doSave caches and sends on Save, on the back button and on closing. A rerun of setup
 * carries the unsaved list contents across instead of reloading.
 */
package net.briretra.kantonpcs.screen.custom.rivalnpc;

import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.Set;
import java.util.UUID;

import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.rival.teams.net.RivalTeamsNetworking;
import net.briretra.kantonpcs.rival.teams.storage.RivalNpcTeamsStorage;
import net.briretra.kantonpcs.screen.ui.PokemonEditEntry;
import net.briretra.kantonpcs.screen.ui.PokemonListWidget;
import net.briretra.kantonpcs.screen.ui.TexturedButtonWidget;
import net.briretra.kantonpcs.util.NpcPokemonProperties;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class RivalNpcEditPokemonsScreen extends class_437 {
    /**
     * Shared by every instance: maps NPC UUID to a deep copy of the last synced or saved teams,
     * filled by the sync receiver and doSave; nothing in this class removes entries.
     */
    private static final java.util.Map<UUID, RivalNpcTeamsStorage.Teams> CLIENT_CACHE = new java.util.HashMap<>();
    private static final class_2960 BACKGROUND_TEXTURE = class_2960.method_60655("kantonpcs",
            "textures/gui/pokemons_npc_screen.png");
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;

    private final UUID npcUuid;
    private final RivalNPCEntity npcRef; // may be null when opened by UUID only
    /**
     * Read only by getActiveList to pick the list; changed by the three tab buttons and starts at
     * 0.
     */
    private int activeTab = 0; // 0=Grass, 1=Fire, 2=Water

    /**
     * The allowed set stays null when the species does not resolve or asking for its genders
     * throws, and the choice is left to NpcPokemonProperties.selectGender.
     */
    private static Gender normalizeGenderFor(String speciesId, String raw) {
        Species species = NpcPokemonProperties.resolveSpecies(speciesId);
        Set<Gender> allowed = null;
        try {
            if (species != null) {
                allowed = species.getPossibleGenders();
            }
        } catch (Throwable ignored) {
        }
        return NpcPokemonProperties.selectGender(raw, allowed);
    }

    /**
     * Cleans team data in place before it is shown, list by list in fire, water, grass order,
     * skipping null lists and entries; an entry with null moves is skipped whole, so its gender is
     * left as it was.
     */
    private static void sanitizeTeamsClient(RivalNpcTeamsStorage.Teams t) {
        if (t == null)
            return;
        java.util.List<java.util.List<RivalNpcTeamsStorage.PokemonEntry>> lists = new java.util.ArrayList<>();
        lists.add(t.fire);
        lists.add(t.water);
        lists.add(t.grass);
        for (java.util.List<RivalNpcTeamsStorage.PokemonEntry> list : lists) {
            if (list == null)
                continue;
            for (RivalNpcTeamsStorage.PokemonEntry e : list) {
                if (e == null || e.moves == null)
                    continue;
                java.util.ArrayList<String> norm = new java.util.ArrayList<>();
                for (String s : e.moves) {
                    if (s == null)
                        continue;
                    // Normalizes each stored move name, e.g. ' Vine Whip ' becomes 'vine_whip';
                    // names that end up empty after trimming are dropped.
                    String id = s.trim().toLowerCase(java.util.Locale.ROOT).replace(' ', '_');
                    if (!id.isEmpty())
                        norm.add(id);
                }
                e.moves = norm;
                try {
                    // The gender is stored as the lowercase Gender enum name; if anything here
                    // throws, the old value is kept.
                    e.gender = normalizeGenderFor(e.species, e.gender).name().toLowerCase(java.util.Locale.ROOT);
                } catch (Throwable ignored) {
                }
                // A list holding only tackle becomes empty, and the level check below is skipped
                // for that entry.
                if (e.moves.size() == 1 && "tackle".equals(e.moves.get(0))) {
                    e.moves = new java.util.ArrayList<>();
                    continue;
                }
                // Drop the moves unless all of them are learned by leveling the species up to its level
                if (!e.moves.isEmpty()) {
                    String speciesId = e.species != null ? e.species : "";
                    Species species = NpcPokemonProperties.resolveSpecies(speciesId);
                    if (species != null) {
                        // Scratch Pokémon used only to build the allowed set; its move set is
                        // cleared at level 1, so whatever moves it holds afterwards come from the
                        // level steps below.
                        var p = new com.cobblemon.mod.common.pokemon.Pokemon();
                        p.initialize();
                        p.setSpecies(species);
                        p.setLevel(1);
                        p.getMoveSet().clear();
                        int target = Math.max(1, e.level);
                        // Levels are set one at a time, e.g. level 5 steps through 2, 3, 4, 5; a
                        // stored level of 0 or 1 gives target 1 and no steps.
                        for (int lv = 2; lv <= target; lv++) {
                            p.setLevel(lv);
                        }
                        java.util.HashSet<String> allowed = new java.util.HashSet<>();
                        for (com.cobblemon.mod.common.api.moves.Move m : p.getMoveSet().getMoves()) {
                            var tmpl = m == null ? null : m.getTemplate();
                            // The template name is preferred, with the move's own name as
                            // fallback; it is lowercased with spaces replaced by underscores like
                            // the stored moves, so the two can be compared.
                            String id = tmpl != null ? tmpl.getName()
                                    : (m == null ? "" : m.getName());
                            if (id != null && !id.isEmpty()) {
                                allowed.add(id.toLowerCase(java.util.Locale.ROOT).replace(' ', '_'));
                            }
                        }
                        // An empty allowed set gives nothing to compare, so the moves are kept;
                        // otherwise one unknown move empties the whole list, e.g. ['vine_whip',
                        // 'ember'] becomes [] when ember is not in the set.
                        if (!allowed.isEmpty()) {
                            boolean subset = true;
                            for (String mv : e.moves) {
                                if (!allowed.contains(mv)) {
                                    subset = false;
                                    break;
                                }
                            }
                            if (!subset) {
                                e.moves = new java.util.ArrayList<>();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes all three lists off with method_37066 and adds back only the list getActiveList
     * returns; anything the removals throw is ignored, so the active list is still added.
     */
    private void registerActiveList() {
        try {
            this.method_37066(fireList);
            this.method_37066(waterList);
            this.method_37066(grassList);
        } catch (Throwable ignored) {
        }
        var act = getActiveList();
        if (act != null)
            this.method_25429(act);
    }

    /**
     * Opened by UUID alone, npcRef stays null, and the back button passes it on to
     * RivalNpcEditScreen as it is.
     */
    public RivalNpcEditPokemonsScreen(UUID npcUuid) {
        super(class_2561.method_43470("Rival Team Editor"));
        this.npcUuid = npcUuid;
        this.npcRef = null;
    }

    public RivalNpcEditPokemonsScreen(RivalNPCEntity npc) {
        super(class_2561.method_43470("Rival Team Editor"));
        this.npcUuid = npc.method_5667();
        this.npcRef = npc;
    }

    private PokemonListWidget fireList;
    private PokemonListWidget waterList;
    private PokemonListWidget grassList;

    @Override
    protected void method_25426() {
        super.method_25426();
        // Recomputed on every run, so after a resize the panel and lists are placed for the new
        // window size.
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        // Init runs again when the window is resized: the old lists still hold the unsaved edits.
        RivalNpcTeamsStorage.Teams edited = fireList == null ? null : collectTeams();

        // Back button (top-left); return to NPC edit
        this.method_37063(new TexturedButtonWidget(centerX + 6, centerY + 4, 20, 18, class_2561.method_43470("<"), b -> {
            // Save teams to server before navigating back
            doSave();
            // doSave has already sent the teams before the edit screen is shown.
            class_310.method_1551()
                    .method_1507(new RivalNpcEditScreen(this.npcRef));
        }));

        // Tab buttons: GRASS | FIRE | WATER
        this.method_37063(
                new TexturedButtonWidget(centerX + 36, centerY + 4, 60, 18, class_2561.method_43470("GRASS"), b -> {
                    activeTab = 0;
                    registerActiveList();
                }));
        this.method_37063(new TexturedButtonWidget(centerX + 100, centerY + 4, 60, 18, class_2561.method_43470("FIRE"), b -> {
            activeTab = 1;
            registerActiveList();
        }));
        this.method_37063(
                new TexturedButtonWidget(centerX + 164, centerY + 4, 60, 18, class_2561.method_43470("WATER"), b -> {
                    activeTab = 2;
                    registerActiveList();
                }));

        // Lists per type
        int listW = BASE_WIDTH - 30;
        int listH = 125;
    // These values must match the ones in fillList, which replaces these widgets with new ones of
    // the same size: 330x125 at centerY + 40, 100px rows, x = centerX + 15.
    int listY = centerY + 40;
    // Slot rows with a 100px details panel
    final int itemH = 100;
        fireList = new PokemonListWidget(class_310.method_1551(), listW, listH, listY, itemH);
        fireList.method_46421(centerX + 15);
        waterList = new PokemonListWidget(class_310.method_1551(), listW, listH, listY, itemH);
        waterList.method_46421(centerX + 15);
        grassList = new PokemonListWidget(class_310.method_1551(), listW, listH, listY, itemH);
        grassList.method_46421(centerX + 15);
        // Ensure list receives input/mouse events
        this.method_25429(fireList);
        registerActiveList();

    // Buttons (use the same texture through TexturedButtonWidget)
    int buttonWidth = 90, buttonHeight = 20, spacing = 6;
    // startY is the panel bottom minus 20 and the buttons sit at startY - 35, e.g. centerY 37
    // gives startY 242 and buttons at y 207.
    int startX = centerX, startY = centerY + BASE_HEIGHT - buttonHeight;

        // Add Pokémon - appends a new default Pokémon to the active list
        this.method_37063(new TexturedButtonWidget(startX + 25, startY - 35, 100, 20,
                class_2561.method_43470("Add Pokémon"), b -> {
                    // Create a default Pokémon (no species selected yet) and inject it directly so
                    // editor can modify it
            var p = new com.cobblemon.mod.common.pokemon.Pokemon();
            // A failure to set the gender or to heal is ignored, and the Pokémon is still added to
            // the active list.
            try { p.setGender(com.cobblemon.mod.common.pokemon.Gender.MALE); } catch (Throwable ignored) {}
            try { p.heal(); } catch (Throwable ignored) {}
                    getActiveList().addEntry(p);
                }));

        // Save
        this.method_37063(new TexturedButtonWidget(startX + 148 + (buttonWidth + spacing), startY - 35, buttonWidth,
                buttonHeight, class_2561.method_43470("Save"), b -> {
                    doSave();
                }));

        // A rerun shows the edits as they are, and asks the server for nothing, as its answer
        // would replace them.
        if (edited != null) {
            fillList(fireList, edited.fire);
            fillList(waterList, edited.water);
            fillList(grassList, edited.grass);
            registerActiveList();
            return;
        }

        // Use cache if available for immediate population
        var cached = CLIENT_CACHE.get(this.npcUuid);
        // The cached teams are shown at once, but the request below is still sent, and its reply
        // replaces the lists, including any edits made in the meantime.
        if (cached != null) {
            sanitizeTeamsClient(cached);
            fillList(fireList, cached.fire);
            fillList(waterList, cached.water);
            fillList(grassList, cached.grass);
            registerActiveList();
        }

        // Request teams from server and respond when sync arrives
        ClientPlayNetworking.send(new RivalTeamsNetworking.RivalTeamsRequestC2S(this.npcUuid));
        // Replies for other NPCs are ignored; the list work is handed to the client thread through
        // execute, because the widgets are changed there.
        ClientPlayNetworking.registerGlobalReceiver(RivalTeamsNetworking.RivalTeamsSyncS2C.ID, (payload, ctx) -> {
            if (!this.npcUuid.equals(payload.npcUuid()))
                return;
            ctx.client().execute(() -> {
                RivalNpcTeamsStorage.Teams teams = payload.teams();
                if (teams != null) {
                    sanitizeTeamsClient(teams);
                    // A separate copy is stored, so the cache and the filled lists share no entry
                    // objects.
                    CLIENT_CACHE.put(this.npcUuid, deepCopyTeams(teams));
                    fillList(fireList, teams.fire);
                    fillList(waterList, teams.water);
                    fillList(grassList, teams.grass);
                    registerActiveList();
                }
            });
        });
    }

    /**
     * A null source gives a new, empty Teams; null lists keep the new object's defaults, null move
     * lists become empty lists, and the string values are shared, not copied.
     */
    private static RivalNpcTeamsStorage.Teams deepCopyTeams(RivalNpcTeamsStorage.Teams src) {
        RivalNpcTeamsStorage.Teams t = new RivalNpcTeamsStorage.Teams();
        if (src == null)
            return t;
        if (src.fire != null) {
            t.fire = new java.util.ArrayList<>();
            for (RivalNpcTeamsStorage.PokemonEntry e : src.fire) {
                RivalNpcTeamsStorage.PokemonEntry c = new RivalNpcTeamsStorage.PokemonEntry();
                c.species = e.species;
                c.level = e.level;
                c.gender = e.gender;
                c.moves = e.moves != null ? new java.util.ArrayList<>(e.moves) : new java.util.ArrayList<>();
                t.fire.add(c);
            }
        }
        if (src.water != null) {
            t.water = new java.util.ArrayList<>();
            for (RivalNpcTeamsStorage.PokemonEntry e : src.water) {
                RivalNpcTeamsStorage.PokemonEntry c = new RivalNpcTeamsStorage.PokemonEntry();
                c.species = e.species;
                c.level = e.level;
                c.gender = e.gender;
                c.moves = e.moves != null ? new java.util.ArrayList<>(e.moves) : new java.util.ArrayList<>();
                t.water.add(c);
            }
        }
        if (src.grass != null) {
            t.grass = new java.util.ArrayList<>();
            for (RivalNpcTeamsStorage.PokemonEntry e : src.grass) {
                RivalNpcTeamsStorage.PokemonEntry c = new RivalNpcTeamsStorage.PokemonEntry();
                c.species = e.species;
                c.level = e.level;
                c.gender = e.gender;
                c.moves = e.moves != null ? new java.util.ArrayList<>(e.moves) : new java.util.ArrayList<>();
                t.grass.add(c);
            }
        }
        return t;
    }

    private PokemonListWidget getActiveList() {
        // Tab indices: 0=GRASS, 1=FIRE, 2=WATER
        return activeTab == 0 ? fireList : (activeTab == 1 ? waterList : grassList);
    }

    /**
     * Builds one storage entry per edited list entry; the species field holds storageText's
     * output, which createConfiguredPokemon reads back in fillList.
     */
    private static java.util.List<RivalNpcTeamsStorage.PokemonEntry> collect(PokemonListWidget w) {
        java.util.List<RivalNpcTeamsStorage.PokemonEntry> list = new java.util.ArrayList<>();
        for (PokemonEditEntry.EditedPokemon edited : w.collectEditedEntries()) {
            Pokemon p = edited.pokemon();
            RivalNpcTeamsStorage.PokemonEntry e = new RivalNpcTeamsStorage.PokemonEntry();
            e.species = NpcPokemonProperties.storageText(p, edited.propertiesText(), true);
            e.level = p.getLevel();
            try {
                var g = p.getGender();
                // A null gender, or a throw while reading it, is stored as an empty string.
                e.gender = g == null ? "" : g.name().toLowerCase(java.util.Locale.ROOT);
            } catch (Throwable ignored) {
                e.gender = "";
            }
            // Extract current moves from the Pokémon (IDs) and store as strings
            e.moves = NpcPokemonProperties.extractMoveIds(p);
            list.add(e);
        }
        return list;
    }

    /**
     * Builds a fresh widget with the same geometry as setup, adds one configured Pokémon per
     * non-null entry, and swaps it in for w.
     */
    private void fillList(PokemonListWidget w, java.util.List<RivalNpcTeamsStorage.PokemonEntry> entries) {
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        PokemonListWidget newWidget = new PokemonListWidget(
                class_310.method_1551(),
                BASE_WIDTH - 30, 125, centerY + 40, 100);
        newWidget.method_46421((this.field_22789 - BASE_WIDTH) / 2 + 15);

        if (entries != null) {
            for (RivalNpcTeamsStorage.PokemonEntry e : entries) {
                if (e == null) continue;
                NpcPokemonProperties.ConfiguredPokemon configured = NpcPokemonProperties.createConfiguredPokemon(
                        e.species, e.level, e.gender, e.moves);
                newWidget.addEntry(configured.pokemon(), configured.propertiesText());
            }
        }

        // The new widget is registered whichever tab is active, so every caller ends with
        // registerActiveList to leave only the active list registered.
        this.method_37066(w);
        this.method_25429(newWidget);

        // The matching field is found by identity; if w matches none of the three fields, the new
        // widget stays registered but is not kept in any field.
        if (w == fireList) {
            fireList = newWidget;
        } else if (w == waterList) {
            waterList = newWidget;
        } else if (w == grassList) {
            grassList = newWidget;
        }
    }

    /** The three lists as they stand, edits included. */
    private RivalNpcTeamsStorage.Teams collectTeams() {
        // Reads whichever widgets the fields hold now; setup calls it before the lists are
        // rebuilt, and doSave calls it on every save.
        RivalNpcTeamsStorage.Teams t = new RivalNpcTeamsStorage.Teams();
        t.fire = collect(fireList);
        t.water = collect(waterList);
        t.grass = collect(grassList);
        return t;
    }

    private void doSave() {
        RivalNpcTeamsStorage.Teams t = collectTeams();
        // Update local cache
        CLIENT_CACHE.put(this.npcUuid, deepCopyTeams(t));
        ClientPlayNetworking.send(new RivalTeamsNetworking.RivalTeamsSaveC2S(this.npcUuid, t));
    }

    @Override
    public void method_25419() {
        // Ensure teams are saved to server before closing without pressing Save
        try {
            doSave();
        } finally {
            // finally lets the close go ahead even if doSave throws.
            super.method_25419();
        }
    }

    /**
     * Runs however the screen is left ('<', Escape or another screen), so the next team editor can
     * register its own receiver for its teams.
     */
    @Override
    public void method_25432() {
        ClientPlayNetworking.unregisterGlobalReceiver(RivalTeamsNetworking.RivalTeamsSyncS2C.ID.comp_2242());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        // Render the active list on top of the screen
        getActiveList().method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;
        context.method_25290(BACKGROUND_TEXTURE, centerX, centerY, 0.0F, 0.0F, BASE_WIDTH, BASE_HEIGHT,
                BASE_WIDTH, BASE_HEIGHT);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double h, double v) {
        // Prefer scrolling the active list
        var act = getActiveList();
        // The active list gets the event first, and the screen's default handling runs only when
        // the list does not consume it.
        if (act != null && act.method_25401(mouseX, mouseY, h, v)) return true;
        return super.method_25401(mouseX, mouseY, h, v);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        var act = getActiveList();
        if (act != null && act.method_25402(mouseX, mouseY, button))
            return true;
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dx, double dy) {
        var act = getActiveList();
        if (act != null && act.method_25403(mouseX, mouseY, button, dx, dy)) return true;
        return super.method_25403(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Forward keys to active list so its TextFields get input
        var act = getActiveList();
        if (act != null && act.method_25404(keyCode, scanCode, modifiers)) return true;
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Forward char events to active list so TextFields receive typed characters
        var act = getActiveList();
        if (act != null && act.method_25400(chr, modifiers)) return true;
        return super.method_25400(chr, modifiers);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
