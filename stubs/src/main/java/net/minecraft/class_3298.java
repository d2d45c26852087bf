// Stand-in for Minecraft's Resource (net.minecraft.resource.Resource), intermediary class_3298.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

/**
 * Only the stream opener; Minecraft's Resource also holds pack, metadata.
 */
public class class_3298 {
    private final InputSupplier supplier;

    public class_3298(InputSupplier supplier) {
        this.supplier = supplier;
    }

    /** getInputStream() */
    public InputStream method_14482() throws IOException {
        return supplier.get();
    }

    @FunctionalInterface
    public interface InputSupplier {
        InputStream get() throws IOException;
    }
}
