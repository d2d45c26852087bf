// Stand-in for Minecraft's Random (net.minecraft.util.math.random.Random), intermediary class_5819.
package net.minecraft;

public interface class_5819 {
    /** create(): a random generator seeded from the clock. */
    static class_5819 create() {
        java.util.Random r = new java.util.Random();
        return r::nextInt;
    }

    /** nextInt(int bound) */
    int method_43048(int bound);
}
