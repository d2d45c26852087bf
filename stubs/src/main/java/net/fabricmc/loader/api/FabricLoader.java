// Stand-in for Fabric Loader's FabricLoader (net.fabricmc.loader.api.FabricLoader): the game and config directories.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class FabricLoader {
    /** System property naming the game directory; without it the working directory is used. */
    public static final String GAME_DIR_PROPERTY = "kantonpcs.gameDir";

    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        String dir = System.getProperty(GAME_DIR_PROPERTY);
        return (dir == null ? Paths.get("") : Paths.get(dir)).toAbsolutePath().normalize();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }
}
