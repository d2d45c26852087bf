/*
 * Registers an admin-only command tree under "kantonpcs rivalstarters" with the subcommands view,
 * list, scan, set, clear and restart. Each handler except list and restart takes an optional
 * player argument and otherwise acts on the source's own entity from method_9207. Handlers hand
 * the work to RivalStarterService, RivalStarterStorage or RivalStarterAutoDetect and reply through
 * method_9226. The list handler matches one storage snapshot, keyed by UUID string, against the
 * method_14571 collection. The clear and restart handlers enqueue players for auto-detection again
 * after deleting records.
 */
package net.briretra.kantonpcs.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.briretra.kantonpcs.rival.autodetect.RivalStarterAutoDetect;
import net.briretra.kantonpcs.rival.storage.RivalStarterStorage;
import net.briretra.kantonpcs.rival.util.RivalStarterService;
import net.briretra.kantonpcs.util.KPermissions;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

public final class RivalStarterCommand {
	public static void register(CommandDispatcher<class_2168> dispatcher, class_7157 access) {
		// The requires check sits on the rivalstarters node, so every subcommand below it inherits
		// the KPermissions.hasAdmin gate.
		dispatcher.register(class_2170.method_9247("kantonpcs")
				.then(class_2170.method_9247("rivalstarters")
						.requires(KPermissions::hasAdmin)
						.then(class_2170.method_9247("view")
								.executes(ctx -> {
									class_3222 self = ctx.getSource().method_9207();
									Optional<RivalStarterService.StarterInfo> info = RivalStarterService.getStarter(self);
									ctx.getSource().method_9226(() -> class_2561.method_43470("Starter: " + info.map(i -> i.key().name()).orElse("<none>")), false);
									return 1;
								})
								.then(class_2170.method_9244("player", class_2186.method_9305()).executes(ctx -> {
									class_3222 target = class_2186.method_9315(ctx, "player");
									Optional<RivalStarterService.StarterInfo> info = RivalStarterService.getStarter(target);
									ctx.getSource().method_9226(() -> class_2561.method_43470("Starter of " + target.method_5477().getString() + ": " + info.map(i -> i.key().name()).orElse("<none>")), false);
									return 1;
								}))
						)
						.then(class_2170.method_9247("list").executes(ctx -> {
								MinecraftServer server = ctx.getSource().method_9211();
							RivalStarterStorage storage = RivalStarterStorage.get(server);
							// The counts and both listing sections all read this one map, so a
							// single run reports figures that agree with each other.
							Map<String, RivalStarterStorage.StarterRecord> map = storage.snapshot();
							// Overall counts first
							int fireCount = 0, waterCount = 0, grassCount = 0, noneOrInvalidCount = 0;
							for (RivalStarterStorage.StarterRecord r : map.values()) {
								// A null record or null key becomes "" and falls to default. Keys
								// are trimmed and upper-cased, so " fire " counts as FIRE, while
								// "ELECTRIC" counts as NONE/INVALID. The four counts therefore
								// always sum to map.size().
								String k = r == null || r.key == null ? "" : r.key.trim().toUpperCase(Locale.ROOT);
								switch (k) {
									case "FIRE" -> fireCount++;
									case "WATER" -> waterCount++;
									case "GRASS" -> grassCount++;
									default -> noneOrInvalidCount++;
								}
							}
							// Online without record count
							int onlineWithoutRecord = 0;
							for (class_3222 p : server.method_3760().method_14571()) {
								// A record matches only if its map key equals UUID.toString() for
								// that player.
								if (!map.containsKey(p.method_5667().toString())) onlineWithoutRecord++;
							}
							List<String> lines = new ArrayList<>();
							lines.add("=== Rival Starters Overall ===");
							lines.add("FIRE: " + fireCount);
							lines.add("WATER: " + waterCount);
							lines.add("GRASS: " + grassCount);
							lines.add("NONE/INVALID: " + noneOrInvalidCount);
							lines.add("SAVED TOTAL: " + map.size());
							lines.add("ONLINE WITHOUT RECORD: " + onlineWithoutRecord);
							lines.add("");
							lines.add("=== Rival Starters (saved) ===");
							for (Map.Entry<String, RivalStarterStorage.StarterRecord> e : map.entrySet()) {
								String uuidStr = e.getKey();
								// The raw key is the fallback name. The code tries an online
								// lookup (method_14602) first, then the cache (method_14512). Any
								// exception, such as IllegalArgumentException from UUID.fromString
								// on a malformed key, leaves the raw string as the name.
								String name = uuidStr;
								try {
									UUID id = UUID.fromString(uuidStr);
									class_3222 online = server.method_3760().method_14602(id);
									if (online != null) {
										name = online.method_7334().getName();
									} else {
										Optional<GameProfile> cached = server.method_3793().method_14512(id);
										if (cached.isPresent()) name = cached.get().getName();
									}
								} catch (Exception ignored) {}
								String status = e.getValue() == null || e.getValue().key == null || e.getValue().key.isEmpty() ? "<none>" : e.getValue().key;
								// The first 8 characters are the leading group of a canonical
								// UUID. §7 and §r are Minecraft formatting codes that switch to
								// gray and then reset.
								lines.add(name + " §7(" + uuidStr.substring(0, 8) + ")§r → " + status);
							}
							lines.add("=== Online without record ===");
							for (class_3222 p : server.method_3760().method_14571()) {
								String uuidStr = p.method_5667().toString();
								if (!map.containsKey(uuidStr)) {
									lines.add(p.method_7334().getName() + " §7(" + uuidStr.substring(0, 8) + ")§r → <none>");
								}
							}
							for (String line : lines) {
								// Each entry goes out as its own message. The loop variable is a
								// fresh effectively-final binding per iteration, so the lambda can
								// capture it.
								ctx.getSource().method_9226(() -> class_2561.method_43470(line), false);
							}
								return 1;
							})
							)
						.then(class_2170.method_9247("scan")
								.executes(ctx -> {
									class_3222 self = ctx.getSource().method_9207();
									// The enqueue runs before the immediate scan, with the same
									// entity for both calls.
									RivalStarterAutoDetect.enqueueIfNeeded(self);
									RivalStarterAutoDetect.scanNow(self);
									ctx.getSource().method_9226(() -> class_2561.method_43470("Scan triggered for " + self.method_5477().getString()), true);
									return 1;
								})
								.then(class_2170.method_9244("player", class_2186.method_9305()).executes(ctx -> {
									class_3222 target = class_2186.method_9315(ctx, "player");
									RivalStarterAutoDetect.enqueueIfNeeded(target);
									RivalStarterAutoDetect.scanNow(target);
									ctx.getSource().method_9226(() -> class_2561.method_43470("Scan triggered for " + target.method_5477().getString()), true);
									return 1;
								}))
						)
						.then(class_2170.method_9247("set")
								.then(class_2170.method_9244("key", StringArgumentType.word()).executes(ctx -> {
									class_3222 self = ctx.getSource().method_9207();
									// Upper-casing lets "fire" match FIRE. Enum.valueOf throws
									// IllegalArgumentException for an unknown name such as
									// "ELECTRIC", so adminSetStarter is not reached.
									String key = StringArgumentType.getString(ctx, "key").toUpperCase(Locale.ROOT);
									RivalStarterService.StarterKey sk = RivalStarterService.StarterKey.valueOf(key);
									// The third argument is passed as null.
									RivalStarterService.adminSetStarter(self, sk, null);
									ctx.getSource().method_9226(() -> class_2561.method_43470("Starter set to " + sk.name() + " for " + self.method_5477().getString()), true);
									return 1;
								}).then(class_2170.method_9244("player", class_2186.method_9305()).executes(ctx -> {
									class_3222 target = class_2186.method_9315(ctx, "player");
									String key = StringArgumentType.getString(ctx, "key").toUpperCase(Locale.ROOT);
									RivalStarterService.StarterKey sk = RivalStarterService.StarterKey.valueOf(key);
									RivalStarterService.adminSetStarter(target, sk, null);
									ctx.getSource().method_9226(() -> class_2561.method_43470("Starter set to " + sk.name() + " for " + target.method_5477().getString()), true);
									return 1;
								})))
						)
						.then(class_2170.method_9247("clear")
								.executes(ctx -> {
									class_3222 self = ctx.getSource().method_9207();
										// Clearing first and enqueueing after makes the entity a
										// candidate for auto-detection again.
										RivalStarterService.clearStarter(self);
										RivalStarterAutoDetect.enqueueIfNeeded(self);
									ctx.getSource().method_9226(() -> class_2561.method_43470("Starter cleared for " + self.method_5477().getString()), true);
									return 1;
								})
								.then(class_2170.method_9244("player", class_2186.method_9305()).executes(ctx -> {
									class_3222 target = class_2186.method_9315(ctx, "player");
										RivalStarterService.clearStarter(target);
										RivalStarterAutoDetect.enqueueIfNeeded(target);
									ctx.getSource().method_9226(() -> class_2561.method_43470("Starter cleared for " + target.method_5477().getString()), true);
									return 1;
								}))
						)
						.then(class_2170.method_9247("restart").executes(ctx -> {
							MinecraftServer server = ctx.getSource().method_9211();
							// clearAll returns the number of removed records, which is echoed in
							// the reply.
							int removed = RivalStarterStorage.get(server).clearAll();
							// Only entities in method_14571 are enqueued again; cleared records of
							// others are left for later.
							for (class_3222 p : server.method_3760().method_14571()) {
								RivalStarterAutoDetect.enqueueIfNeeded(p);
							}
							ctx.getSource().method_9226(() -> class_2561.method_43470("Rival starters restarted: " + removed + " records cleared"), true);
							return 1;
						}))
				)
		);
	}
}
