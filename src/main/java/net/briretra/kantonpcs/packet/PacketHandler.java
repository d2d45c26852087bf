/*
 * Registers the client's receivers for the mod's server-to-client packets and routes each payload
 * to NPC entities or screens, running every handler body through ctx.client().execute. Sync
 * packets carry a UUID and a class_2487. Their receivers search for a matching NPC class by UUID
 * inside a class_238 grown by 1000 around field_1724's method_24515, pass the data to method_5749,
 * and then hand an edit screen to method_1507 unless consumeSuppressNextEditorOpen reports a
 * pending suppression. Pose, size, yaw, model and mart-page packets address entities by numeric id
 * through method_8469, or need no entity at all. The suppression flag and counter are the only
 * state shared between receivers.
 */
package net.briretra.kantonpcs.packet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import net.briretra.kantonpcs.dialog.ClientDialogVars;
import net.briretra.kantonpcs.dialog.DialogStringVars;
import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.DialogNPCEntity;
import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.entity.custom.MoveTutorNPCEntity;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.entity.custom.TraderNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.ApplyNpcDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.CloseFreezeOverlayS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenBattleDialogScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenDialogNpcDialogScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenFreezeOverlayS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenMartNpcEditScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenMartNpcEditSellScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenMartNpcMainEditScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenTraderNpcDialogScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenTraderTradeScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.RequestClientLanguageS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.ServerSkinDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.ServerSkinOfferS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncBattleNPCDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncDialogNPCDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncMartNPCDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncMoveTutorNPCDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncNpcHomeYawS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncNpcSittingPoseS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncNpcSizeS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncRivalNPCDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncTraderNPCDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.UpdateBattleNPCModelS2CPacket;
import net.briretra.kantonpcs.screen.custom.battlenpc.BattleNpcEditScreen;
import net.briretra.kantonpcs.screen.custom.dialog.DialogScreen;
import net.briretra.kantonpcs.screen.custom.dialognpc.DialogNpcDialogScreen;
import net.briretra.kantonpcs.screen.custom.dialognpc.DialogNpcEditScreen;
import net.briretra.kantonpcs.screen.custom.martnpc.MartNpcDialogScreen;
import net.briretra.kantonpcs.screen.custom.martnpc.MartNpcEditBuyScreen;
import net.briretra.kantonpcs.screen.custom.martnpc.MartNpcEditScreen;
import net.briretra.kantonpcs.screen.custom.martnpc.MartNpcEditSellScreen;
import net.briretra.kantonpcs.screen.custom.movetutornpc.MoveTutorNpcDialogScreen;
import net.briretra.kantonpcs.screen.custom.movetutornpc.MoveTutorNpcEditScreen;
import net.briretra.kantonpcs.screen.custom.rivalnpc.RivalNpcEditScreen;
import net.briretra.kantonpcs.screen.custom.tradernpc.TraderNpcDialogScreen;
import net.briretra.kantonpcs.screen.custom.tradernpc.TraderNpcEditScreen;
import net.briretra.kantonpcs.screen.custom.tradernpc.TraderNpcPlayerTradeScreen;
import net.briretra.kantonpcs.screen.overlay.FreezeOverlayScreen;
import net.briretra.kantonpcs.util.BattleNPCTextureManager;
import net.briretra.kantonpcs.util.ClientLanguageSync;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_310;

/**
 * Client-only class with static members alone; every receiver below touches client-side entities
 * or screens.
 */
@Environment(EnvType.CLIENT)
public class PacketHandler {
	// Client-side suppression flag: when true, avoid auto-opening edit screens
	public static boolean SUPPRESS_NEXT_EDITOR_OPEN = false;
	/**
	 * Number of upcoming editor openings still to skip. suppressNextEditorOpen raises it, and
	 * consumeSuppressNextEditorOpen lowers it by one per call, keeping SUPPRESS_NEXT_EDITOR_OPEN
	 * true while it stays above zero.
	 */
	private static int SUPPRESS_NEXT_EDITOR_OPEN_COUNT = 0;

	/**
	 * Asks for the next count editor openings to be skipped; zero or negative counts change
	 * nothing. Requests take the larger value rather than adding: with 3 pending,
	 * suppressNextEditorOpen(1) leaves 3, while suppressNextEditorOpen(5) raises it to 5.
	 */
	public static void suppressNextEditorOpen(int count) {
		if (count <= 0) return;
		SUPPRESS_NEXT_EDITOR_OPEN = true;
		SUPPRESS_NEXT_EDITOR_OPEN_COUNT = Math.max(SUPPRESS_NEXT_EDITOR_OPEN_COUNT, count);
	}

	/**
	 * Returns true when one pending suppression was used up. Traced after
	 * suppressNextEditorOpen(2): the first call drops the count to 1 and returns true with the
	 * flag still set, the second drops it to 0, clears the flag and returns true, and the third
	 * returns false. The second branch covers the public flag set to true directly with a zero
	 * count: it is honored once, then cleared.
	 */
	public static boolean consumeSuppressNextEditorOpen() {
		if (SUPPRESS_NEXT_EDITOR_OPEN_COUNT > 0) {
			SUPPRESS_NEXT_EDITOR_OPEN_COUNT--;
			SUPPRESS_NEXT_EDITOR_OPEN = SUPPRESS_NEXT_EDITOR_OPEN_COUNT > 0;
			return true;
		}
		if (SUPPRESS_NEXT_EDITOR_OPEN) {
			SUPPRESS_NEXT_EDITOR_OPEN = false;
			return true;
		}
		return false;
	}
	/**
	 * Each receiver defers its body through ctx.client().execute, so entity and screen work runs
	 * on the client thread rather than in the networking callback.
	 */
	public static void registerClientPackets() {
		// Does nothing while a DialogScreen is current, so the overlay cannot replace an open
		// dialog, and creates no second FreezeOverlayScreen when one is already current.
		ClientPlayNetworking.registerGlobalReceiver(OpenFreezeOverlayS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> {
					var client = class_310.method_1551();
					var scr = client.field_1755;
					if (scr instanceof DialogScreen) {
						return;
					}
					if (!(scr instanceof FreezeOverlayScreen)) {
						client.method_1507(new FreezeOverlayScreen());
					}
				})
        );

		// The predicate rejects dialog, mart, move tutor and trader instances that this
		// BattleNPCEntity query also returns, so a UUID belonging to one of those never opens the
		// battle editor.
		ClientPlayNetworking.registerGlobalReceiver(SyncBattleNPCDataS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> {
					UUID npcUuid = pkt.npcUuid();
					class_2487 npcData = pkt.npcData();

					class_310 client = ctx.client();
					// Both field_1687 and field_1724 are needed, since the search box is built
					// from field_1724; the packet is dropped if either is null.
					if (client.field_1687 == null || client.field_1724 == null) return;

					// Search region is a class_238 at field_1724's method_24515 grown by 1000 with
					// method_1014; an NPC outside it is not found and the packet has no effect.
					class_238 searchBox = new class_238(client.field_1724.method_24515()).method_1014(1000);
					BattleNPCEntity npcEntity = client.field_1687.method_8390(BattleNPCEntity.class, searchBox,
							entity -> entity.method_5667().equals(npcUuid) && !(entity instanceof DialogNPCEntity) && !(entity instanceof MartNPCEntity) && !(entity instanceof MoveTutorNPCEntity) && !(entity instanceof TraderNPCEntity)).stream()
							.findFirst()
							.orElse(null);
					// With no match, no data is applied, no screen opens, and the suppression
					// count is left untouched, so a pending suppression waits for a later sync.
					if (npcEntity != null) {
						npcEntity.method_5749(npcData);
						// Skip opening the editor if suppressed
						if (!consumeSuppressNextEditorOpen()) {
							client.method_1507(new BattleNpcEditScreen(npcEntity));
						}
					}
				})
        );

		// Same lookup and suppression check as the battle sync, with no type exclusions, ending in
		// RivalNpcEditScreen.
		ClientPlayNetworking.registerGlobalReceiver(SyncRivalNPCDataS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> {
					UUID npcUuid = pkt.npcUuid();
					class_2487 npcData = pkt.npcData();

					class_310 client = ctx.client();
					if (client.field_1687 == null || client.field_1724 == null) return;

					class_238 searchBox = new class_238(client.field_1724.method_24515()).method_1014(1000);
					RivalNPCEntity npcEntity = client.field_1687.method_8390(RivalNPCEntity.class, searchBox,
							entity -> entity.method_5667().equals(npcUuid)).stream()
							.findFirst()
							.orElse(null);
					if (npcEntity != null) {
						npcEntity.method_5749(npcData);
						if (!consumeSuppressNextEditorOpen()) {
							client.method_1507(new RivalNpcEditScreen(npcEntity));
						}
					}
				})
        );

		// Same flow as the other UUID syncs, but the screen is chosen by runtime type.
		ClientPlayNetworking.registerGlobalReceiver(SyncDialogNPCDataS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> {
					UUID npcUuid = pkt.npcUuid();
					class_2487 npcData = pkt.npcData();

					class_310 client = ctx.client();
					if (client.field_1687 == null || client.field_1724 == null) return;

					class_238 searchBox = new class_238(client.field_1724.method_24515()).method_1014(1000);
					DialogNPCEntity npcEntity = client.field_1687.method_8390(DialogNPCEntity.class, searchBox,
							entity -> entity.method_5667().equals(npcUuid)).stream()
							.findFirst()
							.orElse(null);
					if (npcEntity != null) {
						npcEntity.method_5749(npcData);
						if (!consumeSuppressNextEditorOpen()) {
							// A MartNPCEntity found by this DialogNPCEntity query gets
							// MartNpcEditScreen and anything else gets DialogNpcEditScreen, so
							// mart NPCs reach their own editor from this packet as well as from
							// the mart sync.
							if (npcEntity instanceof MartNPCEntity mart) {
								client.method_1507(new MartNpcEditScreen(mart));
							} else {
								client.method_1507(new DialogNpcEditScreen(npcEntity));
							}
						}
					}
				})
        );

		// Mart NPC sync opens the mart-specific edit UI
		ClientPlayNetworking.registerGlobalReceiver(SyncMartNPCDataS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> {
					UUID npcUuid = pkt.npcUuid();
					class_2487 npcData = pkt.npcData();

					class_310 client = ctx.client();
					if (client.field_1687 == null || client.field_1724 == null) return;

					class_238 searchBox = new class_238(client.field_1724.method_24515()).method_1014(1000);
					MartNPCEntity npc = client.field_1687.method_8390(MartNPCEntity.class, searchBox,
							e -> e.method_5667().equals(npcUuid)).stream()
							.findFirst()
							.orElse(null);
					if (npc != null) {
						// A failure while reading the data is reported, and the editor is not
						// opened over stale entity state.
						try {
							npc.method_5749(npcData);
						} catch (Throwable t) {
							t.printStackTrace();
							return;
						}
						if (!consumeSuppressNextEditorOpen()) {
							client.method_1507(new MartNpcEditScreen(npc));
						}
					}
				})
        );

		// Same lookup and suppression check as the rival sync, ending in MoveTutorNpcEditScreen.
		ClientPlayNetworking.registerGlobalReceiver(SyncMoveTutorNPCDataS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> {
					UUID npcUuid = pkt.npcUuid();
					class_2487 npcData = pkt.npcData();

					class_310 client = ctx.client();
					if (client.field_1687 == null || client.field_1724 == null) return;

					class_238 searchBox = new class_238(client.field_1724.method_24515()).method_1014(1000);
					MoveTutorNPCEntity npcEntity = client.field_1687.method_8390(MoveTutorNPCEntity.class, searchBox,
							entity -> entity.method_5667().equals(npcUuid)).stream()
							.findFirst()
							.orElse(null);
					if (npcEntity != null) {
						npcEntity.method_5749(npcData);
						if (!consumeSuppressNextEditorOpen()) {
							client.method_1507(new MoveTutorNpcEditScreen(npcEntity));
						}
					}
				})
        );

		// Sync packets: sitting pose and size
		ClientPlayNetworking.registerGlobalReceiver(SyncNpcSittingPoseS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> {
					// Pose, size and yaw packets find the entity by its numeric id with no
					// distance limit, unlike the UUID syncs. Unknown ids and entities other than
					// battle and rival NPCs are ignored.
					var e = ctx.client().field_1687 == null ? null : ctx.client().field_1687.method_8469(pkt.entityId());
					if (e instanceof BattleNPCEntity npc) {
						npc.setSitting(pkt.sitting());
					} else if (e instanceof RivalNPCEntity rival) {
						rival.setSitting(pkt.sitting());
					}
				})
        );
		// Same id lookup as the sitting-pose receiver, applying pkt.size() to a battle or rival
		// NPC.
		ClientPlayNetworking.registerGlobalReceiver(SyncNpcSizeS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> {
					var e = ctx.client().field_1687 == null ? null : ctx.client().field_1687.method_8469(pkt.entityId());
					if (e instanceof BattleNPCEntity npc) {
						npc.setNpcSize(pkt.size());
					} else if (e instanceof RivalNPCEntity rival) {
						rival.setNpcSize(pkt.size());
					}
				})

		);
		// Besides setHomeYaw, the same pkt.homeYaw() value is passed to method_36456, method_5636
		// and method_5847, so all four setters receive one number in one step.
		ClientPlayNetworking.registerGlobalReceiver(SyncNpcHomeYawS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> {
					var e = ctx.client().field_1687 == null ? null : ctx.client().field_1687.method_8469(pkt.entityId());
					if (e instanceof BattleNPCEntity npc) {
						npc.setHomeYaw(pkt.homeYaw());
						npc.method_36456(pkt.homeYaw());
						npc.method_5636(pkt.homeYaw());
						npc.method_5847(pkt.homeYaw());
					} else if (e instanceof RivalNPCEntity rival) {
						rival.setHomeYaw(pkt.homeYaw());
						rival.method_36456(pkt.homeYaw());
						rival.method_5636(pkt.homeYaw());
						rival.method_5847(pkt.homeYaw());
					}
				})
        );

		// Replies through ClientLanguageSync.sendCurrentLanguageIfInGame; whether anything is sent
		// is decided there.
		ClientPlayNetworking.registerGlobalReceiver(RequestClientLanguageS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(ClientLanguageSync::sendCurrentLanguageIfInGame)
        );

		// The offer carries an idPath, a sha256 digest and a size, and BattleNPCTextureManager
		// decides from them; ServerSkinDataS2CPacket carries the PNG bytes with the same idPath
		// and digest for installServerSkin.
		ClientPlayNetworking.registerGlobalReceiver(ServerSkinOfferS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> BattleNPCTextureManager.handleServerSkinOffer(
						pkt.idPath(),
						pkt.sha256(),
						pkt.size()
				))
        );

		ClientPlayNetworking.registerGlobalReceiver(ServerSkinDataS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> BattleNPCTextureManager.installServerSkin(
						pkt.idPath(),
						pkt.sha256(),
						pkt.pngBytes()
				))
        );

		ClientPlayNetworking.registerGlobalReceiver(UpdateBattleNPCModelS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> {
					// Without field_1687 the whole skin list is dropped, not just single entries.
					if (ctx.client().field_1687 == null) return;
					// Each entry is resolved on its own; a missing entity, or one that is neither a
					// battle nor a rival NPC, is skipped without affecting the rest of the list.
					for (UpdateBattleNPCModelS2CPacket.NpcSkinData data : pkt.skinList()) {
						var entity = ctx.client().field_1687.method_8469(data.entityId());
						if (entity instanceof BattleNPCEntity npc) {
							// Skin and model type always come from the same entry, so one entity
							// never gets one without the other.
							npc.setNpcSkin(data.skin());
							npc.setNpcType(data.modelType());
						} else if (entity instanceof RivalNPCEntity rival) {
							rival.setNpcSkin(data.skin());
							rival.setNpcType(data.modelType());
						}
					}
				})
        );

		// Handle battle npc dialog open packet
		ClientPlayNetworking.registerGlobalReceiver(OpenBattleDialogScreenS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> {
					// Open DialogScreen with provided text but do NOT open any edit UIs
					class_310.method_1551().method_1507(new DialogScreen(DialogStringVars.apply(pkt.dialogText(), ClientDialogVars.playerName()), pkt.npcUuid()));
				})
        );

		// Handle dialog-based NPC dialog (move tutor uses MoveTutorNpcDialogScreen)
		ClientPlayNetworking.registerGlobalReceiver(OpenDialogNpcDialogScreenS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> {
					class_310 client = class_310.method_1551();
					// Both are needed because the NPC type is found by a search around field_1724.
					if (client.field_1687 == null || client.field_1724 == null) return;
					// Try to find nearby entity for this NPC; pick move-tutor dialog if applicable
					class_238 search = new class_238(client.field_1724.method_24515()).method_1014(1000);
					// Move tutor is checked first, then mart; any other UUID, including one with
					// no entity in the 1000 box, falls through to DialogNpcDialogScreen.
					MoveTutorNPCEntity tutor = client.field_1687.method_8390(MoveTutorNPCEntity.class, search, e -> e.method_5667().equals(pkt.npcUuid())).stream().findFirst().orElse(null);
					if (tutor != null) {
						// Each of the three texts goes through DialogStringVars.apply with
						// ClientDialogVars.playerName() before display, the same treatment used by
						// every dialog receiver here.
						client.method_1507(new MoveTutorNpcDialogScreen(pkt.npcUuid(), DialogStringVars.apply(pkt.mainText(), ClientDialogVars.playerName()), DialogStringVars.apply(pkt.yesText(), ClientDialogVars.playerName()), DialogStringVars.apply(pkt.noText(), ClientDialogVars.playerName())));
						return;
					}
					// fallback: use mart dialog or generic dialog
					MartNPCEntity mart = client.field_1687.method_8390(MartNPCEntity.class, search, e -> e.method_5667().equals(pkt.npcUuid())).stream().findFirst().orElse(null);
					if (mart != null) {
						client.method_1507(new MartNpcDialogScreen(pkt.npcUuid(), DialogStringVars.apply(pkt.mainText(), ClientDialogVars.playerName()), DialogStringVars.apply(pkt.yesText(), ClientDialogVars.playerName()), DialogStringVars.apply(pkt.noText(), ClientDialogVars.playerName())));
						return;
					}
					client.method_1507(new DialogNpcDialogScreen(pkt.npcUuid(), DialogStringVars.apply(pkt.mainText(), ClientDialogVars.playerName()), DialogStringVars.apply(pkt.yesText(), ClientDialogVars.playerName()), DialogStringVars.apply(pkt.noText(), ClientDialogVars.playerName())));
				})
        );

		ClientPlayNetworking.registerGlobalReceiver(OpenFreezeOverlayS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> class_310.method_1551().method_1507(new FreezeOverlayScreen()))
        );

		ClientPlayNetworking.registerGlobalReceiver(OpenFreezeOverlayS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> {
					var client = class_310.method_1551();
					// Only open overlay if it isn't already being displayed
					if (!(client.field_1755 instanceof FreezeOverlayScreen)) {
						client.method_1507(new FreezeOverlayScreen());
					}
				})
        );

		// Passes null to method_1507 only when a FreezeOverlayScreen is current, so a close packet
		// never dismisses some other screen.
		ClientPlayNetworking.registerGlobalReceiver(CloseFreezeOverlayS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> {
					var client = class_310.method_1551();
					if (client.field_1755 instanceof FreezeOverlayScreen) {
						client.method_1507(null);
					}
				})
        );

		// Trader NPC sync & dialog handling
		ClientPlayNetworking.registerGlobalReceiver(SyncTraderNPCDataS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> {
					UUID npcUuid = pkt.npcUuid();
					class_2487 npcData = pkt.npcData();

					class_310 client = ctx.client();
					// Same field_1687 and field_1724 requirement and 1000 search box as the other
					// UUID syncs.
					if (client.field_1687 == null || client.field_1724 == null) return;

					class_238 searchBox = new class_238(client.field_1724.method_24515()).method_1014(1000);
					TraderNPCEntity npc = client.field_1687
							.method_8390(TraderNPCEntity.class, searchBox,
									e -> e.method_5667().equals(npcUuid)).stream()
							.findFirst()
							.orElse(null);
					if (npc != null) {
						npc.method_5749(npcData);
						// method_5749 runs before this try, so only the suppression check, editor
						// construction and opening are wrapped; their failures are printed instead
						// of escaping the task.
						try {
							if (!consumeSuppressNextEditorOpen()) {
								client.method_1507(new TraderNpcEditScreen(npc));
							}
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				})
        );

		// requestId, offerId and alreadyTraded pass through unchanged to TraderNpcDialogScreen
		// along with the three filled-in texts.
		ClientPlayNetworking.registerGlobalReceiver(OpenTraderNpcDialogScreenS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> {
					try {
						// Any failure while building the trade dialog is reported, and no screen
						// opens.
						class_310.method_1551().method_1507(new TraderNpcDialogScreen(pkt.npcUuid(), DialogStringVars.apply(pkt.mainText(), ClientDialogVars.playerName()), DialogStringVars.apply(pkt.yesText(), ClientDialogVars.playerName()), DialogStringVars.apply(pkt.noText(), ClientDialogVars.playerName()), pkt.requestId(), pkt.offerId(), pkt.alreadyTraded()));
					} catch (Throwable t) {
						t.printStackTrace();
					}
				})
        );

		// Builds TraderNpcPlayerTradeScreen from packet fields alone, with no entity lookup, so no
		// nearby trader entity is needed; construction failures are printed and no screen opens.
		ClientPlayNetworking.registerGlobalReceiver(OpenTraderTradeScreenS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> {
					try {
						class_310.method_1551().method_1507(new TraderNpcPlayerTradeScreen(pkt.npcUuid(), pkt.requestId(), pkt.offerId(), pkt.alreadyTraded()));
					} catch (Throwable t) {
						t.printStackTrace();
					}
				})
        );

		// Handle generic ApplyNpcDataS2CPacket (apply NBT to all nearby matching NPC entities).
		ClientPlayNetworking.registerGlobalReceiver(ApplyNpcDataS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> {
					class_310 client = ctx.client();
					// Only field_1687 is required; without field_1724 the search falls back to a
					// box at the origin.
					if (client.field_1687 == null) return;
					UUID npcUuid = pkt.npcUuid();
					class_2487 npcData = pkt.npcData();

					class_238 searchBox;
					if (client.field_1724 != null) {
						// Radius here is 512, smaller than the 1000 used by the sync receivers.
						searchBox = new class_238(client.field_1724.method_24515()).method_1014(512);
					} else {
						// A zero-sized class_238 at the origin grown by 2048 stands in when
						// field_1724 is null.
						searchBox = new class_238(0, 0, 0, 0, 0, 0).method_1014(2048);
					}

					// Queries run in a fixed order (mart, move tutor, trader, generic dialog,
					// rival, battle), and one entity may come back from more than one of them.
					ArrayList<class_1297> candidates = new ArrayList<>();
					// Include specific subclasses first
					candidates.addAll(client.field_1687.method_8390(MartNPCEntity.class, searchBox, e -> e.method_5667().equals(npcUuid)));
					candidates.addAll(client.field_1687.method_8390(MoveTutorNPCEntity.class, searchBox, e -> e.method_5667().equals(npcUuid)));
					candidates.addAll(client.field_1687.method_8390(TraderNPCEntity.class, searchBox, e -> e.method_5667().equals(npcUuid)));
					// Generic dialog fallback (will not match subclasses handled above because we filter them out)
					candidates.addAll(client.field_1687.method_8390(DialogNPCEntity.class, searchBox, e -> e.method_5667().equals(npcUuid) && !(e instanceof MartNPCEntity) && !(e instanceof MoveTutorNPCEntity) && !(e instanceof TraderNPCEntity)));
					candidates.addAll(client.field_1687.method_8390(RivalNPCEntity.class, searchBox, e -> e.method_5667().equals(npcUuid)));
					// Dialog instances are excluded from the battle query, so they are gathered
					// only by the dialog-family queries above.
					candidates.addAll(client.field_1687.method_8390(BattleNPCEntity.class, searchBox, e -> e.method_5667().equals(npcUuid) && !(e instanceof DialogNPCEntity)));

					// Insertion-ordered set of method_5628 values; if an entity came back from two
					// queries, only its first occurrence is used, so the data is applied once per
					// entity.
					LinkedHashSet<Integer> seenEntityIds = new LinkedHashSet<>();
					for (class_1297 e : candidates) {
						if (e == null) continue;
						if (!seenEntityIds.add(e.method_5628())) continue;
						// Narrower classes are tested first, and every branch makes the same
						// method_5749 call with the same data.
						if (e instanceof MartNPCEntity mart) {
							mart.method_5749(npcData);
						} else if (e instanceof MoveTutorNPCEntity tutor) {
							tutor.method_5749(npcData);
						} else if (e instanceof TraderNPCEntity trader) {
							trader.method_5749(npcData);
						} else if (e instanceof DialogNPCEntity dialog) {
							dialog.method_5749(npcData);
						} else if (e instanceof RivalNPCEntity rival) {
							rival.method_5749(npcData);
						} else if (e instanceof BattleNPCEntity battle) {
							battle.method_5749(npcData);
						}
					}
				})
        );

		// Handle open mart edit screens (main edit and pages)
		ClientPlayNetworking.registerGlobalReceiver(OpenMartNpcMainEditScreenS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> {
					// Resolves the mart by numeric id and opens MartNpcEditScreen with no
					// suppression check, unlike the UUID syncs; unknown ids and other entity types
					// are ignored.
					class_310 client = ctx.client();
					if (client.field_1687 == null) return;
					var e = client.field_1687.method_8469(pkt.entityId());
					if (e instanceof MartNPCEntity npc) {
						client.method_1507(new MartNpcEditScreen(npc));
					}
				})
        );

		ClientPlayNetworking.registerGlobalReceiver(OpenMartNpcEditScreenS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> {
					class_310 client = ctx.client();
					List<MartNpcEditScreen.EditEntry> list = new ArrayList<>();
					// Entries are built only up to the shortest of the three lists: with 5 item
					// ids, 4 prices and 6 descriptions, n is 4, and the fifth id and last two
					// descriptions are dropped.
					int n = Math.min(Math.min(pkt.itemIds().size(), pkt.prices().size()), pkt.descs().size());
					// Item ids go through toString and prices through String.valueOf, so each
					// EditEntry receives strings.
					for (int i = 0; i < n; i++) list.add(new MartNpcEditScreen.EditEntry(pkt.itemIds().get(i).toString(), String.valueOf(pkt.prices().get(i)), pkt.descs().get(i)));
					// Opens MartNpcEditBuyScreen by UUID alone, with no field_1687 check and no
					// entity lookup.
					client.method_1507(new MartNpcEditBuyScreen(pkt.npcUuid(), list));
				})
        );

		ClientPlayNetworking.registerGlobalReceiver(OpenMartNpcEditSellScreenS2CPacket.ID, (pkt, ctx) ->
				ctx.client().execute(() -> {
					class_310 client = ctx.client();
					List<MartNpcEditScreen.EditEntry> list = new ArrayList<>();
					// Same shortest-list truncation as the buy page: n is the smallest of the
					// three sizes.
					int n = Math.min(Math.min(pkt.itemIds().size(), pkt.prices().size()), pkt.descs().size());
					for (int i = 0; i < n; i++) list.add(new MartNpcEditScreen.EditEntry(pkt.itemIds().get(i).toString(), String.valueOf(pkt.prices().get(i)), pkt.descs().get(i)));
					// Only the target screen differs from the buy receiver; the list is built
					// identically.
					client.method_1507(new MartNpcEditSellScreen(pkt.npcUuid(), list));
				})
        );
	}
}
