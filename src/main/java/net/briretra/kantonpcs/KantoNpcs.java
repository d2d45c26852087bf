/*
 * Sets up the mod's server-side content and behaviour at startup. It prepares config and per-save
 * folders, loads two configs, and registers content, entity attributes, networking, event hooks
 * and commands, then wires the join, disconnect and tick callbacks. Rival starter auto-detection
 * runs across several callbacks: players are queued on join and removed on disconnect, the queue
 * is processed from the end-of-tick callback, and its storage is flushed after the server stops.
 * The bootstrap and folder-creation steps swallow their own exceptions, so a failure there does
 * not stop the rest of initialization.
 */
package net.briretra.kantonpcs;

import java.nio.file.Files;
import java.nio.file.Path;

import net.briretra.kantonpcs.block.KBlocks;
import net.briretra.kantonpcs.block.entity.KBlockEntities;
import net.briretra.kantonpcs.command.MoneyCommand;
import net.briretra.kantonpcs.command.PremierBallBonusCommand;
import net.briretra.kantonpcs.command.ResetNpcCommand;
import net.briretra.kantonpcs.command.RivalStarterCommand;
import net.briretra.kantonpcs.command.ShinyNotificationCommand;
import net.briretra.kantonpcs.config.PremierBallBonusConfig;
import net.briretra.kantonpcs.config.ShinyNotificationConfig;
import net.briretra.kantonpcs.entity.KEntities;
import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.events.EventHandler;
import net.briretra.kantonpcs.events.PlayerMoneyEvents;
import net.briretra.kantonpcs.item.KItemGroups;
import net.briretra.kantonpcs.item.KItems;
import net.briretra.kantonpcs.item.components.KComponents;
import net.briretra.kantonpcs.network.KNetworking;
import net.briretra.kantonpcs.network.packet.custom.RequestClientLanguageS2CPacket;
import net.briretra.kantonpcs.rival.autodetect.RivalStarterAutoDetect;
import net.briretra.kantonpcs.rival.storage.RivalStarterStorage;
import net.briretra.kantonpcs.util.FirstRunBootstrap;
import net.briretra.kantonpcs.util.NpcBattleDistanceForfeitGuard;
import net.briretra.kantonpcs.util.NpcBattleSummonGuards;
import net.briretra.kantonpcs.util.NpcDialogBattleProtection;
import net.briretra.kantonpcs.world.FloatingInWaterTicker;
import net.briretra.kantonpcs.world.SpawnFacingManager;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KantoNpcs implements ModInitializer {
    public static final String MOD_ID = "kantonpcs";
    public static final Logger LOGGER = LoggerFactory.getLogger("KantoNPCs");

    @Override
    public void onInitialize() {
        // Copies default assets and config on first run; failures are ignored.
        try {
            // Catching Throwable also catches Errors, so even a fatal problem in the bootstrap
            // leaves initialization running.
            FirstRunBootstrap.ensureDefaults();
        } catch (Throwable t) {
        }

        // Ensure config folders exist early
        try {
            // createDirectories also creates the parent "kantonpcs" folder and returns normally
            // when a folder already exists.
            Path base = FabricLoader.getInstance().getConfigDir().resolve("kantonpcs");
            Files.createDirectories(base.resolve("skins"));
            Files.createDirectories(base.resolve("dialogs"));
            Files.createDirectories(base.resolve("descriptions"));
        } catch (Exception ignored) { }

        // The listener runs each time a server starts rather than now, because the folder lives
        // under a path obtained from that server via method_27050 with class_5218.field_24188.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            try {
                Files.createDirectories(server.method_27050(class_5218.field_24188).resolve("kantonpcs"));
                Files.createDirectories(server.method_27050(class_5218.field_24188).resolve("kantonpcs").resolve("rival"));
            } catch (Exception ignored) { }
        });

        // These are the same three config folders as above; createDirectories returns normally for
        // folders that already exist.
        try {
            Files.createDirectories(FabricLoader.getInstance().getConfigDir().resolve("kantonpcs").resolve("skins"));
            Files.createDirectories(FabricLoader.getInstance().getConfigDir().resolve("kantonpcs").resolve("dialogs"));
            Files.createDirectories(FabricLoader.getInstance().getConfigDir().resolve("kantonpcs").resolve("descriptions"));
        } catch (Exception ignored) { }

        // Fabric keeps every registered listener, so this SERVER_STARTING callback runs alongside
        // the earlier one for the same folders.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            try {
                Files.createDirectories(server.method_27050(class_5218.field_24188).resolve("kantonpcs"));
                Files.createDirectories(server.method_27050(class_5218.field_24188).resolve("kantonpcs").resolve("rival"));
            } catch (Exception ignored) { }
        });

        // Both configs are loaded before any command or event hook registered below can run.
        ShinyNotificationConfig.ensureLoaded();
        PremierBallBonusConfig.ensureLoaded();

        KItems.init();
        KComponents.init();
        KBlocks.init();
        KBlockEntities.init();
        KItemGroups.init();
        // KEntities.init runs before the attribute registrations below, which read the KEntities
        // entity type fields.
        KEntities.init();

        // DIALOG, TRADER and MOVE_TUTOR reuse BattleNPCEntity's attribute builder, RIVAL uses
        // RivalNPCEntity's method of the same name, and MART has its own.
        FabricDefaultAttributeRegistry.register(KEntities.BATTLE_NPC, BattleNPCEntity.createBattleNPCAttributes());
        FabricDefaultAttributeRegistry.register(KEntities.RIVAL_NPC, RivalNPCEntity.createBattleNPCAttributes());
        FabricDefaultAttributeRegistry.register(KEntities.DIALOG_NPC, BattleNPCEntity.createBattleNPCAttributes());
        FabricDefaultAttributeRegistry.register(KEntities.TRADER_NPC, BattleNPCEntity.createBattleNPCAttributes());
        FabricDefaultAttributeRegistry.register(KEntities.MOVE_TUTOR_NPC, BattleNPCEntity.createBattleNPCAttributes());
        FabricDefaultAttributeRegistry.register(KEntities.MART_NPC, MartNPCEntity.createMartNPCAttributes());
        KNetworking.init();
        // Each joining player is sent a RequestClientLanguageS2CPacket, addressed through
        // handler.field_14140.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayNetworking.send(handler.field_14140, new RequestClientLanguageS2CPacket());
        });
        EventHandler.init();
        PlayerMoneyEvents.register();

        net.briretra.kantonpcs.rival.teams.net.RivalTeamsNetworking.init();

        FloatingInWaterTicker.register();

        SpawnFacingManager.register();

        NpcBattleSummonGuards.register();
        NpcBattleDistanceForfeitGuard.register();

        // The callback fires whenever commands are registered and adds the five commands to each
        // dispatcher it receives.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            RivalStarterCommand.register(dispatcher, registryAccess);
            MoneyCommand.register(dispatcher, registryAccess);
            ShinyNotificationCommand.register(dispatcher, registryAccess);
            PremierBallBonusCommand.register(dispatcher, registryAccess);
            ResetNpcCommand.register(dispatcher, registryAccess);
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // enqueueIfNeeded receives every joining player and decides itself whether to queue
            // them.
            RivalStarterAutoDetect.enqueueIfNeeded(handler.method_32311());
        });

        // Each of the three per-player trackers receives a removal call for the leaving player.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            RivalStarterAutoDetect.remove(handler.method_32311());
            NpcDialogBattleProtection.clear(handler.method_32311());
            NpcBattleDistanceForfeitGuard.unwatch(handler.method_32311());
        });

        // Run the rival starter auto-detection every 40 ticks while work is pending
        final int[] counter = {0};
        ServerTickEvents.END_SERVER_TICK.register((MinecraftServer server) -> {
            // Dialog battle protection ticks every server tick, before the pending check can
            // return early.
            NpcDialogBattleProtection.tick(server);

            if (!RivalStarterAutoDetect.hasPending()) return;
            // The counter advances only on ticks with pending work and is not reset when work runs
            // out, so a partial count carries over. For example, if work is pending for 25 ticks,
            // stops, and then resumes, the detector runs 15 pending ticks later.
            counter[0]++;
            if (counter[0] < 40) return;
            counter[0] = 0;
            RivalStarterAutoDetect.tick(server);
        });

        // RivalStarterStorage.get is looked up from the stopping server, so the flush applies to
        // that server's storage.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> RivalStarterStorage.get(server).flush());

        LOGGER.info("[KantoNPCs] Initialized.");
    }
}
