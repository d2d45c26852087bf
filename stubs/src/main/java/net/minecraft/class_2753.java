// Stand-in for Minecraft's DirectionProperty (net.minecraft.state.property.DirectionProperty), intermediary class_2753.
package net.minecraft;

import java.util.List;

public class class_2753 extends class_2769<class_2350> {
    private final List<class_2350> values;

    /**
     * Nothing rejects an empty value list here, unlike the game, whose enum property throws
     * IllegalArgumentException for one.
     */
    public class_2753(String name, class_2350... values) {
        super(name, class_2350.class);
        this.values = List.of(values);
    }

    @Override
    public List<class_2350> getValues() {
        return values;
    }
}
