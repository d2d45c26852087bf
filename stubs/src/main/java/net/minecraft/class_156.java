// Stand-in for Minecraft's Util (net.minecraft.util.Util), intermediary class_156.
package net.minecraft;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class class_156 {
    /** getOperatingSystem() */
    public static class_158 method_668() {
        return class_158.UNKNOWN;
    }

    // Stand-in for Util$OperatingSystem, intermediary class_156$class_158. The stand-in starts no
    // desktop program: a file to open is only recorded.
    public enum class_158 {
        UNKNOWN;

        /** Every file or folder asked to be opened, in order. */
        public static final List<File> OPENED = new CopyOnWriteArrayList<>();

        /** open(File) */
        public void method_672(File file) {
            OPENED.add(file);
        }
    }
}
