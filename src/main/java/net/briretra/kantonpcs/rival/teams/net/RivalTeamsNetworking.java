/*
 * Carries a rival NPC's fire, water and grass teams between client and server through three
 * play-phase payloads, and sets up how the server handles them. A client request makes the server
 * fetch or create that NPC's stored teams, normalize them, store them back and reply with a sync
 * payload. A client save is permission-checked, normalized the same way and stored. The sync and
 * save payloads share one wire layout: the NPC UUID, then the fire, water and grass lists in that
 * order, each written as a count followed by species, level, gender and moves per entry.
 */
package net.briretra.kantonpcs.rival.teams.net;

import com.cobblemon.mod.common.pokemon.Gender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.briretra.kantonpcs.rival.teams.storage.RivalNpcTeamsStorage;
import net.briretra.kantonpcs.util.KPermissions;
import net.briretra.kantonpcs.util.NpcPokemonProperties;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

public final class RivalTeamsNetworking {

    // ------------- Payload IDs -------------
    // Client -> Server: request teams for an NPC
    public record RivalTeamsRequestC2S(UUID npcUuid) implements class_8710 {
        /**
         * The same ID is used when the payload type is registered and when its receiver is
         * registered, so client and server must agree on this namespace and path.
         */
        public static final class_8710.class_9154<RivalTeamsRequestC2S> ID =
                new class_8710.class_9154<>(class_2960.method_60655("kantonpcs","rivalteams/request"));
        public static final class_9139<class_9129, RivalTeamsRequestC2S> CODEC =
                new class_9139<>() {
                    // Only the NPC UUID goes on the wire, and decode reads it back in the same
                    // position.
                    @Override public void encode(class_9129 buf, RivalTeamsRequestC2S value) {
                        buf.method_10797(value.npcUuid);
                    }
                    @Override public RivalTeamsRequestC2S decode(class_9129 buf) {
                        return new RivalTeamsRequestC2S(buf.method_10790());
                    }
                };
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    // Server -> Client: deliver the full Teams payload
    public record RivalTeamsSyncS2C(UUID npcUuid, RivalNpcTeamsStorage.Teams teams) implements class_8710 {
        public static final class_8710.class_9154<RivalTeamsSyncS2C> ID =
                new class_8710.class_9154<>(class_2960.method_60655("kantonpcs","rivalteams/sync"));
        public static final class_9139<class_9129, RivalTeamsSyncS2C> CODEC =
                new class_9139<>() {
                    @Override public void encode(class_9129 buf, RivalTeamsSyncS2C value) {
                        buf.method_10797(value.npcUuid);
                        // The teams follow the UUID, which is the order decode reads them in.
                        writeTeams(buf, value.teams);
                    }
                    @Override public RivalTeamsSyncS2C decode(class_9129 buf) {
                        UUID id = buf.method_10790();
                        RivalNpcTeamsStorage.Teams t = readTeams(buf);
                        return new RivalTeamsSyncS2C(id, t);
                    }
                };
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    // Client -> Server: save teams (after edit)
    public record RivalTeamsSaveC2S(UUID npcUuid, RivalNpcTeamsStorage.Teams teams) implements class_8710 {
        public static final class_8710.class_9154<RivalTeamsSaveC2S> ID =
                new class_8710.class_9154<>(class_2960.method_60655("kantonpcs","rivalteams/save"));
        public static final class_9139<class_9129, RivalTeamsSaveC2S> CODEC =
                new class_9139<>() {
                    @Override public void encode(class_9129 buf, RivalTeamsSaveC2S value) {
                        buf.method_10797(value.npcUuid);
                        writeTeams(buf, value.teams);
                    }
                    @Override public RivalTeamsSaveC2S decode(class_9129 buf) {
                        UUID id = buf.method_10790();
                        RivalNpcTeamsStorage.Teams t = readTeams(buf);
                        return new RivalTeamsSaveC2S(id, t);
                    }
                };
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    // ---------- Helpers (sanitization) ----------
    private static List<String> normalizeMoves(List<String> in) {
        // A null list gives an empty immutable list, so sanitizeTeam copies the result into a new
        // ArrayList before it may clear it.
        if (in == null) return Collections.emptyList();
        ArrayList<String> mv = new ArrayList<>();
        for (String s : in) {
            if (s == null) continue;
            // For example, " Quick Attack " becomes "quick_attack", and a whitespace-only string
            // trims to empty and is dropped.
            String id = s.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
            if (!id.isEmpty()) mv.add(id);
        }
        return mv;
    }

    /**
     * Entries are rewritten in place, so the caller's Teams object changes. Null lists and null
     * entries are skipped, not removed.
     */
    private static void sanitizeTeam(RivalNpcTeamsStorage.Teams t) {
        if (t == null) return;
        List<List<RivalNpcTeamsStorage.PokemonEntry>> lists = new ArrayList<>();
        lists.add(t.fire); lists.add(t.water); lists.add(t.grass);
        for (List<RivalNpcTeamsStorage.PokemonEntry> list : lists) {
            if (list == null) continue;
            for (RivalNpcTeamsStorage.PokemonEntry e : list) {
                if (e == null) continue;
                // A level of 0 or -5 becomes 1 before the configured Pokémon is built from it.
                e.level = Math.max(1, e.level);
                e.moves = new ArrayList<>(normalizeMoves(e.moves));
                // A move list made of a single "tackle" counts as no moves, so ["tackle"] becomes
                // [], while ["tackle", "growl"] is kept.
                if (e.moves.size() == 1 && "tackle".equals(e.moves.get(0))) e.moves.clear();
                NpcPokemonProperties.ConfiguredPokemon configured = NpcPokemonProperties.createConfiguredPokemon(
                        e.species,
                        e.level,
                        e.gender,
                        e.moves);
                // The species text is replaced with text taken from the configured Pokémon and its
                // properties, and the level is read back from that Pokémon. Stored and synced data
                // therefore reflect the built result, not the raw input.
                e.species = NpcPokemonProperties.storageText(configured.pokemon(), configured.propertiesText(), true);
                e.level = Math.max(1, configured.pokemon().getLevel());
                // Gender is stored as the lower-cased enum name, or as an empty string when the
                // Pokémon has none or reading it throws.
                try {
                    Gender gender = configured.pokemon().getGender();
                    e.gender = gender == null ? "" : gender.name().toLowerCase(Locale.ROOT);
                } catch (Throwable ignored) {
                    e.gender = "";
                }
            }
        }
    }

    private RivalTeamsNetworking() {}

    public static void init() {
        // Register payload types once
        PayloadTypeRegistry.playC2S().register(RivalTeamsRequestC2S.ID, RivalTeamsRequestC2S.CODEC);
        PayloadTypeRegistry.playS2C().register(RivalTeamsSyncS2C.ID, RivalTeamsSyncS2C.CODEC);
        PayloadTypeRegistry.playC2S().register(RivalTeamsSaveC2S.ID, RivalTeamsSaveC2S.CODEC);

        // Server-side receivers
        ServerPlayNetworking.registerGlobalReceiver(RivalTeamsRequestC2S.ID, (payload, ctx) -> {
            class_3222 player = ctx.player();
            // The work is posted to the server's executor, so storage access and the reply run on
            // the server thread.
            ctx.server().execute(() -> {
                MinecraftServer server = player.method_5682();
                RivalNpcTeamsStorage storage = RivalNpcTeamsStorage.get(server);
                // Because of getOrCreate, an NPC with nothing stored still gets a reply. The
                // sanitized teams are put back and flushed so later reads see the normalized form.
                RivalNpcTeamsStorage.Teams teams = storage.getOrCreate(payload.npcUuid());
                // Ensure stored entries are normalized before syncing
                sanitizeTeam(teams);
                storage.put(payload.npcUuid(), teams);
                storage.flush();
                // The sync goes only to the player who sent the request.
                ServerPlayNetworking.send(player, new RivalTeamsSyncS2C(payload.npcUuid(), teams));
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(RivalTeamsSaveC2S.ID, (payload, ctx) -> {
            class_3222 player = ctx.player();
            ctx.server().execute(() -> {
                // Saving needs the NPC-edit permission. If the check fails, the payload is ignored
                // and nothing is stored.
                if (!KPermissions.requireNpcEdit(player)) return;
                MinecraftServer server = player.method_5682();
                RivalNpcTeamsStorage storage = RivalNpcTeamsStorage.get(server);
                // The decoded payload object is sanitized in place and then stored as it is.
                sanitizeTeam(payload.teams());
                storage.put(payload.npcUuid(), payload.teams());
                storage.flush();
            });
        });
    }

    // ------------- Buffer encoding helpers -------------
    private static void writeTeams(class_9129 buf, RivalNpcTeamsStorage.Teams t) {
        // The buffer carries no field names, so this order must match readTeams exactly.
        writeList(buf, t.fire);
        writeList(buf, t.water);
        writeList(buf, t.grass);
    }

    private static RivalNpcTeamsStorage.Teams readTeams(class_9129 buf) {
        RivalNpcTeamsStorage.Teams t = new RivalNpcTeamsStorage.Teams();
        t.fire = readList(buf);
        t.water = readList(buf);
        t.grass = readList(buf);
        return t;
    }

    private static void writeList(class_9129 buf, List<RivalNpcTeamsStorage.PokemonEntry> list) {
        // Each list is written as its size, then for each entry the species, level, gender, move
        // count and moves. Null strings are sent as empty strings.
        buf.method_10804(list.size());
        for (RivalNpcTeamsStorage.PokemonEntry e : list) {
            buf.method_10814(e.species != null ? e.species : "");
            buf.method_10804(e.level);
            buf.method_10814(e.gender != null ? e.gender : "");
            // An entry with six moves arrives carrying only its first four.
            int mvn = e.moves != null ? Math.min(4, e.moves.size()) : 0; // up to 4 moves
            buf.method_10804(mvn);
            if (e.moves != null) {
                for (int i = 0; i < mvn; i++) {
                    String m = e.moves.get(i);
                    buf.method_10814(m != null ? m : "");
                }
            }
        }
    }

    private static List<RivalNpcTeamsStorage.PokemonEntry> readList(class_9129 buf) {
        // Reads mirror writeList field for field. Any change in order or type on either side would
        // misalign every later value in the buffer.
        int n = buf.method_10816();
        List<RivalNpcTeamsStorage.PokemonEntry> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            RivalNpcTeamsStorage.PokemonEntry e = new RivalNpcTeamsStorage.PokemonEntry();
            e.species = buf.method_19772();
            e.level = buf.method_10816();
            e.gender = buf.method_19772();
            int mv = buf.method_10816();
            // Strings that were null when written arrive here as empty strings, not null.
            e.moves = new ArrayList<>();
            for (int j = 0; j < mv; j++) e.moves.add(buf.method_19772());
            out.add(e);
        }
        return out;
    }
}
