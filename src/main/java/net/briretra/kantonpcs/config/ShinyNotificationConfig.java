package net.briretra.kantonpcs.config;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Whether a shiny Pokémon bought at a mart or received from a trader is announced to every
 * player. Kept in config/kantonpcs/shiny_notification.json, the same way as the premier ball bonus.
 */
public final class ShinyNotificationConfig {

	private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir()
			.resolve("kantonpcs")
			.resolve("shiny_notification.json");

	private static boolean enabled = true;
	private static boolean loaded = false;

	private ShinyNotificationConfig() {}

	public static void ensureLoaded() {
		if (loaded) {
			return;
		}
		// The flag is set before loading, so a failed load is never retried on later calls.
		loaded = true;
		loadOrCreate();
	}

	public static boolean isEnabled() {
		ensureLoaded();
		return enabled;
	}

	public static void setEnabled(boolean value) throws IOException {
		ensureLoaded();
		enabled = value;
		save();
	}

	private static void loadOrCreate() {
		try {
			// A missing file is created holding the current default, which is true.
			if (!Files.exists(CONFIG_PATH)) {
				Files.createDirectories(CONFIG_PATH.getParent());
				save();
				return;
			}
			JsonObject obj = JsonParser.parseString(Files.readString(CONFIG_PATH)).getAsJsonObject();
			// A file without "enabled" keeps the default. Any read, parse or type error falls into
			// the catch, which resets the value to true and rewrites the file.
			if (obj.has("enabled")) enabled = obj.get("enabled").getAsBoolean();
		} catch (Exception ex) {
			enabled = true;
			try { Files.createDirectories(CONFIG_PATH.getParent()); save(); } catch (IOException ignored) {}
		}
	}

	private static void save() throws IOException {
		Files.createDirectories(CONFIG_PATH.getParent());
		Files.writeString(CONFIG_PATH, toJsonString());
	}

	private static String toJsonString() {
		// Only a boolean is written, so no escaping is needed.
		return "{\n  \"enabled\": " + enabled + "\n}\n";
	}
}
