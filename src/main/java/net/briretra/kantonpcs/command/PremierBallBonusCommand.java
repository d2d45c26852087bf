/*
 * Adds /kantonpcs premierballbonus, gated by the kantonpcs.command.premier_ball_bonus permission
 * node. With no argument, it reports PremierBallBonusConfig's enabled flag to the caller only.
 * With a boolean argument, it calls setEnabled and broadcasts the new value when that call
 * succeeds. If setEnabled throws IOException, it sends an error to the caller and returns 0.
 */
package net.briretra.kantonpcs.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;

import java.io.IOException;

import net.briretra.kantonpcs.config.PremierBallBonusConfig;
import net.briretra.kantonpcs.util.KPermissions;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_7157;

public final class PremierBallBonusCommand {

    private PremierBallBonusCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher,
                                class_7157 registryAccess) {
        dispatcher.register(class_2170.method_9247("kantonpcs")
            .then(class_2170.method_9247("premierballbonus")
                .requires(source -> KPermissions.has(source,
                                                     "kantonpcs.command.premier_ball_bonus"))
                .executes(context -> {
                    // The flag is read once here, so the feedback supplier shows the value as it
                    // was when the command ran.
                    boolean enabled = PremierBallBonusConfig.isEnabled();
                    context.getSource().method_9226(
                        () -> class_2561.method_43469(
                            "command.kantonpcs.premier_ball_bonus.status",
                            enabled
                        ),
                        false
                    );
                    return 1;
                })
                .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                    .executes(context -> {
                        boolean enabled = BoolArgumentType.getBool(context, "enabled");
                        try {
                            // The success message is sent only after setEnabled returns. A write
                            // that throws skips it, and only the error message is shown.
                            PremierBallBonusConfig.setEnabled(enabled);
                            context.getSource().method_9226(
                                () -> class_2561.method_43469(
                                    "command.kantonpcs.premier_ball_bonus.set",
                                    enabled
                                ),
                                true
                            );
                            return 1;
                        } catch (IOException e) {
                            // method_9213 sends the error to the source alone, and returning 0
                            // marks the execution as failed.
                            context.getSource().method_9213(
                                class_2561.method_43471("command.kantonpcs.premier_ball_bonus.error")
                            );
                            return 0;
                        }
                    })
                )
            )
        );
    }
}
