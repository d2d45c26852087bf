/*
 * Client-only helpers for dialog screens: a length-limited player name read through class_310, and
 * a text colour chosen by finding a nearby BattleNPCEntity by UUID and reading its NpcType.
 * Missing client state gives an empty name or a null type rather than an exception, and
 * dialogTextColor turns any null type into blue.
 */
package net.briretra.kantonpcs.dialog;

import java.util.UUID;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.util.NpcType;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_238;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ClientDialogVars {
    private ClientDialogVars() {}

    private static final int MAX_VISIBLE = 16;

    /** Get a clamped version of the player name (max ~16 chars with ellipsis). */
    public static String playerName() {
        class_310 mc = class_310.method_1551();
        String name = (mc != null && mc.field_1724 != null)
                ? mc.field_1724.method_5477().getString()
                : "";
        if (name == null) return "";
        name = name.trim();
        if (name.length() <= MAX_VISIBLE) return name;
        // With MAX_VISIBLE at 16, keep is 13, so a 20-character name becomes its first 13
        // characters plus "...", 16 characters in all.
        int keep = Math.max(1, MAX_VISIBLE - 3);
        return name.substring(0, keep) + "...";
    }

    private static final int DIALOG_TEXT_BLUE = 0x3050C8;
    private static final int DIALOG_TEXT_RED  = 0xE00808;

    /** Resolves the client-side entity for the given NPC UUID and returns its type. */
    public static NpcType resolveNpcType(UUID npcUuid) {
        if (npcUuid == null) return null;
        var client = class_310.method_1551();
        if (client == null || client.field_1687 == null || client.field_1724 == null) return null;

        // Only BattleNPCEntity instances inside the box built from field_1724's position and
        // widened by method_1014(1000.0) are searched; the first one whose method_5667 equals
        // npcUuid is used.
        var search = new class_238(client.field_1724.method_24515()).method_1014(1000.0);
        var npc = client.field_1687.method_8390(
                BattleNPCEntity.class,
                search,
                e -> e.method_5667().equals(npcUuid)
        ).stream().findFirst().orElse(null);
        return npc == null ? null : npc.getNpcType();
    }

    /** Color based on the NpcType (red for SLIM, blue otherwise). */
    public static int dialogTextColor(UUID npcUuid) {
        NpcType type = resolveNpcType(npcUuid);
        return (type == NpcType.SLIM) ? DIALOG_TEXT_RED : DIALOG_TEXT_BLUE;
    }
}
