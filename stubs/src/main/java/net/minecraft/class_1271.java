// Stand-in for Minecraft's TypedActionResult (net.minecraft.util.TypedActionResult), intermediary class_1271.
package net.minecraft;

/**
 * Pairs an action result with a value; pass gives PASS.
 */
public record class_1271<T>(class_1269 result, T value) {
    public static <T> class_1271<T> pass(T value) {
        return new class_1271<>(class_1269.field_5811, value);
    }

    public class_1269 getResult() {
        return result;
    }

    public T getValue() {
        return value;
    }
}
