/*
 * Runs the battle NPC editor through the shared battler helpers and adds a check of its own
 * Pokémon page. One test covers only the settings page. The other spawns a fresh NPC and saves the
 * hub, model and dialog pages, then a one-member team, then the seek, reward and reset pages,
 * checking each on the server entity.
 */
package net.briretra.kantonpcs.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.util.BattleType;
import net.briretra.kantonpcs.item.KItems;
import net.briretra.kantonpcs.screen.custom.battlenpc.BattleNpcEditScreen;
import net.briretra.kantonpcs.screen.custom.battlenpc.BattleNpcEditSettingsScreen;

import org.junit.jupiter.api.Test;

/** J19: the battle NPC editor, hub and pages, through the real packets both ways. */
class BattleNpcEditorTest extends EditorTestBase {
    @Test
    void settingsPageSavesToTheServer() {
        battlerSettingsPageSaves(KItems.SPAWN_BATTLE_NPC, BattleNPCEntity.class,
                BattleNpcEditScreen.class, BattleNpcEditSettingsScreen.class);
    }

    @Test
    void eachPageSavesToTheServer() {
        BattleNPCEntity npc = spawn(KItems.SPAWN_BATTLE_NPC, -3, 0, BattleNPCEntity.class);
        openEditor(npc);
        battlerNameModelAndDialogsSave(npc, "Brock", 3, BattleType.DOUBLES); // the third option: Doubles

        click("Cobblemon");
        click("Add Pokémon");
        fill("Species", "bulbasaur");
        fill("Level", "12");
        // Rerunning init after the fields are filled checks that typed values survive it before
        // they are saved.
        screen().init(client(), screen().field_22789, screen().field_22790); // a window resize reruns init
        click("Save");
        Pokemon member = npc.getNpcPokemons().iterator().next();
        // The species name and level of the first team member are joined so one assertion covers
        // both.
        assertEquals("Bulbasaur 12", member.getSpecies().getName() + " " + member.getLevel());

        battlerSeekRewardsAndResetSave(npc, BattleNpcEditScreen.class);
    }
}
