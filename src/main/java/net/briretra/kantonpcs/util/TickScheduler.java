/*
 * Runs Runnables after a given number of tick() calls, keeping them in a priority queue ordered by
 * target tick.
 */
package net.briretra.kantonpcs.util;

import java.util.PriorityQueue;
import java.util.Queue;

public class TickScheduler {
    private record ScheduledTask(Runnable task, long executeAt) implements Comparable<ScheduledTask> {

        @Override
        public int compareTo(ScheduledTask other) {
            return Long.compare(this.executeAt, other.executeAt);
        }
    }

    private final Queue<ScheduledTask> taskQueue = new PriorityQueue<>();
    private long currentTick = 0;

    public void tick() {
        currentTick++;
        // At tick 10, schedule(r, 3) gives executeAt 13, so r runs during the third tick() call; a
        // task scheduled with delay 0 inside this loop runs in the same loop.
        while (!taskQueue.isEmpty() && taskQueue.peek().executeAt <= currentTick) {
            taskQueue.poll().task.run();
        }
    }

    public void schedule(Runnable task, long delayTicks) {
        taskQueue.add(new ScheduledTask(task, currentTick + delayTicks));
    }
}
