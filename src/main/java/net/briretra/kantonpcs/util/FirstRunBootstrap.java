/*
 * Copies default files from the mod's classpath into the config folders at most once per JVM, and
 * never overwrites a file that already exists. ensureDefaults creates the folders through
 * DialogFolderUtil, DescriptionFolderUtil and SkinFolderUtil, then hands each resource and target
 * path to copyIfMissing. The set of skin files is not fixed here: it comes from a JSON array in
 * bootstrap/skins_index.json. Every failure is logged and swallowed, so callers never see an
 * exception.
 */
package net.briretra.kantonpcs.util;

import org.slf4j.Logger;

public final class FirstRunBootstrap {
    private FirstRunBootstrap() {}

    /**
     * Guard that makes ensureDefaults a one-shot; it is never reset.
     */
    private static volatile boolean DID_RUN = false;
    private static final Logger LOGGER = com.mojang.logging.LogUtils.getLogger();
    private static final com.google.gson.Gson GSON = new com.google.gson.Gson();

    public static void ensureDefaults() {
        if (DID_RUN) return;
        // The flag is set before any work, so a failed attempt is not retried in the same process.
        DID_RUN = true;
        try {
            // Dialog arrays de exemplo (EN/PT)
            DialogFolderUtil.ensureFolders();
            java.nio.file.Path dialogsDir = DialogFolderUtil.getDialogsFolder();
            copyIfMissing("assets/kantonpcs/dialogs/en_us_arrays.json", dialogsDir.resolve("en_us_arrays.json"));
            copyIfMissing("assets/kantonpcs/dialogs/pt_br_arrays.json", dialogsDir.resolve("pt_br_arrays.json"));
            // Descrições de exemplo (EN/PT)
            try {
                // This block has its own try, so a failure with descriptions is only logged and
                // the skin step still runs.
                net.briretra.kantonpcs.desc.DescriptionFolderUtil.ensureFolders();
                java.nio.file.Path descDir = net.briretra.kantonpcs.desc.DescriptionFolderUtil.getDescriptionsFolder();
                copyIfMissing("assets/kantonpcs/descriptions/martnpc_desc_en_us.json", descDir.resolve("martnpc_desc_en_us.json"));
                copyIfMissing("assets/kantonpcs/descriptions/martnpc_desc_pt_br.json", descDir.resolve("martnpc_desc_pt_br.json"));
            } catch (Exception e) {
                LOGGER.warn("[KantoNPCs] Could not bootstrap descriptions: {}", e.toString());
            }
            // Skins empacotadas via índice JSON
            java.nio.file.Path skinsDir = SkinFolderUtil.ensureSkinsDir();
            String indexPath = "assets/kantonpcs/bootstrap/skins_index.json";
            try (java.io.InputStream idx = FirstRunBootstrap.class.getClassLoader().getResourceAsStream(indexPath)) {
                if (idx != null) {
                    try (java.io.BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(idx, java.nio.charset.StandardCharsets.UTF_8))) {
                        // The index must be a JSON array of file names. Each name is read from the
                        // bootstrap folder and written under the same name in the skins folder. A
                        // non-string element throws, and the catch below skips every entry after
                        // it.
                        com.google.gson.JsonArray arr = com.google.gson.JsonParser.parseReader(br).getAsJsonArray();
                        for (com.google.gson.JsonElement el : arr) {
                            String name = el.getAsString();
                            String res = "assets/kantonpcs/bootstrap/" + name;
                            copyIfMissing(res, skinsDir.resolve(name));
                        }
                    } catch (Exception e) {
                        LOGGER.warn("[KantoNPCs] Failed reading skins_index.json: {}", e.toString());
                    }
                } else {
                    LOGGER.debug("[KantoNPCs] skins_index.json not found on classpath (ok if no bootstrap skins).");
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[KantoNPCs] Default bootstrap failed: {}", e.toString());
        }
    }

    /**
     * The copy does nothing if dest exists or the resource is absent. Only IOException is caught
     * here; ensureDefaults catches anything else.
     */
    private static void copyIfMissing(String resourcePath, java.nio.file.Path dest) {
        try {
            if (java.nio.file.Files.exists(dest)) return; // não sobrescrever
            try (java.io.InputStream in = FirstRunBootstrap.class.getClassLoader().getResourceAsStream(resourcePath)) {
                if (in == null) { LOGGER.debug("[KantoNPCs] Resource not found on classpath: {}", resourcePath); return; }
                // Parent folders are created only once the resource is known to exist, so a
                // missing resource leaves no empty folders behind.
                java.nio.file.Files.createDirectories(dest.getParent());
                java.nio.file.Files.copy(in, dest);
                LOGGER.info("[KantoNPCs] Wrote default file: {}", dest.toAbsolutePath());
            }
        } catch (java.io.IOException e) {
            LOGGER.warn("[KantoNPCs] Could not write default {} -> {}: {}", resourcePath, dest, e.toString());
        }
    }
}
