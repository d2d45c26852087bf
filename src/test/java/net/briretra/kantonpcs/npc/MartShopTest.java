package net.briretra.kantonpcs.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCBox;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.entity.custom.MartNPCEntity.ItemInfo;
import net.briretra.kantonpcs.item.KItems;
import net.briretra.kantonpcs.screen.custom.dialognpc.DialogYesNoScreen;
import net.briretra.kantonpcs.screen.custom.martnpc.MartNpcDialogScreen;
import net.briretra.kantonpcs.screen.custom.martnpc.MartNpcScreen;
import net.briretra.kantonpcs.util.PlayerMoneyManager;
import net.minecraft.class_1799;
import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

/** J12: the mart NPC's dialog, then its shop: buy rows for money or items, sell for money; J4's mart broadcast. */
class MartShopTest extends NpcTestSupport {
    /** The centre of the i-th visible row of the shop list (the screen is 640x360). */
    static void clickRow(int i) {
        clickAt(300, 115 + 25 * i + 8);
    }

    @Test
    void dialogThenBuyAndSell() {
        MartNPCEntity npc = spawn(KItems.SPAWN_MART_NPC, 3, 0, MartNPCEntity.class);
        List<ItemInfo> stock = npc.getShopItems();
        stock.clear();
        stock.add(new ItemInfo("minecraft:potion", 300, "desc.potion"));
        stock.add(new ItemInfo("minecraft:potion", 300, "desc.potion"));
        stock.add(new ItemInfo("minecraft:diamond", 50, "Shiny rock"));
        stock.add(new ItemInfo("minecraft:emerald", 0, "", "minecraft:gold_ingot x2", 0));
        npc.setSellPrices(Map.of(class_2960.method_60654("minecraft:apple"), 7));
        host.command("kantonpcs money set 40");

        // the NPC's dialog (the default admDialog) comes first, then the shop
        rightClick(npc);
        assertInstanceOf(MartNpcDialogScreen.class, screen());
        clickThroughDialog(MartNpcDialogScreen.class);
        assertInstanceOf(DialogYesNoScreen.class, screen());
        client().pressKey(257);
        host.tick(2);
        clickThroughDialog(MartNpcDialogScreen.class);
        assertInstanceOf(MartNpcScreen.class, screen());

        // each row buys what it shows, also the rows after a duplicate
        clickRow(rowOf("Diamond"));
        clickButton("Buy");
        assertEquals("You don't have enough to pay for that.", last());
        host.command("kantonpcs money set 1000");
        clickButton("Buy");
        assertEquals(1, count("minecraft:diamond"));
        assertEquals(0, count("minecraft:potion"));
        assertEquals(950, PlayerMoneyManager.getMoney(host.player()));
        assertShown("Money: $950");
        client().moveMouse(300, 115 + 8);
        assertShown("A spray-type medicine. It restores 20 HP to one Pokémon.");

        // a trade row costs its items, not money
        clickRow(rowOf("Emerald"));
        clickButton("Buy");
        assertEquals("Not enough items.", last());
        host.player().method_31548().method_7394(new class_1799(item("minecraft:gold_ingot"), 3));
        clickButton("Buy");
        assertEquals(1, count("minecraft:emerald"));
        assertEquals(1, count("minecraft:gold_ingot"));
        assertEquals(950, PlayerMoneyManager.getMoney(host.player()));
        assertEquals("Thank you for your purchase!", last());

        // SELL tab: the sellable items carried, sold for money
        host.player().method_31548().method_7394(new class_1799(item("minecraft:apple"), 5));
        clickButton("Sell");
        assertShown("$7");
        clickRow(0);
        clickAt(526, 114); // the quantity arrow up: 2
        clickButton("Sell");
        assertEquals(3, count("minecraft:apple"));
        assertEquals(964, PlayerMoneyManager.getMoney(host.player()));
        assertEquals("Sold Apple for $14.", last());
    }

    @Test
    void pokemonCommandAndBonusProducts() {
        MartNPCEntity npc = spawn(KItems.SPAWN_MART_NPC, -3, 0, MartNPCEntity.class);
        npc.setDialogId("none"); // no dialog: the shop opens at once
        List<ItemInfo> stock = npc.getShopItems();
        stock.clear();
        stock.add(new ItemInfo("pikachu lvl=12 gender=f", 100, ""));
        stock.add(new ItemInfo("give @p minecraft:diamond_sword[damage=5] 2, minecraft:stick x3", 10, ""));
        stock.add(new ItemInfo("cobblemon:poke_ball x10", 20, ""));
        host.command("kantonpcs money set 1000");
        PlayerPartyStore party = emptyParty();
        for (int i = 0; i < 5; i++) {
            party.add(PokemonSpecies.INSTANCE.getByName("rattata").create(3));
        }

        rightClick(npc);
        assertInstanceOf(MartNpcScreen.class, screen());
        // two Pikachu: the last party slot, then the PC
        clickRow(0);
        clickAt(526, 114);
        clickButton("Buy");
        Pokemon bought = party.get(5);
        assertEquals("Pikachu 12 FEMALE", bought.getSpecies().getName() + " " + bought.getLevel() + " " + bought.getGender());
        Pokemon stored = Cobblemon.INSTANCE.getStorage().getPC(host.player()).getBoxes().get(0).iterator().next();
        assertEquals("Pikachu 12", stored.getSpecies().getName() + " " + stored.getLevel());
        assertEquals(800, PlayerMoneyManager.getMoney(host.player()));

        // party and PC have room for one of two: the one delivered is taken back, nothing is paid
        PCStore pc = Cobblemon.INSTANCE.getStorage().getPC(host.player());
        List<Pokemon> filler = new ArrayList<>();
        for (int i = 0; i < 898; i++) {
            filler.add(PokemonSpecies.INSTANCE.getByName("rattata").create(3));
            pc.add(filler.get(i));
        }
        clickButton("Buy");
        assertEquals("Party/PC is full.", last());
        int pikachu = 0;
        for (PCBox box : pc.getBoxes()) {
            for (Pokemon p : box) {
                if (p.getSpecies().getName().equals("Pikachu")) pikachu++;
            }
        }
        assertEquals(1, pikachu);
        filler.forEach(pc::remove);

        // a give-command product runs give for the player; a plain one is given as items
        clickRow(1);
        clickButton("Buy");
        assertEquals(2, count("minecraft:diamond_sword"));
        assertEquals(3, count("minecraft:stick"));

        // ten Poké Balls earn the Premier Ball bonus (J3)
        clickRow(2);
        clickButton("Buy");
        assertEquals(10, count("cobblemon:poke_ball"));
        assertEquals(1, count("cobblemon:premier_ball"));
        assertEquals("You also got a Premier Ball as a bonus!", last());
        host.command("kantonpcs premierballbonus false");
        clickButton("Buy");
        assertEquals(20, count("cobblemon:poke_ball"));
        assertEquals(1, count("cobblemon:premier_ball"));
        assertEquals(750, PlayerMoneyManager.getMoney(host.player()));
    }

    @Test
    void shinyPurchaseIsBroadcast() {
        MartNPCEntity npc = spawn(KItems.SPAWN_MART_NPC, 0, -4, MartNPCEntity.class);
        npc.setDialogId("none");
        npc.getShopItems().clear();
        npc.getShopItems().add(new ItemInfo("rattata x6", 0, ""));
        host.command("kantonpcs ShinyNotification true");
        PlayerPartyStore party = emptyParty();
        rightClick(npc);
        clickRow(0);
        // each Pokémon bought rolls shiny at 1 in 8192 (ThreadLocalRandom, no seed to set): buy six
        // at a time, clicking Buy, until one is; about 1400 buys on average, and the chance that
        // 20000 buys bring none is below one in a million
        int buys = 0;
        Pokemon shiny = null;
        while (shiny == null && buys < 20000) {
            emptyParty();
            client().click(548, 172); // Buy
            host.tick(1);
            buys++;
            for (Pokemon p : party) {
                if (p.getShiny()) shiny = p;
            }
        }
        assertTrue(shiny != null);
        assertTrue(host.messages().contains("Player bought a shiny Rattata!"));
    }

    /** The player's party, emptied (the test methods share the host). */
    static PlayerPartyStore emptyParty() {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(host.player());
        for (int i = 0; i < 6; i++) {
            party.set(i, null);
        }
        return party;
    }

    /** The row of the buy list that shows the name (each row draws its name, then its price or cost). */
    static int rowOf(String name) {
        List<String> f = frame();
        return (f.indexOf(name) - f.indexOf("Potion")) / 2;
    }
}
