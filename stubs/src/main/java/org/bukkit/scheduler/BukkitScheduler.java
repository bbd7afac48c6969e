// Stand-in for the Paper API: runs tasks on server ticks, and asynchronous work on its own thread.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final Server server;
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private long currentTick;

    private static final class Task {
        private final Runnable work;
        private final long period;
        private long next;

        private Task(Runnable work, long next, long period) {
            this.work = work;
            this.next = next;
            this.period = period;
        }
    }

    public BukkitScheduler(Server server) {
        this.server = server;
    }

    /** On the next tick, once. */
    public void runTask(Plugin plugin, Runnable task) {
        // Nothing is returned that could cancel the task, and a disabled plug-in is not refused,
        // unlike Paper.
        tasks.add(new Task(task, currentTick + 1, 0));
    }

    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, currentTick + Math.max(1, delay), Math.max(1, period)));
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        // Each task gets a new thread here, while Paper uses a shared pool.
        Thread thread = new Thread(task, plugin.getName() + " async");
        thread.setDaemon(true);
        thread.start();
    }

    /** One server tick: runs every task that is due. */
    public void tick() {
        currentTick++;
        for (Task task : tasks) {
            if (task.next > currentTick) continue;
            if (task.period > 0) {
                task.next += task.period;
            } else {
                tasks.remove(task);
            }
            try {
                task.work.run();
            } catch (RuntimeException e) {
                server.print("Task threw " + e);
            }
        }
    }
}
