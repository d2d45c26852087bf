/*
 * Registers the custom packet classes of the networking layer in one fixed sequence, started from
 * the single static entry point init. A static flag lets the body run at most once per class load,
 * so later calls return at once. Most packet classes register through one static register call.
 * Several split the work into registerType and registerReceiver, and in each such pair the type
 * call comes before the receiver call. Two request classes are only touched through a static field
 * read, and the sequence also calls ServerPacketHandler partway through.
 */
package net.briretra.kantonpcs.network;

import net.briretra.kantonpcs.network.packet.ServerPacketHandler;
import net.briretra.kantonpcs.network.packet.custom.AttemptTeachTutorMoveC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.BattleDialogProtectionC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.BuyItemC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.CloseFreezeOverlayS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.DialogAnswerSelectedC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.DialogFinishedC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.FreezeOverlayTimeoutC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenBattleDialogScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenDialogNpcDialogScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenFreezeOverlayS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenMartBuyScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenMartNpcDialogScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenMartNpcEditScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenMartNpcEditSellScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenMartNpcMainEditScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenMartSellScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.OpenVendingMachineShopScreenS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.PerformTraderTradeC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.RequestClientLanguageS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.RequestOpenMartBuyScreenC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.RequestOpenMartNpcEditBuyScreenC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.RequestOpenMartNpcEditSellScreenC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.RequestOpenMartSellScreenC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.RequestServerSkinC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.RequestServerSkinListC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.RequestTraderPartySnapshotC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.ResetBattleNpcC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.ResetDialogNpcC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.ResetMoveTutorNpcC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.ResetRivalNpcC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.ResetTraderNpcC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.SellItemC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.ServerSkinDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.ServerSkinOfferS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.StartBattleAfterDialogC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncBattleNPCDataC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncBattleNPCDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncClientLanguageC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncDialogNPCDataC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncDialogNPCDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncMartNPCDataC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncMartNPCDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncMoveTutorNPCDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncNpcHomeYawS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncNpcSittingPoseS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncNpcSizeS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncPlayerMoneyS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncRivalNPCDataC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncRivalNPCDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncTraderNPCDataC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.UpdateBattleNPCModelS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.UpdateBattleNpcMoneyRewardC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.UpdateMartNpcItemsC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.UpdateNpcItemRewardC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.UpdateNpcTutorMoveC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.UpdateNpcVictoryCommandC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.UpdateRivalNpcMoneyRewardC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.UpdateSellPricesC2SPacket;

/**
 * Holds no instances; its only state is the static flag below, shared by every caller of init.
 */
public class KNetworking {
    /**
     * Guards against double registration; it turns true as soon as init starts, not when it
     * finishes, and nothing in this class sets it back.
     */
    private static boolean INITIALIZED = false;
    /**
     * Takes no arguments and returns nothing; all its effect lies in the static methods it calls,
     * in the order written.
     */
    public static void init() {
        // A second or later call returns here without touching any packet class.
        if (INITIALIZED) return;
        // The flag is set before any registration, so if a call below throws, a later call to init
        // will not retry the remaining registrations.
        INITIALIZED = true;

        // The four NPC data sync classes come first, each through the same plain register call.
        SyncBattleNPCDataS2CPacket.register();
        SyncRivalNPCDataS2CPacket.register();
        SyncDialogNPCDataS2CPacket.register();
        SyncMartNPCDataS2CPacket.register();

        // The screen-opening classes for the mart editor and the vending machine follow, each
        // registering itself through its own static register method.
        OpenMartNpcMainEditScreenS2CPacket.register();
        OpenMartNpcEditScreenS2CPacket.register();
        OpenMartNpcEditSellScreenS2CPacket.register();
        OpenMartNpcDialogScreenS2CPacket.register();
        OpenVendingMachineShopScreenS2CPacket.register();

        // The model update and the two skin classes are grouped here, ahead of the mart request
        // and response classes.
        UpdateBattleNPCModelS2CPacket.register();
        ServerSkinOfferS2CPacket.register();
        ServerSkinDataS2CPacket.register();

        // The language request uses register, while the four mart request, sell and buy classes
        // after it use only registerReceiver, with no separate type call in this file.
        RequestClientLanguageS2CPacket.register();
        RequestOpenMartSellScreenC2SPacket.registerReceiver();
        RequestOpenMartBuyScreenC2SPacket.registerReceiver();
        SellItemC2SPacket.registerReceiver();
        BuyItemC2SPacket.registerReceiver();

        // These three classes use the plain register call, unlike the four receiver-only classes
        // just above them.
        OpenMartSellScreenS2CPacket.register();
        OpenMartBuyScreenS2CPacket.register();
        SyncPlayerMoneyS2CPacket.register();

        SyncMoveTutorNPCDataS2CPacket.register();
        OpenBattleDialogScreenS2CPacket.register();
        OpenDialogNpcDialogScreenS2CPacket.register();

        // Open, timeout and close for the freeze overlay stay together, all through plain register
        // calls.
        OpenFreezeOverlayS2CPacket.register();
        FreezeOverlayTimeoutC2SPacket.register();
        CloseFreezeOverlayS2CPacket.register();

        SyncNpcSittingPoseS2CPacket.register();
        SyncNpcSizeS2CPacket.register();
        SyncNpcHomeYawS2CPacket.register();
        // The battle, dialog and rival data classes here use register, while the mart class
        // between them is split into a type call and a receiver call.
        SyncBattleNPCDataC2SPacket.register();
        SyncDialogNPCDataC2SPacket.register();
        // The type call comes first, matching every other split pair in this method.
        SyncMartNPCDataC2SPacket.registerType();
        SyncMartNPCDataC2SPacket.registerReceiver();
        SyncRivalNPCDataC2SPacket.register();
        StartBattleAfterDialogC2SPacket.register();
        BattleDialogProtectionC2SPacket.register();

        // se accede a ID solo para forzar la carga de la clase
        if (RequestOpenMartNpcEditBuyScreenC2SPacket.ID != null) {}
        // The if body stays empty, so the only effect of this line and the one above is whatever
        // static setup each class runs when its ID field is first read.
        if (RequestOpenMartNpcEditSellScreenC2SPacket.ID != null) {}

        // This type call pairs with the receiver call a few lines below, and the rival reward type
        // is registered in between the two.
        SyncClientLanguageC2SPacket.registerType();
        // Only the type is registered here. The receiver for this packet is added further down,
        // after the other reward types.
        UpdateRivalNpcMoneyRewardC2SPacket.registerType();

        // Receiver half of the language pair whose type was registered just above.
        SyncClientLanguageC2SPacket.registerReceiver();
        // The two skin request classes register through a single call each.
        RequestServerSkinC2SPacket.register();
        RequestServerSkinListC2SPacket.register();

        // Runs in the middle of the sequence, so every registration above is in place before it
        // and every one below comes after it.
        ServerPacketHandler.registerServerPackets();

        // The dialog answer and dialog finished classes register through a single call each, after
        // the delegated block.
        DialogAnswerSelectedC2SPacket.register();
        DialogFinishedC2SPacket.register();

        // One reset class per NPC kind, each through register, followed by the trader classes.
        ResetBattleNpcC2SPacket.register();
        ResetRivalNpcC2SPacket.register();
        ResetDialogNpcC2SPacket.register();
        ResetMoveTutorNpcC2SPacket.register();
        // Trader
        SyncTraderNPCDataC2SPacket.registerReceiver();
        // The trader classes use registerReceiver alone, like the mart requests near the top.
        ResetTraderNpcC2SPacket.registerReceiver();
        PerformTraderTradeC2SPacket.registerReceiver();
        RequestTraderPartySnapshotC2SPacket.registerReceiver();
        // CLIENT → SERVER (Herramienta de Videotutoriales)
        UpdateNpcTutorMoveC2SPacket.register();
        // The tutor move update and teach attempt classes register through the single register
        // call.
        AttemptTeachTutorMoveC2SPacket.register();

        // CLIENT → SERVER (Herramienta recompensa por derrotar)
        UpdateNpcItemRewardC2SPacket.registerType();
        // All three reward types here, plus the rival reward type registered earlier, are in place
        // before the four receiver calls that follow.
        UpdateNpcVictoryCommandC2SPacket.registerType();
        UpdateBattleNpcMoneyRewardC2SPacket.registerType();
        // The four reward receivers are registered in every environment, so the edits also reach
        // the integrated server of a single-player world, whose environment is CLIENT.
        UpdateNpcItemRewardC2SPacket.registerReceiver();
        UpdateNpcVictoryCommandC2SPacket.registerReceiver();
        UpdateBattleNpcMoneyRewardC2SPacket.registerReceiver();
        UpdateRivalNpcMoneyRewardC2SPacket.registerReceiver();

        // CLIENT → SERVER (Inventario de Mart y precios de venta)
        UpdateMartNpcItemsC2SPacket.registerType();
        // Like the reward packets, the Mart item and sell-price receivers are registered in both
        // client and server environments.
        UpdateMartNpcItemsC2SPacket.registerReceiver(); // siempre

        // The sell price pair ends the sequence, again with its type registered before its
        // receiver; after it, init returns.
        UpdateSellPricesC2SPacket.registerType();
        UpdateSellPricesC2SPacket.registerReceiver();    // siempre
    }
}
