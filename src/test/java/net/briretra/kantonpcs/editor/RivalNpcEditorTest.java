package net.briretra.kantonpcs.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.entity.custom.util.BattleType;
import net.briretra.kantonpcs.item.KItems;
import net.briretra.kantonpcs.rival.teams.storage.RivalNpcTeamsStorage;
import net.briretra.kantonpcs.screen.custom.rivalnpc.RivalNpcEditPokemonsScreen;
import net.briretra.kantonpcs.screen.custom.rivalnpc.RivalNpcEditScreen;
import net.briretra.kantonpcs.screen.custom.rivalnpc.RivalNpcEditSettingsScreen;

import org.junit.jupiter.api.Test;

/** J20: the rival NPC editor, hub and pages, through the real packets both ways. */
class RivalNpcEditorTest extends EditorTestBase {
    @Test
    void settingsPageSavesToTheServer() {
        battlerSettingsPageSaves(KItems.SPAWN_RIVAL_NPC, RivalNPCEntity.class,
                RivalNpcEditScreen.class, RivalNpcEditSettingsScreen.class);
    }

    @Test
    void eachPageSavesToTheServer() {
        RivalNPCEntity npc = spawn(KItems.SPAWN_RIVAL_NPC, -3, 0, RivalNPCEntity.class);
        openEditor(npc);
        battlerNameModelAndDialogsSave(npc, "Blue", 4, BattleType.TRIPLES); // the fourth option: Triples

        // The teams per starter: the GRASS tab edits the team met by a grass starter (the fire list).
        click("Cobblemon");
        click("WATER");
        click("Add Pokémon");
        fill("Species", "bulbasaur");
        fill("Level", "14");
        screen().init(client(), screen().field_22789, screen().field_22790); // a window resize reruns init
        click("Save");
        RivalNpcTeamsStorage.Teams teams = RivalNpcTeamsStorage.get(host.server()).get(npc.method_5667());
        assertEquals(List.of("cobblemon:bulbasaur 14"), teams.grass.stream().map(e -> e.species + " " + e.level).toList());
        assertTrue(teams.fire.isEmpty() && teams.water.isEmpty());
        click("<");

        battlerSeekRewardsAndResetSave(npc, RivalNpcEditScreen.class);
    }

    /** A team editor left with '<' must not keep the next one from getting its teams. */
    @Test
    void teamEditorLeftWithBackLetsTheNextOneLoadItsTeams() {
        RivalNPCEntity first = spawn(KItems.SPAWN_RIVAL_NPC, 0, 3, RivalNPCEntity.class);
        RivalNPCEntity second = spawn(KItems.SPAWN_RIVAL_NPC, 0, -3, RivalNPCEntity.class);
        // The second rival's stored teams, as an earlier edit or teams.json left them.
        RivalNpcTeamsStorage.PokemonEntry squirtle = new RivalNpcTeamsStorage.PokemonEntry();
        squirtle.species = "squirtle";
        squirtle.level = 5;
        RivalNpcTeamsStorage.Teams stored = new RivalNpcTeamsStorage.Teams();
        stored.fire.add(squirtle);
        RivalNpcTeamsStorage.get(host.server()).put(second.method_5667(), stored);

        openEditor(first);
        click("Cobblemon");
        click("<");
        openEditor(second);
        click("Cobblemon");
        assertInstanceOf(RivalNpcEditPokemonsScreen.class, screen());
        click("<"); // saves what the editor shows

        RivalNpcTeamsStorage.Teams teams = RivalNpcTeamsStorage.get(host.server()).get(second.method_5667());
        assertEquals(List.of("cobblemon:squirtle"), teams.fire.stream().map(e -> e.species).toList());
    }

    /**
     * A watching client follows a rival's size, sitting pose and home yaw as the
     * server changes them (here the server-side setters, as another admin's edit runs them).
     */
    @Test
    void watchingClientFollowsLiveChanges() {
        RivalNPCEntity npc = spawn(KItems.SPAWN_RIVAL_NPC, 3, 3, RivalNPCEntity.class);
        RivalNPCEntity copy = (RivalNPCEntity) client().field_1687.method_8469(npc.method_5628());
        npc.setNpcSize(1.25f);
        npc.setSitting(true);
        npc.setHomeYaw(45f);
        host.tick(2);
        assertEquals(1.25f, copy.getNpcSize());
        assertTrue(copy.isSitting());
        assertEquals(45f, copy.getHomeYaw());
    }
}
