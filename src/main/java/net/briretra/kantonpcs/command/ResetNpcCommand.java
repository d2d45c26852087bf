/*
 * Adds /kantonpcs resetnpcs for admins or holders of the kantonpcs.command.reset_npcs node. It
 * asks NpcResetUtil to reset NPCs within a radius of the source's world and position, then reports
 * the total and the per-kind counts.
 */
package net.briretra.kantonpcs.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;

import java.util.Locale;

import net.briretra.kantonpcs.util.KPermissions;
import net.briretra.kantonpcs.util.NpcResetUtil;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_7157;

public final class ResetNpcCommand {

    /**
     * Used when no radius is given. An explicit radius must lie between 1.0 and MAX_RADIUS
     * inclusive, or Brigadier rejects it at parse time.
     */
    private static final double DEFAULT_RADIUS = 64.0D;
    private static final double MAX_RADIUS = 512.0D;

    private ResetNpcCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher,
                                class_7157 registryAccess) {
        dispatcher.register(class_2170.method_9247("kantonpcs")
            .then(class_2170.method_9247("resetnpcs")
                .requires(source -> KPermissions.hasAdmin(source)
                    || KPermissions.has(source, "kantonpcs.command.reset_npcs"))
                .executes(context -> reset(context.getSource(), DEFAULT_RADIUS))
                .then(class_2170.method_9244("radius", DoubleArgumentType.doubleArg(1.0D, MAX_RADIUS))
                    .executes(context -> reset(context.getSource(), DoubleArgumentType.getDouble(context, "radius"))))));
    }

    private static int reset(class_2168 source, double radius) {
        var report = NpcResetUtil.resetAround(source.method_9225(), source.method_9222(), radius);
        // Locale.ROOT keeps the decimal separator a dot whatever the server's locale, so a radius
        // of 64 is shown as 64.0.
        String radiusText = String.format(Locale.ROOT, "%.1f", radius);
        // When no NPC was reset, only the caller sees the none message, and the command returns 0,
        // a failed result.
        if (report.total() <= 0) {
            source.method_9226(() -> class_2561.method_43469("command.kantonpcs.reset_npcs.none", radiusText), false);
            return 0;
        }

        source.method_9226(() -> class_2561.method_43469(
            "command.kantonpcs.reset_npcs.success",
            report.total(),
            radiusText,
            report.battle(),
            report.rival(),
            report.dialog(),
            report.mart(),
            report.moveTutor(),
            report.trader()
        ), true);
        // The command result is the total count. For example, three reset NPCs return 3, and that
        // success message is broadcast to operators.
        return report.total();
    }
}
