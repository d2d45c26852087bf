// Stand-in for Minecraft's MinecraftClient (net.minecraft.client.MinecraftClient), intermediary class_310.
// One client per JVM. The host joins it to the integrated server as a player (joinWorld) and
// ticks it: a tick brings the client world's copies up to date, runs the queued tasks, ticks the
// current screen and renders a frame. Rendering draws nothing but keeps the text the frame drew
// (lastFrameText). Screens are sized 640x360 (scaled). The host's input methods (click, type,
// pressKey, scroll) go to the current screen as the game's mouse and keyboard do.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.Nullable;

public class class_310 implements Executor {
    public static final int SCALED_WIDTH = 640;
    public static final int SCALED_HEIGHT = 360;
    private static class_310 instance;

    @Nullable
    public class_638 field_1687;
    @Nullable
    public class_746 field_1724;
    @Nullable
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    private final class_1041 window = new class_1041();
    private final class_1060 textureManager = new class_1060();
    private final class_1076 languageManager = new class_1076();
    private final class_898 entityRenderDispatcher = new class_898();
    @Nullable
    private class_634 networkHandler;
    @Nullable
    private class_1132 server;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private List<String> lastFrameText = List.of();
    private double mouseX = -1;
    private double mouseY = -1;

    private class_310() {
    }

    public static class_310 method_1551() {
        if (instance == null) {
            instance = new class_310();
        }
        return instance;
    }

    // ----- host: joining and leaving a world -----

    /**
     * Joins the client to the integrated server as the given server player: a new client world
     * gets a client player (same profile and network id) and, from then on, a copy of every
     * entity that player tracks.
     */
    public void joinWorld(class_1132 server, class_3222 serverPlayer) {
        class_638 world = new class_638(server.method_30611());
        class_746 player = new class_746(world, serverPlayer.method_7334());
        player.setId(serverPlayer.method_5628());
        world.addEntity(player);
        this.server = server;
        this.field_1687 = world;
        this.field_1724 = player;
        this.networkHandler = new class_634();
        this.syncPlayer();
        if (serverPlayer.field_13987 != null) {
            serverPlayer.field_13987.setTrackingListener(world);
        }
        for (class_1297 entity : serverPlayer.method_51469().getEntityList()) {
            world.startTracking(serverPlayer, entity);
        }
    }

    /** The client player takes the server player's position, rotation and game mode. */
    private void syncPlayer() {
        if (this.server == null || this.field_1724 == null) {
            return;
        }
        class_3222 source = this.server.method_3760().method_14602(this.field_1724.method_5667());
        if (source == null) {
            return;
        }
        this.field_1724.method_5808(source.method_23317(), source.method_23318(), source.method_23321(),
                source.method_36454(), source.method_36455());
        this.field_1724.method_5847(source.method_5791());
        this.field_1724.method_31549().field_7477 = source.method_31549().field_7477;
        this.field_1724.setSneaking(source.method_5715());
    }

    /** Leaves the world: closes the screen and drops world, player, connection and queued tasks. */
    public void disconnect() {
        this.method_1507(null);
        this.tasks.clear();
        this.field_1687 = null;
        this.field_1724 = null;
        this.networkHandler = null;
        this.server = null;
    }

    // ----- tasks, ticking and rendering -----

    /** Queues a task; queued tasks run on the next client tick, in order. */
    @Override
    public void execute(Runnable task) {
        this.tasks.add(task);
    }

    /** One client tick: the world copies catch up with the server, queued tasks run, the screen ticks, a frame renders. */
    public void tick() {
        if (this.field_1687 != null) {
            this.syncPlayer();
            this.field_1687.tickClient();
        }
        Runnable task;
        while ((task = this.tasks.poll()) != null) {
            task.run();
        }
        if (this.field_1755 != null) {
            this.field_1755.method_25393();
        }
        this.render();
    }

    /** Renders one frame: the world's entities, then the current screen. */
    public void render() {
        class_332 context = new class_332(this);
        if (this.field_1687 != null) {
            for (class_1297 entity : this.field_1687.method_18112()) {
                if (entity != this.field_1724) {
                    this.entityRenderDispatcher.method_3954(entity, entity.method_23317(), entity.method_23318(),
                            entity.method_23321(), entity.method_36454(), 1.0F, context.method_51448(),
                            context.method_51450(), 15728880);
                }
            }
        }
        if (this.field_1755 != null) {
            this.field_1755.method_25394(context, (int) this.mouseX, (int) this.mouseY, 1.0F);
        }
        if (!context.method_51448().isEmpty()) {
            throw new IllegalStateException("Matrix stack not empty at the end of the frame");
        }
        this.lastFrameText = List.copyOf(context.drawnText());
    }

    /** The text drawn by the last frame, in drawing order. */
    public List<String> lastFrameText() {
        return this.lastFrameText;
    }

    // ----- screens -----

    public void method_1507(@Nullable class_437 screen) {
        class_437 old = this.field_1755;
        if (old != null) {
            old.method_25432();
        }
        this.field_1755 = screen;
        if (screen != null) {
            screen.init(this, SCALED_WIDTH, SCALED_HEIGHT);
        }
    }

    // ----- host input, sent to the current screen -----

    private int modifiers() {
        int mods = 0;
        if (class_437.method_25442()) {
            mods |= 1;
        }
        if (class_437.method_25441()) {
            mods |= 2;
        }
        return mods;
    }

    /** A left click (press and release) at a point; returns whether the screen took the press. */
    public boolean click(double x, double y) {
        this.mouseX = x;
        this.mouseY = y;
        class_437 screen = this.field_1755;
        if (screen == null) {
            return false;
        }
        screen.method_16014(x, y);
        boolean taken = screen.method_25402(x, y, 0);
        if (this.field_1755 == screen) {
            screen.method_25406(x, y, 0);
        }
        return taken;
    }

    /** Moves the mouse to a point, so the next frame shows what hovers there. */
    public void moveMouse(double x, double y) {
        this.mouseX = x;
        this.mouseY = y;
        if (this.field_1755 != null) {
            this.field_1755.method_16014(x, y);
        }
    }

    /** Scrolls the mouse wheel at a point (positive: up). */
    public boolean scroll(double x, double y, double amount) {
        this.moveMouse(x, y);
        return this.field_1755 != null && this.field_1755.method_25401(x, y, 0.0, amount);
    }

    /** Types each character of text into the current screen. */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (this.field_1755 != null) {
                this.field_1755.method_25400(c, this.modifiers());
            }
        }
    }

    /** Presses and releases a key (a GLFW key code) on the current screen. */
    public boolean pressKey(int key) {
        class_437 screen = this.field_1755;
        if (screen == null) {
            return false;
        }
        boolean taken = screen.method_25404(key, 0, this.modifiers());
        if (this.field_1755 == screen) {
            screen.method_16803(key, 0, this.modifiers());
        }
        return taken;
    }

    // ----- getters -----

    public class_1041 method_22683() {
        return this.window;
    }

    public class_1060 method_1531() {
        return this.textureManager;
    }

    public class_1076 method_1526() {
        return this.languageManager;
    }

    public class_898 method_1561() {
        return this.entityRenderDispatcher;
    }

    @Nullable
    public class_634 method_1562() {
        return this.networkHandler;
    }

    @Nullable
    public class_1132 method_1576() {
        return this.server;
    }
}
