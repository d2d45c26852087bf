// Stand-in for Minecraft's PersistentStateManager (net.minecraft.world.PersistentStateManager), intermediary class_26.
// Each state is kept in <world>/data/<name>.dat, an NBT file holding {data: ...}.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_26 {
    private static final Logger LOGGER = LoggerFactory.getLogger("PersistentStateManager");

    private final Path directory;
    private final class_7225.class_7874 registryLookup;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(Path directory, class_7225.class_7874 registryLookup) {
        this.directory = directory;
        this.registryLookup = registryLookup;
    }

    /** getOrCreate(type, name): the loaded state, else the saved one, else a new one. */
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String name) {
        class_18 state = loaded.get(name);
        if (state == null) {
            state = read(type, name);
            if (state == null) state = type.constructor().get();
            loaded.put(name, state);
        }
        return (T) state;
    }

    private <T extends class_18> T read(class_18.class_8645<T> type, String name) {
        Path file = file(name);
        if (!Files.isRegularFile(file)) return null;
        try {
            class_2487 root = class_2507.readCompressed(file);
            // Minecraft first updates the saved compound with data fixers; this stub passes the
            // data tag to the deserializer as read.
            return type.deserializer().apply(root.method_10562("data"), registryLookup);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Error loading saved data: {}", name, e);
            return null;
        }
    }

    /** Writes every changed state to its file. */
    public void save() {
        for (Map.Entry<String, class_18> e : loaded.entrySet()) {
            class_18 state = e.getValue();
            if (!state.isDirty()) continue;
            class_2487 root = new class_2487();
            // The root gets only the data tag here, with no DataVersion tag beside it as in
            // Minecraft's saved files.
            root.method_10566("data", state.method_75(new class_2487(), registryLookup));
            try {
                class_2507.writeCompressed(root, file(e.getKey()));
                state.setDirty(false);
            } catch (IOException ex) {
                LOGGER.error("Could not save data {}", e.getKey(), ex);
            }
        }
    }

    private Path file(String name) {
        return directory.resolve(name + ".dat");
    }
}
