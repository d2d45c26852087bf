// Stand-in for Minecraft's MinecraftServer (net.minecraft.server.MinecraftServer), not renamed by intermediary.
// One overworld under the world folder; start, tick (20 a second when the host drives it), stop and
// save, firing Fabric API's lifecycle, tick and connection events as the game does. Tasks given to
// execute from another thread, or while tasks are waiting, run at the start of the next tick.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3312;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7157;

public class MinecraftServer implements Executor {
    private final Path worldDirectory;
    private final class_3324 playerManager = new class_3324(this);
    private final class_3312 userCache = new class_3312();
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_2170 commandManager;
    private Thread serverThread;
    private int ticks;
    private boolean running;

    /** A server for the world in the given folder (made when missing); commands are registered now. */
    public MinecraftServer(Path worldDirectory) {
        this.worldDirectory = worldDirectory;
        this.commandManager = new class_2170(class_2170.class_5364.INTEGRATED, new class_7157());
    }

    /** Starts on the calling thread: SERVER_STARTING, the overworld is loaded, SERVER_STARTED. */
    public void start() {
        this.serverThread = Thread.currentThread();
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        class_3218 overworld = new class_3218(this, class_1937.field_25179, worldDirectory);
        worlds.put(class_1937.field_25179, overworld);
        overworld.load();
        this.running = true;
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** SERVER_STOPPING, every player leaves, everything is saved, SERVER_STOPPED. */
    public void stop() {
        if (!running) return;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        runTasks();
        for (class_3222 player : playerManager.method_14571()) playerManager.remove(player);
        runTasks();
        save();
        this.running = false;
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    /** Saves the worlds (entities and persistent states) and the players. */
    public void save() {
        playerManager.saveAllPlayerData();
        for (class_3218 world : worlds.values()) world.save();
    }

    /** tick: queued tasks, then each world (END_WORLD_TICK), then END_SERVER_TICK. */
    public void method_3748(BooleanSupplier shouldKeepTicking) {
        ticks++;
        runTasks();
        for (class_3218 world : worlds.values()) world.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread && tasks.isEmpty()) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    private void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    // ----- what the mod reads -----

    /** getCommandManager */
    public class_2170 method_3734() { return commandManager; }

    /** getCommandSource: the server console, level 4. */
    public class_2168 method_3739() { return class_2168.console(this); }

    /** getPlayerManager */
    public class_3324 method_3760() { return playerManager; }

    /** getTicks */
    public int method_3780() { return ticks; }

    /** getUserCache */
    public class_3312 method_3793() { return userCache; }

    /** isDedicated: this is the integrated server of a single-player game. */
    public boolean method_3816() { return false; }

    /** getWorlds */
    public Iterable<class_3218> method_3738() { return new ArrayList<>(worlds.values()); }

    /** getOverworld */
    public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }

    /** getRegistryManager */
    public class_5455.class_6890 method_30611() { return class_5455.field_40585; }

    /** getSavePath: a path under the world folder. */
    public Path method_27050(class_5218 savePath) {
        return worldDirectory.resolve(savePath.getRelativePath()).normalize();
    }
}
