/*
 * Holds client-side draft buy and sell lists for each NPC, keyed by UUID in one static map, so
 * edits survive while the player moves between editor screens. draft() creates an empty Draft the
 * first time an id is seen, so the getters and setters never meet a missing entry. Reads and
 * writes copy the list itself but share the Entry objects. The two converters map between Entry
 * and MartNpcEditScreen.EditEntry.
 */
package net.briretra.kantonpcs.screen.custom.martnpc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class EditDrafts {
    @Environment(EnvType.CLIENT)
    public static final class Entry {
        public String itemId; public String priceText; public String desc;
        public Entry(String itemId, String priceText, String desc) { this.itemId = itemId; this.priceText = priceText; this.desc = desc; }
    }

    @Environment(EnvType.CLIENT)
    public static final class Draft {
        public List<Entry> buy = new ArrayList<>();
        public List<Entry> sell = new ArrayList<>();
    }

    private static final Map<UUID, Draft> MAP = new HashMap<>();

    private EditDrafts() {}

    private static Draft draft(UUID id) {
        return MAP.computeIfAbsent(id, k -> new Draft());
    }

    /**
     * The caller gets its own list, so adding or removing items does not change the draft; editing
     * an Entry's fields does, because entries are shared.
     */
    public static List<Entry> getBuy(UUID id) { return new ArrayList<>(draft(id).buy); }
    public static List<Entry> getSell(UUID id) { return new ArrayList<>(draft(id).sell); }

    /**
     * A null list stores an empty draft list, so a later getBuy returns an empty list and never
     * null.
     */
    public static void setBuy(UUID id, List<Entry> data) { draft(id).buy = new ArrayList<>(data == null ? List.of() : data); }
    public static void setSell(UUID id, List<Entry> data) { draft(id).sell = new ArrayList<>(data == null ? List.of() : data); }

    public static List<MartNpcEditScreen.EditEntry> toEditEntries(List<Entry> list) {
        List<MartNpcEditScreen.EditEntry> out = new ArrayList<>();
        // Null fields become "", "0" and "", so a null price reads as zero money.
        if (list != null) for (Entry e : list) out.add(new MartNpcEditScreen.EditEntry(e.itemId == null ? "" : e.itemId, e.priceText == null ? "0" : e.priceText, e.desc == null ? "" : e.desc));
        return out;
    }

    public static List<Entry> fromEditEntries(List<MartNpcEditScreen.EditEntry> list) {
        List<Entry> out = new ArrayList<>();
        if (list != null) for (MartNpcEditScreen.EditEntry e : list) out.add(new Entry(e.itemId(), e.priceText(), e.desc()));
        return out;
    }
}
