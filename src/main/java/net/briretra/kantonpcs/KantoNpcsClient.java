/*
 * Sets up the client: registers receivers for three server packets, calls two further packet
 * registration helpers, and maps the six NPC entity types to their renderers. Each receiver passes
 * its work to the client thread through execute. There it reads the client state it needs and
 * returns without acting when that state is null.
 */
package net.briretra.kantonpcs;

import net.briretra.kantonpcs.entity.KEntities;
import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.DialogNPCEntity;
import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.network.client.KMartClientPackets;
import net.briretra.kantonpcs.network.packet.custom.OpenMartNpcMainEditScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncNpcHomeYawS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncPlayerMoneyS2CPacket;
import net.briretra.kantonpcs.packet.PacketHandler;
import net.briretra.kantonpcs.renderer.entity.BattleNPCRenderer;
import net.briretra.kantonpcs.renderer.entity.DialogNPCRenderer;
import net.briretra.kantonpcs.renderer.entity.MartNPCRenderer;
import net.briretra.kantonpcs.renderer.entity.MoveTutorNPCRenderer;
import net.briretra.kantonpcs.renderer.entity.RivalNPCRenderer;
import net.briretra.kantonpcs.renderer.entity.TraderNPCRenderer;
import net.briretra.kantonpcs.screen.custom.martnpc.MartNpcEditScreen;
import net.briretra.kantonpcs.util.PlayerMoneyManager;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_1297;
import net.minecraft.class_638;

@Environment(EnvType.CLIENT)
public class KantoNpcsClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // The entity is looked up by the payload's id through field_1687, and the edit screen
        // opens only when it is a MartNPCEntity. An id for a missing or different entity is
        // ignored.
        ClientPlayNetworking.registerGlobalReceiver(OpenMartNpcMainEditScreenS2CPacket.ID, (payload, context) -> {
            context.client().execute(() -> {
                var mc = context.client();
                // A packet arriving while field_1687 is null is dropped rather than retried.
                if (mc == null || mc.field_1687 == null) return;

                var e = mc.field_1687.method_8469(payload.entityId());
                if (e instanceof MartNPCEntity mart) {
                    mc.method_1507(new MartNpcEditScreen(mart));
                }
            });
        });
        KMartClientPackets.register();
        PacketHandler.registerClientPackets();
        ClientPlayNetworking.registerGlobalReceiver(SyncNpcHomeYawS2CPacket.ID, (payload, ctx) -> {
            // Id and yaw are read from the payload before execute, so the queued task only
            // captures an int and a float.
            int id = payload.entityId();
            float yaw = payload.homeYaw();
            ctx.client().execute(() -> {
                class_638 level = ctx.client().field_1687;
                if (level == null) return;
                class_1297 e = level.method_8469(id);

                // Each NPC class has its own setHomeYaw, so the same sequence is written once per
                // type. The yaw goes to setHomeYaw and three rotation setters, then method_5808.
                // Entities of any other type are left unchanged.
                if (e instanceof BattleNPCEntity be) {
                    be.setHomeYaw(yaw);
                    be.method_36456(yaw);
                    be.method_5847(yaw);
                    be.method_5636(yaw);
                    // method_5808 receives the entity's own method_23317, method_23318,
                    // method_23321 and method_36455 values, so the yaw argument is the only value
                    // that changes.
                    be.method_5808(be.method_23317(), be.method_23318(), be.method_23321(), yaw, be.method_36455());
                } else if (e instanceof RivalNPCEntity re) {
                    re.setHomeYaw(yaw);
                    re.method_36456(yaw);
                    re.method_5847(yaw);
                    re.method_5636(yaw);
                    re.method_5808(re.method_23317(), re.method_23318(), re.method_23321(), yaw, re.method_36455());
                } else if (e instanceof DialogNPCEntity de) {
                    de.setHomeYaw(yaw);
                    de.method_36456(yaw);
                    de.method_5847(yaw);
                    de.method_5636(yaw);
                    de.method_5808(de.method_23317(), de.method_23318(), de.method_23321(), yaw, de.method_36455());
                    de.setHomeYaw(yaw);
                    de.method_36456(yaw);
                    de.method_5847(yaw);
                    de.method_5636(yaw);
                    de.method_5808(de.method_23317(), de.method_23318(), de.method_23321(), yaw, de.method_36455());
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncPlayerMoneyS2CPacket.ID, (packet, context) -> {
            context.client().execute(() -> {
                // The money value is stored only when field_1724 is present; otherwise the packet
                // is dropped.
                if (context.client().field_1724 != null) {
                    int money = packet.money();
                    // PlayerMoneyManager.setMoney keeps the client-side copy of the balance for
                    // the local player field_1724.
                    PlayerMoneyManager.setMoney(context.client().field_1724, money);
                }
            });
        });
        // Each entity type gets its own renderer class, including the types that share
        // BattleNPCEntity's attributes on the server.
        EntityRendererRegistry.register(KEntities.BATTLE_NPC, BattleNPCRenderer::new);
        EntityRendererRegistry.register(KEntities.RIVAL_NPC, RivalNPCRenderer::new);
        EntityRendererRegistry.register(KEntities.DIALOG_NPC, DialogNPCRenderer::new);
        EntityRendererRegistry.register(KEntities.TRADER_NPC, TraderNPCRenderer::new);
        EntityRendererRegistry.register(KEntities.MOVE_TUTOR_NPC, MoveTutorNPCRenderer::new);
        EntityRendererRegistry.register(KEntities.MART_NPC, MartNPCRenderer::new);
    }
}
