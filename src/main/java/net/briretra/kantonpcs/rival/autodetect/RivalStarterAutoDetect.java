/*
 * Infers a player's rival starter family by scanning the species in their party and PC, and
 * records it through RivalStarterService when the result counts as unambiguous. Players who still
 * lack a starter go into the in-memory PENDING map through enqueueIfNeeded; tick then rescans up
 * to SCAN_BUDGET_PER_TICK of them per call and drops each entry once a starter exists, the player
 * is gone or inference succeeds. A failed scan raises the entry's attempt count and sets an
 * exponential cooldown measured in tick calls. Storage is reached entirely by reflection, and any
 * failure yields an empty species list instead of an exception.
 */
package net.briretra.kantonpcs.rival.autodetect;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.briretra.kantonpcs.rival.util.RivalStarterService;
import net.briretra.kantonpcs.rival.util.RivalStarterService.StarterKey;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Autodetectar el starter examinando party + PC del jugador.
 * - Modo seguro por defecto: STRICT (si hay conflicto, no setea nada y reintenta).
 * - Reintentos con backoff exponencial acotado y límite por tick.
 */
public final class RivalStarterAutoDetect {

    private RivalStarterAutoDetect() {}

    /** Modo de operación. */
    public enum Mode {
        STRICT,       // Si hay más de una familia, no setear nada y reintentar
        FIRST_MATCH,  // Escanea la primera coincidencia al recorrer listas (party primero, luego PC)
        MAJORITY      // Por conteo de coincidencias por familia
    }

    /**
     * The single switch for tryInferAndSet. With STRICT, only the STRICT branch ever runs.
     */
    private static final Mode MODE = Mode.STRICT;

    // Cooldown y backoff (en ciclos de tick)
    private static final int BASE_COOLDOWN_CYCLES = 1;  // cooldown mínimo
    /**
     * Caps the cooldown. Since 2^6 = 64, every attempt from the sixth onward waits 64 ticks.
     */
    private static final int MAX_COOLDOWN_CYCLES  = 64; // techo del cooldown
    private static final int MAX_BACKOFF_EXP      = 10; // exponente máximo del backoff

    // Límite de jugadores a escanear por tick
    private static final int SCAN_BUDGET_PER_TICK = 64;

    // Pendientes (estado en memoria)
    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();
    /**
     * Per-player retry state. attempts counts failed scans and stops at 1024. cooldown is the
     * number of remaining tick calls to skip before the next scan.
     */
    private static final class Pending {
        int attempts;
        int cooldown;
        Pending(int attempts, int cooldown) {
            this.attempts = attempts;
            this.cooldown = cooldown;
        }
    }

    public static boolean hasPending() {
        return !PENDING.isEmpty();
    }

    public static void enqueueIfNeeded(class_3222 player) {
        if (player == null) return;
        // Si ya tiene starter, ni encolar
        if (RivalStarterService.getStarter(player).isPresent()) return;
        // compute makes the insert-or-reset atomic on the concurrent map. A new player starts at
        // (0, 0); an existing entry keeps its attempts, so later failures resume the backoff where
        // it left off.
        PENDING.compute(player.method_5667(), (k, v) -> {
            if (v == null) return new Pending(0, 0);
            // En reintentos, preferimos revisar pronto
            v.cooldown = 0;
            return v;
        });
    }

    // Quita al jugador de la lista de pendientes
    public static void remove(class_3222 player) {
        if (player == null) return;
        PENDING.remove(player.method_5667());
    }

    /**
     * Scans immediately and does not touch PENDING. If this call sets a starter, any pending entry
     * stays until tick sees the starter and removes it.
     */
    public static void scanNow(class_3222 player) {
        if (player == null) return;
        if (RivalStarterService.getStarter(player).isPresent()) return;
        tryInferAndSet(player);
    }

    public static void tick(MinecraftServer server) {
        if (PENDING.isEmpty()) return;

        int processed = 0;
        // The loop walks a snapshot copy so that entries can be removed from PENDING during
        // iteration.
        for (Map.Entry<UUID, Pending> e : new ArrayList<>(PENDING.entrySet())) {
            if (processed >= SCAN_BUDGET_PER_TICK) break;

            UUID id = e.getKey();
            Pending state = e.getValue();
            if (state == null) { PENDING.remove(id); continue; }

            // cooldown
            if (state.cooldown > 0) { state.cooldown--; continue; }

            // The player is looked up by UUID. An absent player is dropped from the queue rather
            // than retried.
            class_3222 p = server.method_3760().method_14602(id);
            if (p == null) { PENDING.remove(id); continue; }

            if (RivalStarterService.getStarter(p).isPresent()) {
                PENDING.remove(id);
                continue;
            }

            // Only real scans count against the budget. Entries skipped for cooldown or removed
            // beforehand cost nothing, so a tick may touch more than 64 entries.
            boolean set = tryInferAndSet(p);
            processed++;

            if (set) {
                PENDING.remove(id);
            } else {
                // backoff exponencial acotado
                state.attempts = Math.min(state.attempts + 1, 1024);
                // Worked example: after the first failure attempts = 1, giving 2^1 = 2 skipped
                // ticks. Three failures give 8, and six or more give min(64, 64) = 64.
                int next;
                try {
                    next = Math.min((int)Math.pow(2.0, Math.min(state.attempts, MAX_BACKOFF_EXP)), MAX_COOLDOWN_CYCLES);
                } catch (Throwable ignored) {
                    next = BASE_COOLDOWN_CYCLES;
                }
                // Enforces a minimum cooldown of BASE_COOLDOWN_CYCLES, so a failed entry is never
                // rescanned on the very next tick.
                state.cooldown = Math.max(BASE_COOLDOWN_CYCLES, next);
            }
        }
    }

    // ====================== Inferencia ======================

    private static final Map<StarterKey, Set<String>> FAMILIES = buildFamilies();

    /**
     * EnumMap keeps the families in StarterKey order, which is the order firstMatch probes them.
     * Names are stored already lowercased so they compare directly with normalize output.
     */
    private static Map<StarterKey, Set<String>> buildFamilies() {
        Map<StarterKey, Set<String>> m = new EnumMap<>(StarterKey.class);

        Set<String> fire = setOf(
            "charmander", "charmeleon", "charizard",
            "cyndaquil", "quilava", "typhlosion",
            "torchic", "combusken", "blaziken",
            "chimchar", "monferno", "infernape",
            "tepig", "pignite", "emboar",
            "fennekin", "braixen", "delphox",
            "litten", "torracat", "incineroar",
            "scorbunny", "raboot", "cinderace",
            "fuecoco", "crocalor", "skeledirge"
        );
        Set<String> water = setOf(
            "squirtle", "wartortle", "blastoise",
            "totodile", "croconaw", "feraligatr",
            "mudkip", "marshtomp", "swampert",
            "piplup", "prinplup", "empoleon",
            "oshawott", "dewott", "samurott",
            "froakie", "frogadier", "greninja",
            "popplio", "brionne", "primarina",
            "sobble", "drizzile", "inteleon",
            "quaxly", "quaxwell", "quaquaval"
        );
        Set<String> grass = setOf(
            "bulbasaur", "ivysaur", "venusaur",
            "chikorita", "bayleef", "meganium",
            "treecko", "grovyle", "sceptile",
            "turtwig", "grotle", "torterra",
            "snivy", "servine", "serperior",
            "chespin", "quilladin", "chesnaught",
            "rowlet", "dartrix", "decidueye",
            "grookey", "thwackey", "rillaboom",
            "sprigatito", "floragato", "meowscarada"
        );

        m.put(StarterKey.FIRE, fire);
        m.put(StarterKey.WATER, water);
        m.put(StarterKey.GRASS, grass);
        return m;
    }

    /**
     * Applies Locale.ROOT lowercasing, the same as normalize, so set entries and scanned names
     * always match regardless of the default locale.
     */
    private static Set<String> setOf(String... s) {
        Set<String> set = new HashSet<>();
        for (String x : s) set.add(x.toLowerCase(Locale.ROOT));
        return set;
    }

    /** Intenta inferir y setear el starter si es no ambiguo. */
    public static boolean tryInferAndSet(class_3222 player) {
        // Both lists come back empty when storage cannot be reached. Every mode then returns
        // false, and the player stays pending.
        List<String> party = collectSpeciesIdsFromParty(player);
        List<String> pc = collectSpeciesIdsFromPC(player);

        // FIRST_MATCH takes the family of the earliest recognised species, reading the party in
        // order and then the PC.
        if (MODE == Mode.FIRST_MATCH) {
            StarterKey key = firstMatch(party, pc);
            if (key != null) {
                // The stored species is the family's default id, not the species actually found.
                // The method returns true once setStarterIfEmpty has been called, whatever that
                // call did.
                RivalStarterService.setStarterIfEmpty(player, key, defaultSpeciesId(key));
                return true;
            }
            return false;
        }

        List<String> all = new ArrayList<>(party);
        all.addAll(pc);

        int fire = countFamily(all, StarterKey.FIRE);
        int water = countFamily(all, StarterKey.WATER);
        int grass = countFamily(all, StarterKey.GRASS);

        if (MODE == Mode.STRICT) {
            // Counts how many families appear at all. For example, a party Charmander plus a PC
            // Squirtle gives 2 families, so nothing is set and the player is retried.
            int families = (fire > 0 ? 1 : 0) + (water > 0 ? 1 : 0) + (grass > 0 ? 1 : 0);
            if (families != 1) return false; // múltiples o cero → no setear
            StarterKey key = fire > 0 ? StarterKey.FIRE : (water > 0 ? StarterKey.WATER : StarterKey.GRASS);
            RivalStarterService.setStarterIfEmpty(player, key, defaultSpeciesId(key));
            return true;
        }

        // MODE == MAJORITY → ganador estricto por conteo
        int max = Math.max(fire, Math.max(water, grass));
        // An empty or unrecognised collection yields max 0, which cannot pick a winner.
        if (max <= 0) return false;
        int top = 0;
        if (fire == max) top++;
        if (water == max) top++;
        if (grass == max) top++;
        // Example: fire 2, water 2, grass 1 gives top = 2, a tie, so nothing is set. Fire 3, water
        // 1 gives top = 1 and the result is FIRE.
        if (top != 1) return false; // si hay empate, ambiguo → no setear

        StarterKey key = (fire == max) ? StarterKey.FIRE : (water == max ? StarterKey.WATER : StarterKey.GRASS);
        RivalStarterService.setStarterIfEmpty(player, key, defaultSpeciesId(key));
        return true;
    }

    /**
     * Any key other than FIRE or WATER falls through to the grass default.
     */
    private static class_2960 defaultSpeciesId(StarterKey key) {
        return class_2960.method_12829(key == StarterKey.FIRE ? "cobblemon:charmander"
                : key == StarterKey.WATER ? "cobblemon:squirtle" : "cobblemon:bulbasaur");
    }

    /**
     * Each occurrence counts separately, so two Charmander in the PC add 2 to the fire count.
     */
    private static int countFamily(List<String> species, StarterKey key) {
        Set<String> fam = FAMILIES.get(key);
        int n = 0;
        for (String s : species) {
            String nrm = normalize(s);
            if (fam.contains(nrm)) n++;
        }
        return n;
    }

    /**
     * Returns null when no scanned name belongs to any family.
     */
    private static StarterKey firstMatch(List<String> party, List<String> pc) {
        for (String s : concat(party, pc)) {
            String nrm = normalize(s);
            for (Map.Entry<StarterKey, Set<String>> e : FAMILIES.entrySet()) {
                if (e.getValue().contains(nrm)) return e.getKey();
            }
        }
        return null;
    }

    private static List<String> concat(List<String> a, List<String> b) {
        List<String> out = new ArrayList<>(a.size() + b.size());
        out.addAll(a); out.addAll(b);
        return out;
    }

    /**
     * Drops everything up to the first colon, so "cobblemon:Charmander" becomes "charmander". A
     * null id becomes "".
     */
    private static String normalize(String id) {
        if (id == null) return "";
        String n = id.toLowerCase(Locale.ROOT);
        return n.contains(":") ? n.substring(n.indexOf(':') + 1) : n;
    }

    // ---- Extracción genérica de species desde party/pc (reflexión + tolerancia) ----

    private static List<String> collectSpeciesIdsFromParty(class_3222 player) {
        // Each step goes through reflection: the singleton INSTANCE field, then getStorage, then
        // getParty(player). Any failure in the outer chain returns an empty list.
        try {
            Object cobblemon = Class.forName("com.cobblemon.mod.common.Cobblemon").getField("INSTANCE").get(null);
            Object storage = cobblemon.getClass().getMethod("getStorage").invoke(cobblemon);
            Object party = null;
            try {
                // A failing getParty leaves party null, which addSpeciesFromPossibleCollections
                // treats as contributing nothing.
                party = storage.getClass().getMethod("getParty", class_3222.class).invoke(storage, player);
            } catch (Throwable ignored) {
            }
            List<String> out = new ArrayList<>();
            addSpeciesFromPossibleCollections(out, party);
            return out.stream().filter(Objects::nonNull).collect(Collectors.toList());
        } catch (Throwable t) {
            return Collections.emptyList();
        }
    }

    /**
     * Mirrors the party lookup but uses getPC. It prefers walking the boxes and only probes the PC
     * object itself when the boxes cannot be read as an Iterable.
     */
    private static List<String> collectSpeciesIdsFromPC(class_3222 player) {
        try {
            Object cobblemon = Class.forName("com.cobblemon.mod.common.Cobblemon").getField("INSTANCE").get(null);
            Object storage = cobblemon.getClass().getMethod("getStorage").invoke(cobblemon);

            Object pc = null;
            try {
                pc = storage.getClass().getMethod("getPC", class_3222.class).invoke(storage, player);
            } catch (Throwable ignored) { }

            List<String> out = new ArrayList<>();
            boolean added = false;
            if (pc != null) {
                try {
                    Method getBoxes = pc.getClass().getMethod("getBoxes");
                    Object boxes = getBoxes.invoke(pc);
                    // added becomes true even when the Iterable holds no boxes, which skips the
                    // fallback below.
                    if (boxes instanceof Iterable<?> it) {
                        for (Object box : it) {
                            addSpeciesFromPossibleCollections(out, box);
                        }
                        added = true;
                    }
                } catch (Throwable ignored) { /* next */ }

                if (!added) {
                    addSpeciesFromPossibleCollections(out, pc);
                }
            }
            return out.stream().filter(Objects::nonNull).collect(Collectors.toList());
        } catch (Throwable t) {
            return Collections.emptyList();
        }
    }

    /**
     * Probes getTeam, getContents, getAll and then getSlots in that order, and only moves on when
     * a lookup or invoke throws. A getter that exists but returns a non-Iterable ends the search
     * with nothing added. getMethod sees only public methods.
     */
    private static void addSpeciesFromPossibleCollections(List<String> out, Object holder) {
        if (holder == null) return;
        try { // team / contents / all
            Method m = holder.getClass().getMethod("getTeam");
            Object team = m.invoke(holder);
            addFromIterablePokemon(out, team);
        } catch (Throwable ignored1) {
            try {
                Method m = holder.getClass().getMethod("getContents");
                Object contents = m.invoke(holder);
                addFromIterablePokemon(out, contents);
            } catch (Throwable ignored2) {
                try {
                    Method m = holder.getClass().getMethod("getAll");
                    Object all = m.invoke(holder);
                    addFromIterablePokemon(out, all);
                } catch (Throwable ignored3) {
                    try { // slots
                        Method m = holder.getClass().getMethod("getSlots");
                        Object slots = m.invoke(holder);
                        // Each slot is unwrapped with get() when it has one; otherwise the slot
                        // itself is treated as the Pokémon.
                        if (slots instanceof Iterable<?> it) {
                            for (Object slot : it) {
                                try {
                                    Method get = slot.getClass().getMethod("get");
                                    Object p = get.invoke(slot);
                                    addFromPokemon(out, p);
                                } catch (Throwable ignoredInner) {
                                    addFromPokemon(out, slot);
                                }
                            }
                            return;
                        }
                    } catch (Throwable ignoredSlots) {}
                    // Reached when there is no usable getSlots or it returns a non-Iterable. As a
                    // last resort the holder itself is iterated.
                    addFromIterablePokemon(out, holder);
                }
            }
        }
    }

    /**
     * Anything that is not an Iterable, null included, is silently ignored.
     */
    private static void addFromIterablePokemon(List<String> out, Object maybeIterable) {
        if (!(maybeIterable instanceof Iterable<?> it)) return;
        for (Object p : it) addFromPokemon(out, p);
    }

    /**
     * Reads getSpecies().getName() and stores it through String.valueOf. Reflection errors skip
     * just this entry, so one unreadable Pokémon does not abort the scan.
     */
    private static void addFromPokemon(List<String> out, Object pokemon) {
        if (pokemon == null) return;
        try {
            Method getSpecies = pokemon.getClass().getMethod("getSpecies");
            Object species = getSpecies.invoke(pokemon);
            if (species != null) {
                Method getName = species.getClass().getMethod("getName");
                Object name = getName.invoke(species);
                if (name != null) out.add(String.valueOf(name));
            }
        } catch (Throwable ignored) {}
    }
}
