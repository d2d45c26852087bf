/*
 * Resolves the kantonpcs/skins folder under the Fabric config directory once and exposes it for
 * reading, for creating with defaults, and for opening. ensureSkinsDir logs failures in creation
 * or bootstrap instead of throwing them and returns the path.
 */
package net.briretra.kantonpcs.util;

import java.nio.file.Files;
import java.nio.file.Path;

import net.briretra.kantonpcs.KantoNpcs;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_156;

public final class SkinFolderUtil {
    private static final Path SKINS_DIR = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("kantonpcs")
            .resolve("skins");

    private SkinFolderUtil() {}

    public static Path ensureSkinsDir() {
        try {
            if (!Files.exists(SKINS_DIR)) {
                Files.createDirectories(SKINS_DIR);
            }
        } catch (Throwable t) {
            KantoNpcs.LOGGER.warn("[KantoNPCs] Unable to create the skins folder: {}", t.toString());
        }
        try {
            // Runs even if creating the folder failed, and logs its errors only at debug level.
            FirstRunBootstrap.ensureDefaults();
        } catch (Throwable t) {
            KantoNpcs.LOGGER.debug("[KantoNPCs] Skins bootstrap was not run: {}", t.toString());
        }
        return SKINS_DIR;
    }

    public static Path getSkinsDir() {
        return SKINS_DIR;
    }

    public static boolean openSkinsDir() {
        try {
            Path dir = ensureSkinsDir();
            // Returns true unless ensureSkinsDir or this call throws.
            class_156.method_668().method_672(dir.toFile());
            return true;
        } catch (Throwable t) {
            KantoNpcs.LOGGER.error("[KantoNpcs] Failed to open the skins folder", t);
            return false;
        }
    }
}
