// Stand-in for Minecraft's Direction (net.minecraft.util.math.Direction), intermediary class_2350.
package net.minecraft;

/**
 * Six directions, each with a unit offset and a horizontal index (south 0, west 1, north 2, east
 * 3, vertical -1) that both yaw conversions use.
 */
public enum class_2350 {
    field_11033("down", 0, -1, 0, -1),  // DOWN
    field_11036("up", 0, 1, 0, -1),     // UP
    field_11043("north", 0, 0, -1, 2),  // NORTH
    field_11035("south", 0, 0, 1, 0),   // SOUTH
    field_11039("west", -1, 0, 0, 1),   // WEST
    field_11034("east", 1, 0, 0, 3);    // EAST

    private final String id;
    private final int offsetX;
    private final int offsetY;
    private final int offsetZ;
    private final int horizontal;

    class_2350(String id, int offsetX, int offsetY, int offsetZ, int horizontal) {
        this.id = id;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        this.horizontal = horizontal;
    }

    /** fromRotation(double yaw): the horizontal direction a yaw faces. */
    public static class_2350 fromRotation(double yaw) {
        int quarter = (int) Math.floor(yaw / 90.0 + 0.5) & 3;
        for (class_2350 d : values()) {
            if (d.horizontal == quarter) return d;
        }
        return field_11043;
    }

    /** asRotation(): south 0, west 90, north 180, east 270. */
    public float method_10144() {
        return (float) ((horizontal & 3) * 90);
    }

    /** getOffsetX() */
    public int method_10148() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    /** getOffsetZ() */
    public int method_10165() {
        return offsetZ;
    }

    /** getOpposite() */
    public class_2350 method_10153() {
        return switch (this) {
            case field_11033 -> field_11036;
            case field_11036 -> field_11033;
            case field_11043 -> field_11035;
            case field_11035 -> field_11043;
            case field_11039 -> field_11034;
            case field_11034 -> field_11039;
        };
    }

    @Override
    public String toString() {
        return id;
    }

    // Stand-in for Direction$Axis, intermediary class_2350$class_2351.
    public enum class_2351 {
        field_11048("x"), // X
        field_11052("y"), // Y
        field_11051("z"); // Z

        private final String id;

        class_2351(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return id;
        }
    }
}
