// Stand-in for Minecraft's GoalSelector (net.minecraft.entity.ai.goal.GoalSelector), intermediary class_1355.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1355 {
    private final List<Entry> goals = new ArrayList<>();

    /** add(priority, goal): a lower number goes first and may take the controls of a higher one. */
    public void method_6277(int priority, class_1352 goal) {
        int i = 0;
        while (i < goals.size() && goals.get(i).priority <= priority) i++;
        goals.add(i, new Entry(priority, goal));
    }

    /** Each tick: stops the goals that should not continue, starts those that can, ticks the running ones. */
    public void tick() {
        for (Entry e : goals) {
            if (e.running && !e.goal.method_6266()) stop(e);
        }
        for (Entry e : goals) {
            if (e.running || !controlsFree(e) || !e.goal.method_6264()) continue;
            for (Entry other : goals) {
                if (other.running && shareControl(e, other)) stop(other);
            }
            e.running = true;
            e.goal.method_6269();
        }
        for (Entry e : goals) {
            if (e.running) e.goal.method_6268();
        }
    }

    private boolean controlsFree(Entry e) {
        for (Entry other : goals) {
            if (other != e && other.running && shareControl(e, other) && other.priority <= e.priority) return false;
        }
        return true;
    }

    private static boolean shareControl(Entry a, Entry b) {
        for (class_1352.class_4134 c : a.goal.getControls()) {
            if (b.goal.getControls().contains(c)) return true;
        }
        return false;
    }

    private static void stop(Entry e) {
        e.running = false;
        e.goal.stop();
    }

    private static final class Entry {
        final int priority;
        final class_1352 goal;
        boolean running;

        Entry(int priority, class_1352 goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
