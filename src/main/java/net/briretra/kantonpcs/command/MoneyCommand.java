/*
 * Builds the /kantonpcs money command tree. The get subcommand reads a balance and has no
 * permission check, while set, add, remove and reset require admin permission and change a balance
 * through PlayerMoneyManager. Each subcommand has one form that acts on the executing player and
 * one that takes a player argument. Every changing branch first stores the balance, then sends the
 * resulting value to the affected player with SyncPlayerMoneyS2CPacket, and then reports the
 * change to the source and broadcasts it to other operators.
 */
package net.briretra.kantonpcs.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.briretra.kantonpcs.network.packet.custom.SyncPlayerMoneyS2CPacket;
import net.briretra.kantonpcs.util.KPermissions;
import net.briretra.kantonpcs.util.PlayerMoneyManager;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

public final class MoneyCommand {

    private MoneyCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher, class_7157 registryAccess) {
        // The kantonpcs root literal is also registered by the other command classes. Brigadier
        // merges literal nodes that share a name, so all their branches coexist under one root.
        dispatcher.register(class_2170.method_9247("kantonpcs")
            .then(class_2170.method_9247("money")
                .then(class_2170.method_9247("get")
                    .executes(ctx -> {
                        class_3222 player = ctx.getSource().method_44023();
                        // When the source has no player, as with the console, the command returns
                        // 0, a failed execution, with no message.
                        if (player == null) return 0;
                        int money = PlayerMoneyManager.getMoney(player);
                        // Passing false sends the feedback only to the source. The player's name
                        // and balance fill the translation key's two arguments.
                        ctx.getSource().method_9226(() -> class_2561.method_43469("command.money.get", player.method_5477().getString(), money), false);
                        return 1;
                    })
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .executes(ctx -> {
                            // The argument must resolve to exactly one online player; otherwise
                            // Brigadier reports a command error and this body never runs.
                            class_3222 target = class_2186.method_9315(ctx, "player");
                            int money = PlayerMoneyManager.getMoney(target);
                            ctx.getSource().method_9226(() -> class_2561.method_43469("command.money.get", target.method_5477().getString(), money), false);
                            return 1;
                        }))
                )
                .then(class_2170.method_9247("set")
                    .requires(KPermissions::hasAdmin)
                    .then(class_2170.method_9244("value", IntegerArgumentType.integer(0))
                        .executes(ctx -> {
                            class_3222 self = ctx.getSource().method_44023();
                            if (self == null) return 0;
                            // integer(0) rejects negative values at parse time, so val is always
                            // at least 0 here.
                            int val = IntegerArgumentType.getInteger(ctx, "value");
                            PlayerMoneyManager.setMoney(self, val);
                            // The packet carries val directly, whereas the add branch reads the
                            // stored balance back before syncing.
                            SyncPlayerMoneyS2CPacket.send(self, val);
                            // Passing true also broadcasts the change to other operators, not just
                            // the source.
                            ctx.getSource().method_9226(() -> class_2561.method_43469("command.money.set", self.method_5477().getString(), val), true);
                            return 1;
                        })
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(ctx -> {
                                class_3222 target = class_2186.method_9315(ctx, "player");
                                int val = IntegerArgumentType.getInteger(ctx, "value");
                                PlayerMoneyManager.setMoney(target, val);
                                SyncPlayerMoneyS2CPacket.send(target, val);
                                ctx.getSource().method_9226(() -> class_2561.method_43469("command.money.set", target.method_5477().getString(), val), true);
                                return 1;
                            }))
                    )
                )
                .then(class_2170.method_9247("add")
                    .requires(KPermissions::hasAdmin)
                    .then(class_2170.method_9244("value", IntegerArgumentType.integer(0))
                        .executes(ctx -> {
                            class_3222 self = ctx.getSource().method_44023();
                            if (self == null) return 0;
                            int val = IntegerArgumentType.getInteger(ctx, "value");
                            PlayerMoneyManager.addMoney(self, val);
                            // The balance is reread after addMoney, so the packet and message
                            // carry whatever addMoney stored. For example, adding 50 to a balance
                            // of 100 reports 150.
                            int newBal = PlayerMoneyManager.getMoney(self);
                            SyncPlayerMoneyS2CPacket.send(self, newBal);
                            ctx.getSource().method_9226(() -> class_2561.method_43469("command.money.add", val, self.method_5477().getString(), newBal), true);
                            return 1;
                        })
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(ctx -> {
                                class_3222 target = class_2186.method_9315(ctx, "player");
                                int val = IntegerArgumentType.getInteger(ctx, "value");
                                PlayerMoneyManager.addMoney(target, val);
                                int newBal = PlayerMoneyManager.getMoney(target);
                                SyncPlayerMoneyS2CPacket.send(target, newBal);
                                ctx.getSource().method_9226(() -> class_2561.method_43469("command.money.add", val, target.method_5477().getString(), newBal), true);
                                return 1;
                            }))
                    )
                )
                .then(class_2170.method_9247("remove")
                    .requires(KPermissions::hasAdmin)
                    .then(class_2170.method_9244("value", IntegerArgumentType.integer(0))
                        .executes(ctx -> {
                            class_3222 self = ctx.getSource().method_44023();
                            if (self == null) return 0;
                            int val = IntegerArgumentType.getInteger(ctx, "value");
                            int current = PlayerMoneyManager.getMoney(self);
                            // The result is clamped at zero rather than going negative. For
                            // example, a balance of 30 minus 50 stores 0, while the message still
                            // reports 50 as the amount removed.
                            int newBal = Math.max(0, current - val);
                            PlayerMoneyManager.setMoney(self, newBal);
                            SyncPlayerMoneyS2CPacket.send(self, newBal);
                            ctx.getSource().method_9226(() -> class_2561.method_43469("command.money.remove", val, self.method_5477().getString(), newBal), true);
                            return 1;
                        })
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(ctx -> {
                                class_3222 target = class_2186.method_9315(ctx, "player");
                                int val = IntegerArgumentType.getInteger(ctx, "value");
                                int current = PlayerMoneyManager.getMoney(target);
                                // This uses the same clamp as the self form, applied to the named
                                // player's balance.
                                int newBal = Math.max(0, current - val);
                                PlayerMoneyManager.setMoney(target, newBal);
                                SyncPlayerMoneyS2CPacket.send(target, newBal);
                                ctx.getSource().method_9226(() -> class_2561.method_43469("command.money.remove", val, target.method_5477().getString(), newBal), true);
                                return 1;
                            }))
                    )
                )
                .then(class_2170.method_9247("reset")
                    .requires(KPermissions::hasAdmin)
                    .executes(ctx -> {
                        class_3222 self = ctx.getSource().method_44023();
                        if (self == null) return 0;
                        // Reset is a plain set to 0, so its message carries only the player's name
                        // and no amount.
                        PlayerMoneyManager.setMoney(self, 0);
                        SyncPlayerMoneyS2CPacket.send(self, 0);
                        ctx.getSource().method_9226(() -> class_2561.method_43469("command.money.reset", self.method_5477().getString()), true);
                        return 1;
                    })
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .executes(ctx -> {
                            // This matches the self form, but targets the named player, and
                            // console sources can use it.
                            class_3222 target = class_2186.method_9315(ctx, "player");
                            PlayerMoneyManager.setMoney(target, 0);
                            SyncPlayerMoneyS2CPacket.send(target, 0);
                            ctx.getSource().method_9226(() -> class_2561.method_43469("command.money.reset", target.method_5477().getString()), true);
                            return 1;
                        }))
                )
            )
        );
    }
}
