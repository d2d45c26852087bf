// Stand-in for Minecraft's ItemCooldownManager (net.minecraft.entity.player.ItemCooldownManager), intermediary class_1796.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
    private final Map<class_1792, Integer> endTicks = new HashMap<>();
    private int tick;

    /** set(item, duration): the item can't be used for that many ticks. */
    public void method_7906(class_1792 item, int duration) {
        endTicks.put(item, tick + duration);
    }

    public void update() {
        tick++;
        endTicks.values().removeIf(end -> end <= tick);
    }
}
