// Stand-in for Minecraft's Property (net.minecraft.state.property.Property), intermediary class_2769.
package net.minecraft;

import java.util.List;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected class_2769(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public Class<T> getType() {
        return type;
    }

    /** Every value, the first being the default. */
    public abstract List<T> getValues();

    @Override
    public String toString() {
        return name;
    }
}
