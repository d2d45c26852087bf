package net.briretra.kantonpcs;

import java.nio.file.Path;

import net.fabricmc.loader.impl.Launcher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the mod in the stand-in host, as README's start does, in a fresh game dir for each test
 * class (each test class runs in its own JVM).
 */
public abstract class HostTestBase {
    @TempDir
    protected static Path gameDir;
    protected static Launcher host;

    @BeforeAll
    static void startHost() {
        host = Launcher.start(gameDir);
    }

    @AfterAll
    static void stopHost() {
        host.stop();
    }
}
