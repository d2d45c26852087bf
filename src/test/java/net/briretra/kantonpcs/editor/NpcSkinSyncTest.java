package net.briretra.kantonpcs.editor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.item.KItems;
import net.briretra.kantonpcs.util.BattleNPCTextureManager;

import org.junit.jupiter.api.Test;

/** J25: the skins of config/kantonpcs/skins in the model editor, and the server's skins downloaded to it. */
class NpcSkinSyncTest extends EditorTestBase {
    @Test
    void editorListsLocalSkinsAndInstallsTheServersOnes() throws IOException {
        Path skins = gameDir.resolve("config/kantonpcs/skins");
        Files.write(skins.resolve("Gym Leader.png"), png(0xFF0000));
        // Client and server share one config dir here. The client's own scan takes *.png and
        // *.PNG only, while the server offers any case of .png: this file is the server's alone,
        // so the client has to download it.
        byte[] serverSkin = png(0x00FF00);
        Files.write(skins.resolve("rival.Png"), serverSkin);

        BattleNPCEntity npc = spawn(KItems.SPAWN_BATTLE_NPC, 3, 0, BattleNPCEntity.class);
        openEditor(npc);
        click("Change Model");
        host.tick(5);

        assertEquals(List.of("external_skins/gym_leader", "external_skins/rival", "external_skins/trainer"),
                BattleNPCTextureManager.getAvailableSkinNames().stream().sorted().toList());
        try (Stream<Path> cached = Files.list(gameDir.resolve("config/kantonpcs/skins_cache/server"))) {
            Path file = cached.findFirst().orElseThrow();
            assertArrayEquals(serverSkin, Files.readAllBytes(file));
        }

        // The downloaded skin comes last in the editor's grid (6 icons a row, 34 px apart); pick and save it.
        client().click(280 + 2 * 34 + 15, 107 + 15);
        click("Save");
        assertEquals("kantonpcs:external_skins/rival", npc.getNpcSkin().toString());
    }

    private static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0xFF000000 | rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
