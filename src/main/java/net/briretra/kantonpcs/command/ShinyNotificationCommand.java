/*
 * Registers the admin-only "kantonpcs ShinyNotification <enabled>" command. It stores the boolean
 * through ShinyNotificationConfig.setEnabled and replies with a translatable key.
 */
package net.briretra.kantonpcs.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;

import java.io.IOException;

import net.briretra.kantonpcs.config.ShinyNotificationConfig;
import net.briretra.kantonpcs.util.KPermissions;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_7157;

public final class ShinyNotificationCommand {

	/**
	 * A private constructor means there are no instances; only the static register is used.
	 */
	private ShinyNotificationCommand() {}

	public static void register(CommandDispatcher<class_2168> dispatcher, class_7157 registryAccess) {
		dispatcher.register(class_2170.method_9247("kantonpcs")
				.then(class_2170.method_9247("ShinyNotification")
						.requires(KPermissions::hasAdmin)
						.then(class_2170.method_9244("enabled", BoolArgumentType.bool())
								.executes(context -> {
									boolean enabled = BoolArgumentType.getBool(context, "enabled");
									try {
										// The success reply is sent only after setEnabled returns.
										// If it throws IOException, the error key goes through
										// method_9213 and the command returns 0 instead of 1.
										ShinyNotificationConfig.setEnabled(enabled);
										context.getSource().method_9226(() -> class_2561.method_43469("command.kantonpcs.shiny_notification.set", enabled), true);
										return 1;
									} catch (IOException e) {
										context.getSource().method_9213(class_2561.method_43471("command.kantonpcs.shiny_notification.error"));
										return 0;
									}
								})
						)
				)
		);
	}
}
