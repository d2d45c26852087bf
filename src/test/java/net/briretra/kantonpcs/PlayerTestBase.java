package net.briretra.kantonpcs;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import com.google.gson.JsonParser;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_437;

/** Acts as the player in the started host: spawns NPCs with their spawn items, reads messages and the client's screen. */
public abstract class PlayerTestBase extends HostTestBase {
    protected static class_310 client() {
        return host.client();
    }

    protected static class_437 screen() {
        return client().field_1755;
    }

    /** Uses a spawn item on the ground block at (x, 63, z), empties the hand and returns the NPC spawned above it. */
    protected static <T extends class_1297> T spawn(class_1792 spawnItem, int x, int z, Class<T> type) {
        class_2338 block = new class_2338(x, 63, z);
        host.player().setStackInHand(class_1268.field_5808, new class_1799(spawnItem));
        host.useItemOnBlock(block, class_2350.field_11036);
        host.player().setStackInHand(class_1268.field_5808, class_1799.field_8037);
        host.tick(2);
        return host.world().method_8390(type, new class_238(block.method_10084()), e -> true).get(0);
    }

    /** The last message sent to the player. */
    protected static String last() {
        List<String> messages = host.messages();
        return messages.get(messages.size() - 1);
    }

    /** The "enabled" value saved in config/kantonpcs/<name>.json. */
    protected static boolean savedEnabled(String name) throws IOException {
        String json = Files.readString(gameDir.resolve("config/kantonpcs/" + name + ".json"));
        return JsonParser.parseString(json).getAsJsonObject().get("enabled").getAsBoolean();
    }
}
