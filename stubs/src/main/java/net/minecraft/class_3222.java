// Stand-in for Minecraft's ServerPlayerEntity (net.minecraft.server.network.ServerPlayerEntity), intermediary class_3222.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995; // server
    public class_3244 field_13987; // networkHandler
    private boolean disconnected;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, world.getSpawnPos(), 0.0F, profile);
        this.field_13995 = server;
    }

    /** getServerWorld */
    public class_3218 method_51469() { return (class_3218) method_37908(); }

    /** isDisconnected */
    public boolean method_14239() { return disconnected; }

    void setDisconnected() { this.disconnected = true; }

    /** The player's operator level (PlayerManager keeps it by UUID). */
    @Override
    public boolean method_5687(int level) {
        return field_13995.method_3760().getPermissionLevel(method_5667()) >= level;
    }

    /** Creative or survival game mode. */
    public void setCreative(boolean creative) {
        method_31549().field_7477 = creative;
    }

    /** copyFrom: the respawned player takes over from the old one (then COPY_FROM fires). */
    public void copyFrom(class_3222 oldPlayer, boolean alive) {
        method_31549().field_7477 = oldPlayer.method_31549().field_7477;
        // The inventory carries over only when the player was alive. Minecraft also carries it
        // over after death when the keepInventory game rule is on.
        if (alive) {
            for (int i = 0; i < method_31548().method_5439(); i++) {
                method_31548().method_5447(i, oldPlayer.method_31548().method_5438(i));
            }
            method_31548().selectedSlot = oldPlayer.method_31548().selectedSlot;
        }
        ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(oldPlayer, this, alive);
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10569("SelectedItemSlot", method_31548().selectedSlot);
        nbt.method_10556("Creative", method_31549().field_7477);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        method_31548().selectedSlot = nbt.method_10550("SelectedItemSlot");
        method_31549().field_7477 = nbt.method_10577("Creative");
    }
}
