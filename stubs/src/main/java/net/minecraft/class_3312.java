// Stand-in for Minecraft's UserCache (net.minecraft.util.UserCache), intermediary class_3312: the profiles of the players who joined.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

public class class_3312 {
    private final Map<UUID, GameProfile> byUuid = new HashMap<>();

    public void add(GameProfile profile) {
        byUuid.put(profile.getId(), profile);
    }

    /** getByUuid */
    public Optional<GameProfile> method_14512(UUID uuid) {
        return Optional.ofNullable(byUuid.get(uuid));
    }
}
