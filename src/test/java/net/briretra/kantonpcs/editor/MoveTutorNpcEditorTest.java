package net.briretra.kantonpcs.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import net.briretra.kantonpcs.entity.custom.MoveTutorNPCEntity;
import net.briretra.kantonpcs.item.KItems;
import net.briretra.kantonpcs.screen.custom.movetutornpc.MoveTutorNpcEditMoveScreen;
import net.briretra.kantonpcs.screen.custom.movetutornpc.MoveTutorNpcEditScreen;

import org.junit.jupiter.api.Test;

/** J24: the move tutor NPC editor's settings and move pages save to the server's NPC. */
class MoveTutorNpcEditorTest extends EditorTestBase {
    @Test
    void moveReachesTheServer() {
        MoveTutorNPCEntity npc = spawn(KItems.SPAWN_MOVETUTOR_NPC, -6, -6, MoveTutorNPCEntity.class);
        openEditor(npc);
        assertInstanceOf(MoveTutorNpcEditScreen.class, screen());
        // settings: the home shown at the block centre stays there
        click("Settings");
        click("Save");
        assertEquals(-5.5, npc.getHomePosVec().field_1350);

        click("Move Tutor");
        assertInstanceOf(MoveTutorNpcEditMoveScreen.class, screen());
        // an id with a space inside keeps Save off
        fill("", 0, "thunder bolt");
        assertFalse(widget("Save", 0).field_22763);
        fill("", 0, "thunderbolt");
        click("Save");
        assertEquals("thunderbolt", npc.getTutorMoveId());
        assertInstanceOf(MoveTutorNpcEditScreen.class, screen());
    }
}
