/*
 * Starts the battle a nearby NPC offers once its dialog ends. The receiver decodes the NPC UUID,
 * then looks first for a BattleNPCEntity and, failing that, for a RivalNPCEntity within 64 blocks,
 * and calls tryStartBattleAfterDialog. If the player's win state flipped from not won to won
 * during that call, it hands the NPC's reward string to deliverPokemonRewards. register() must run
 * before the client sends this payload.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.UUID;

import net.briretra.kantonpcs.KantoNpcs;
import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.util.PokemonRewardUtil;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record StartBattleAfterDialogC2SPacket(UUID npcUuid) implements class_8710 {
	public static final class_2960 PACKET_ID = class_2960.method_60655("kantonpcs", "start_battle_after_dialog");
	public static final class_8710.class_9154<StartBattleAfterDialogC2SPacket> ID = new class_8710.class_9154<>(PACKET_ID);
	public static final class_9139<class_9129, StartBattleAfterDialogC2SPacket> CODEC =
			class_9139.method_56437(
					(buf, pkt) -> buf.method_10797(pkt.npcUuid),
					buf -> new StartBattleAfterDialogC2SPacket(buf.method_10790())
			);

	@SuppressWarnings("unchecked")
	public static void register() {
		PayloadTypeRegistry.playC2S().register(ID, CODEC);
		ServerPlayNetworking.registerGlobalReceiver(ID, (packet, context) -> {
			context.server().execute(() -> {
				class_3222 player = context.player();

				// The search box is the player's block position grown by 64 in every direction;
				// only entities with the sent UUID are kept, and the first is used.
				BattleNPCEntity npc = player.method_37908()
						.method_8390(BattleNPCEntity.class, new class_238(player.method_24515()).method_1014(64),
								e -> e.method_5667().equals(packet.npcUuid))
						.stream().findFirst().orElse(null);

				if (npc != null) {
					// npc existing
					boolean firstWin=false;
					// The win state is sampled before the call; if the check throws, firstWin
					// stays false and no reward follows.
					try{firstWin = !npc.hasPlayerWon(player.method_5667());}catch(Throwable ignored){}
					npc.tryStartBattleAfterDialog(player);

					// pagamento de recompensas
					try{
						// Rewards require both samples: false before and true after pays out,
						// while a player who had already won gets nothing again.
						if(firstWin && npc.hasPlayerWon(player.method_5667())){
							deliverPokemonRewards(player, npc.getRewardItemId());
						}
					}catch(Throwable ignored){}
				} else {
					// Procura a RivalNPC se não achou BattleNPC
					RivalNPCEntity rival = player.method_37908()
							.method_8390(RivalNPCEntity.class, new class_238(player.method_24515()).method_1014(64),
									e -> e.method_5667().equals(packet.npcUuid))
							.stream().findFirst().orElse(null);
					// The rival branch repeats the same before-and-after win check.
					if (rival != null) {
						boolean firstWin=false;
						try{firstWin = !rival.hasPlayerWon(player.method_5667());}catch(Throwable ignored){}
						rival.tryStartBattleAfterDialog(player);

						// pagamento de recompensas
						try{
							if(firstWin && rival.hasPlayerWon(player.method_5667())){
								deliverPokemonRewards(player, rival.getRewardItemId());
							}
						}catch(Throwable ignored){}
					} else {
						// Neither NPC type matched, so the only result is a log entry.
						KantoNpcs.LOGGER.warn("Could not find NPC with UUID {}", packet.npcUuid);
					}
				}
			});
		});
	}

	private static void deliverPokemonRewards(class_3222 player, String raw){
		try{
			if(player==null) return;
			if(raw==null || raw.isBlank()) return;
			// split simples por vírgula
			if(raw.indexOf(',')>=0){
				for(String s: raw.split(",")){
					String t = s==null? "": s.trim();
					if(t.isEmpty()) continue;
					// dará apenas se for um spec de pokémon; se não for, ignoramos
					if(PokemonRewardUtil.isPokemonSpec(t)) PokemonRewardUtil.givePokemonSpecToPlayer(player, t);
				}
			}else{
				String t = raw.trim();
				if(!t.isEmpty() && PokemonRewardUtil.isPokemonSpec(t)) PokemonRewardUtil.givePokemonSpecToPlayer(player, t);
			}
		}catch(Throwable ignored){}
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
