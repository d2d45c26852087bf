package net.briretra.kantonpcs.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import net.briretra.kantonpcs.desc.DescriptionProvider;
import net.briretra.kantonpcs.dialog.PlayerLanguageStorage;
import net.briretra.kantonpcs.entity.custom.DialogNPCEntity;
import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.entity.custom.MartNPCEntity.ItemInfo;
import net.briretra.kantonpcs.item.KItems;
import net.minecraft.class_310;
import net.minecraft.class_426;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** J27: the server asks the client its language on join and after the language screen; dialogs and descriptions follow. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS) // the instance (and this class) exists before the host starts
class LanguageTest extends NpcTestSupport {
    static {
        class_310.method_1551().method_1526().setLanguage("pt_br"); // the game runs in Portuguese
    }

    /** Right-clicks the NPC and shows its first dialog page whole. */
    static void talk(DialogNPCEntity npc) {
        rightClick(npc);
        clickAt(320, 300);
    }

    @Test
    void dialogsAndDescriptionsFollowTheClientLanguage() {
        UUID id = host.player().method_5667();
        host.tick(2);
        assertEquals("pt_br", PlayerLanguageStorage.getLanguage(id));

        DialogNPCEntity npc = spawn(KItems.SPAWN_DIALOG_NPC, 2, 6, DialogNPCEntity.class);
        talk(npc);
        assertShown("Olá, treinador! Você está pronto?");
        client().method_1507(null);

        MartNPCEntity mart = spawn(KItems.SPAWN_MART_NPC, -2, 6, MartNPCEntity.class);
        mart.setDialogId("none");
        mart.getShopItems().clear();
        mart.getShopItems().add(new ItemInfo("minecraft:potion", 300, "desc.potion"));
        rightClick(mart);
        client().moveMouse(300, 115 + 8);
        assertShown("Um remédio em spray. Restaura 20 PS de um Pokémon.");
        // the screen's own lookup of a description key follows the client's language
        assertEquals("Um remédio em spray. Restaura 20 PS de um Pokémon.", DescriptionProvider.resolveClient("desc.potion"));

        // the language screen's Done tells the server; another English falls back to en_us
        class_426 options = new class_426(null, client().method_1526());
        client().method_1507(options);
        options.selectLanguage("en_gb");
        clickButton("Done");
        assertEquals("en_gb", PlayerLanguageStorage.getLanguage(id));
        talk(npc);
        assertShown("Hello, trainer! Are you ready?");
    }
}
