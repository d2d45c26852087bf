// Stand-in for Minecraft's ActionResult (net.minecraft.util.ActionResult), intermediary class_1269.
package net.minecraft;

public enum class_1269 {
    field_5812, // SUCCESS
    field_21466, // CONSUME
    field_5811, // PASS
    field_5814; // FAIL

    /** isAccepted(): SUCCESS or CONSUME. */
    public boolean isAccepted() {
        return this == field_5812 || this == field_21466;
    }
}
