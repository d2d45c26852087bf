package net.briretra.kantonpcs.util;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.briretra.kantonpcs.config.ShinyNotificationConfig;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Announces to every player on the server that someone got a shiny Pokémon from a mart purchase
 * or a trader trade. Nothing is sent while shiny notifications are switched off
 * (ShinyNotificationConfig, command "kantonpcs ShinyNotification").
 */
public final class ShinyNotificationUtil {

    private ShinyNotificationUtil() {}

    public static void broadcastMartPurchase(class_3222 player, Pokemon pokemon) {
        broadcast(player, pokemon, "message.kantonpcs.shiny_notification.mart_purchase");
    }

    public static void broadcastTraderTrade(class_3222 player, Pokemon pokemon) {
        broadcast(player, pokemon, "message.kantonpcs.shiny_notification.trader_trade");
    }

    /**
     * The message carries the player's name and the species name as its two arguments.
     */
    private static void broadcast(class_3222 player, Pokemon pokemon, String key) {
        if (!ShinyNotificationConfig.isEnabled()) return;
        class_2561 message = class_2561.method_43469(key, player.method_5477().getString(), pokemon.getSpecies().getName())
                .method_27692(class_124.field_1054);
        for (class_3222 target : player.method_5682().method_3760().method_14571()) {
            target.method_7353(message, false);
        }
    }
}
