/*
 * Holds the editable settings of a battle NPC and moves them to and from a tag compound. The
 * settings cover its name, size, skin type, dialog id, home and lock positions, behavior flags,
 * rewards, rematch cooldown and its Pokémon team. writeToNbt and readFromNbt are the two halves of
 * the saved form, and CODEC wraps the same pair so the config can be encoded wherever a Codec is
 * expected. The team is kept as two parallel lists, the Pokemon objects and one properties string
 * per member. The setters and readFromNbt rebuild both lists together, so index i in one matches
 * index i in the other. Coordinates are nullable boxed doubles, so "not set" is distinct from
 * zero.
 */
package net.briretra.kantonpcs.entity.custom.util;

import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.briretra.kantonpcs.util.NpcPokemonProperties;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2509;
import net.minecraft.class_2960;
import net.minecraft.class_5455;
import net.minecraft.class_7923;

public class BattleNPCConfig {

    /**
     * Decoding converts the passed-through Dynamic into the tag ops form, casts the value to a
     * compound and runs readFromNbt on a fresh config, so absent keys keep constructor defaults.
     * Encoding runs writeToNbt into an empty compound. Any exception on either side is returned as
     * a DataResult error carrying the exception message instead of propagating. This includes a
     * ClassCastException when the converted value is not that compound type, or an unknown enum
     * name.
     */
    public static final Codec<BattleNPCConfig> CODEC = Codec.PASSTHROUGH.flatXmap(
            dynamic -> {
                try {
                    class_2487 nbt = (class_2487) dynamic.convert(class_2509.field_11560).getValue();
                    BattleNPCConfig config = new BattleNPCConfig();
                    config.readFromNbt(nbt, class_5455.field_40585);
                    return DataResult.success(config);
                } catch (Exception e) {
                    return DataResult.error(() -> "Failed to decode BattleNPCConfig: " + e.getMessage());
                }
            },
            config -> {
                try {
                    class_2487 nbt = new class_2487();
                    config.writeToNbt(nbt, class_5455.field_40585);
                    return DataResult.success(new Dynamic<>(class_2509.field_11560, nbt));
                } catch (Exception e) {
                    return DataResult.error(() -> "Failed to encode BattleNPCConfig: " + e.getMessage());
                }
            }
    );

    /**
     * NOT_SET is also what readFromNbt falls back to when the BattleType key is absent.
     */
    private BattleType battleType = BattleType.NOT_SET;

    private String npcName;
    private float npcSize;
    private NpcType npcType;
    private class_2960 npcSkin;
    private String dialogId;
    /**
     * Parallel to npcPokemonProperties: entry i of each list describes the same team member.
     */
    private List<Pokemon> npcPokemons;
    /**
     * getNpcPokemonProperties hands out a copy of this list, whereas getNpcPokemons returns its
     * list directly.
     */
    private List<String> npcPokemonProperties;

    /**
     * These stay null until set, and a home counts as present only when all three are non-null;
     * getHomePos, getHomePosVec and writeToNbt all check that.
     */
    private Double homeX;
    private Double homeY;
    private Double homeZ;
    private float homeYaw;

    private boolean sitting;
    private boolean seekPlayer;

    // Lock anchor: the position kept while lockPos is set
    private boolean lockPos;
    /**
     * Null until setLockAnchor or readFromNbt fills them; the getters report 0.0 while unset, so
     * callers should check hasLockAnchor first.
     */
    private Double lockX;
    private Double lockY;
    private Double lockZ;

    private boolean lookAtPlayer;

    /**
     * Empty means no item reward; setRewardItemId stores either empty or the string form of an
     * identifier found in the registry.
     */
    private String rewardItemId = "";
    private String onVictoryCommand = "";
    private boolean rewardResetAlways = false;

    private int moneyReward = 0;

    // Rematch cooldown in seconds.
    private int rematchCooldownSeconds = 0;


    /**
     * Defaults for a new NPC, and for any key readFromNbt finds absent when decoding through
     * CODEC. lookAtPlayer, lockPos and all coordinates keep Java defaults, which are false and
     * null.
     */
    public BattleNPCConfig() {
        this.npcName = "";
        this.npcSize = 0.9375f;

        this.npcType = NpcType.WIDE;
        this.npcSkin = class_2960.method_60656("textures/entity/player/wide/steve.png");

        this.dialogId = "admDialog";

        this.npcPokemons = new ArrayList<>();
        this.npcPokemonProperties = new ArrayList<>();

        this.sitting = false;
        this.seekPlayer = true;
        this.homeYaw = 0f;
    }

    public BattleType getBattleType() {
        return battleType;
    }

    public void setBattleType(BattleType battleType) {
        this.battleType = battleType;
    }

    public boolean willSeekPlayer() {
        return this.seekPlayer;
    }

    public void setSeekPlayer(boolean seekPlayer) {
        this.seekPlayer = seekPlayer;
    }

    public boolean isLookAtPlayer() {
        return this.lookAtPlayer;
    }

    public void setLookAtPlayer(boolean lookAtPlayer) {
        this.lookAtPlayer = lookAtPlayer;
    }

    public boolean isLockPos() {
        return this.lockPos;
    }

    public void setLockPos(boolean lock) {
        this.lockPos = lock;
    }

    /**
     * A partial anchor counts as absent: all three coordinates must be set.
     */
    public boolean hasLockAnchor() {
        return this.lockX != null && this.lockY != null && this.lockZ != null;
    }

    public double getLockX() {
        return this.lockX == null ? 0.0 : this.lockX;
    }

    public double getLockY() {
        return this.lockY == null ? 0.0 : this.lockY;
    }

    public double getLockZ() {
        return this.lockZ == null ? 0.0 : this.lockZ;
    }

    public void setLockAnchor(double x, double y, double z) {
        this.lockX = x;
        this.lockY = y;
        this.lockZ = z;
    }

    public boolean isSitting() {
        return sitting;
    }

    public void setSitting(boolean sitting) {
        this.sitting = sitting;
    }

    /**
     * Returns null unless all three home coordinates are set; built from the stored doubles, which
     * may already be block-centered.
     */
    public class_2338 getHomePos() {
        if (homeX != null && homeY != null && homeZ != null) {
            return class_2338.method_49637(homeX, homeY, homeZ);
        }
        return null;
    }

    public void setHomePos(class_2338 homePos) {
        if (homePos == null) {
            this.homeX = null;
            this.homeY = null;
            this.homeZ = null;
        } else {
            // Centers the first and third coordinates on the block and keeps the second as given.
            // For example, a position (10, 64, -3) is stored as (10.5, 64.0, -2.5).
            setHomePos(homePos.method_10263() + 0.5, homePos.method_10264(), homePos.method_10260() + 0.5);
        }
    }

    public float getHomeYaw() {
        return homeYaw;
    }

    public void setHomeYaw(float homeYaw) {
        this.homeYaw = homeYaw;
    }

    /**
     * Unlike the per-axis getters below, this returns null rather than zeros when any coordinate
     * is unset.
     */
    public class_243 getHomePosVec() {
        if (homeX != null && homeY != null && homeZ != null) {
            return new class_243(homeX, homeY, homeZ);
        }
        return null;
    }

    /**
     * Returns 0.0 when unset, which cannot be told apart from a real zero coordinate.
     */
    public double getHomeX() {
        return this.homeX == null ? 0.0 : this.homeX;
    }

    public double getHomeY() {
        return this.homeY == null ? 0.0 : this.homeY;
    }

    public double getHomeZ() {
        return this.homeZ == null ? 0.0 : this.homeZ;
    }

    public void setHomePos(double x, double y, double z) {
        this.homeX = x;
        this.homeY = y;
        this.homeZ = z;
    }

    public String getNpcName() {
        return npcName;
    }

    public void setNpcName(String npcName) {
        this.npcName = npcName;
    }

    public float getNpcSize() {
        return npcSize;
    }

    public void setNpcSize(float npcSize) {
        this.npcSize = npcSize;
    }

    public NpcType getNpcType() {
        return npcType;
    }

    public void setNpcType(NpcType npcType) {
        this.npcType = npcType;
    }

    public class_2960 getNpcSkin() {
        return npcSkin;
    }

    public void setNpcSkin(class_2960 npcSkin) {
        this.npcSkin = npcSkin;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        // Null or empty input leaves the current id in place. readFromNbt assigns the field
        // directly and so skips this check.
        if (dialogId != null && !dialogId.isEmpty()) {
            this.dialogId = dialogId;
        }
    }

    /**
     * Returns the internal list itself, so changes made through it are not mirrored in the
     * properties list.
     */
    public List<Pokemon> getNpcPokemons() {
        return npcPokemons;
    }

    public List<String> getNpcPokemonProperties() {
        return new ArrayList<>(npcPokemonProperties);
    }

    public void setNpcPokemons(List<Pokemon> npcPokemons) {
        // Copies the input, turning null into an empty team. It then regenerates every properties
        // entry from the species alone, which discards any earlier advanced properties.
        this.npcPokemons = npcPokemons == null ? new ArrayList<>() : new ArrayList<>(npcPokemons);
        this.npcPokemonProperties = new ArrayList<>();
        for (Pokemon pokemon : this.npcPokemons) {
            this.npcPokemonProperties.add(NpcPokemonProperties.simpleSpeciesPath(pokemon));
        }
    }

    /**
     * Pairs each Pokemon with the text at the same index. Missing, null or blank texts fall back
     * to the species path, texts beyond the team size are dropped, and all are trimmed. Example:
     * two Pokemon with texts [" x ", ""] give ["x", the second one's species path].
     */
    public void setNpcPokemons(List<Pokemon> npcPokemons, List<String> propertiesTexts) {
        this.npcPokemons = npcPokemons == null ? new ArrayList<>() : new ArrayList<>(npcPokemons);
        this.npcPokemonProperties = new ArrayList<>();
        for (int i = 0; i < this.npcPokemons.size(); i++) {
            String properties = propertiesTexts != null && i < propertiesTexts.size()
                    ? propertiesTexts.get(i)
                    : "";
            if (properties == null || properties.isBlank()) {
                properties = NpcPokemonProperties.simpleSpeciesPath(this.npcPokemons.get(i));
            }
            this.npcPokemonProperties.add(properties.trim());
        }
    }

    public String getRewardItemId() {
        return rewardItemId;
    }

    /**
     * Null or blank clears the reward and returns true. Text that does not parse as an identifier,
     * or that is not a key in the class_7923.field_41178 registry, returns false and leaves the
     * old value untouched. On success the parsed identifier's toString is stored, so surrounding
     * spaces are trimmed away.
     */
    public boolean setRewardItemId(String id) {
        String v = id == null ? "" : id.trim();
        if (v.isEmpty()) {
            this.rewardItemId = "";
            return true;
        }

        class_2960 parsed = class_2960.method_12829(v);
        if (parsed == null) return false;
        if (!class_7923.field_41178.method_10250(parsed)) return false;

        this.rewardItemId = parsed.toString();
        return true;
    }

    public String getOnVictoryCommand() {
        // Never returns null, even if the field was never assigned through the setter.
        return onVictoryCommand == null ? "" : onVictoryCommand;
    }

    public void setOnVictoryCommand(String command) {
        this.onVictoryCommand = command == null ? "" : command.trim();
    }


    public boolean isRewardResetAlways() {
        return rewardResetAlways;
    }

    public void setRewardResetAlways(boolean rewardResetAlways) {
        this.rewardResetAlways = rewardResetAlways;
    }

    public int getMoneyReward() {
        // Clamped to zero or more on both read and write.
        return Math.max(0, moneyReward);
    }

    public void setMoneyReward(int amount) {
        this.moneyReward = Math.max(0, amount);
    }

    public int getRematchCooldownSeconds() {
        return Math.max(0, rematchCooldownSeconds);
    }

    public void setRematchCooldownSeconds(int seconds) {
        this.rematchCooldownSeconds = Math.max(0, seconds);
    }


    /**
     * Writes every scalar setting, then one compound per team member under NpcPokemons. Lock and
     * home coordinates are written only when all three are set, so a later readFromNbt keeps
     * whatever those fields already held.
     */
    public void writeToNbt(class_2487 nbt, class_5455 dynamicRegistryManager) {

        nbt.method_10569("MoneyReward", moneyReward);

        nbt.method_10582("NpcName", npcName);
        nbt.method_10548("NpcSize", npcSize);

        // Enum constants are saved by name, and readFromNbt feeds them back to valueOf, so
        // renaming a constant makes older saved data fail to load.
        nbt.method_10582("NpcType", npcType.name());
        nbt.method_10582("NpcSkin", npcSkin.toString());

        nbt.method_10582("DialogId", dialogId);

        nbt.method_10556("Sitting", sitting);
        nbt.method_10556("SeekPlayer", seekPlayer);
        nbt.method_10556("LookAtPlayer", lookAtPlayer);
        nbt.method_10556("LockPos", lockPos);
        if (hasLockAnchor()) {
            nbt.method_10549("LockX", lockX);
            nbt.method_10549("LockY", lockY);
            nbt.method_10549("LockZ", lockZ);
        }

        nbt.method_10582("BattleType", this.battleType.name());

        nbt.method_10582("RewardItemId", this.rewardItemId == null ? "" : this.rewardItemId);
        nbt.method_10582("OnVictoryCommand", this.onVictoryCommand == null ? "" : this.onVictoryCommand);
        nbt.method_10556("RewardResetAlways", this.rewardResetAlways);
        nbt.method_10569("RematchCooldownSeconds", this.rematchCooldownSeconds);

        if (homeX != null && homeY != null && homeZ != null) {
            nbt.method_10549("HomeX", homeX);
            nbt.method_10549("HomeY", homeY);
            nbt.method_10549("HomeZ", homeZ);
        }
        // Yaw is always written, even when no home position is set.
        nbt.method_10548("HomeYaw", homeYaw);

        class_2499 pokemonList = new class_2499();
        for (int pokemonIndex = 0; pokemonIndex < npcPokemons.size(); pokemonIndex++) {
            Pokemon pokemon = npcPokemons.get(pokemonIndex);
            class_2487 pokemonNbt = new class_2487();

            // The species is written as the resource identifier's path, or else the species name,
            // lowercased. Any Throwable writes "charmander" so the entry still names a species;
            // for example, a null species makes getName fail.
            try {
                class_2960 rid = pokemon.getSpecies() == null ? null : pokemon.getSpecies().getResourceIdentifier();
                if (rid != null) {
                    pokemonNbt.method_10582("Species", rid.method_12832().toLowerCase(Locale.ROOT));
                } else {
                    pokemonNbt.method_10582("Species", pokemon.getSpecies().getName().toLowerCase(Locale.ROOT));
                }
            } catch (Throwable ignored) {
                pokemonNbt.method_10582("Species", "charmander");
            }

            // The properties text is saved only when NpcPokemonProperties reports advanced
            // properties. Otherwise readFromNbt rebuilds the text from the Species key alone, and
            // a missing index counts as "".
            String propertiesText = pokemonIndex < npcPokemonProperties.size()
                    ? npcPokemonProperties.get(pokemonIndex)
                    : "";
            if (NpcPokemonProperties.hasAdvancedProperties(propertiesText)) {
                pokemonNbt.method_10582("Properties", propertiesText.trim());
            }

            pokemonNbt.method_10569("Level", pokemon.getLevel());

            // Gender is optional: a null gender or any failure just omits the key.
            try {
                Gender g = pokemon.getGender();
                if (g != null) {
                    pokemonNbt.method_10582("Gender", g.name().toLowerCase(Locale.ROOT));
                }
            } catch (Throwable ignored) {

            }

            // Writes every non-null move by name with no limit, while readFromNbt examines only
            // the first four entries.
            class_2499 moves = new class_2499();
            pokemon.getMoveSet().getMoves().forEach(move -> {
                if (move != null) {
                    class_2487 moveTag = new class_2487();
                    moveTag.method_10582("MoveId", move.getName());
                    moves.add(moveTag);
                }
            });

            pokemonNbt.method_10566("Moves", moves);
            pokemonList.add(pokemonNbt);

        }

        nbt.method_10566("NpcPokemons", pokemonList);

    }

    /**
     * Fields whose keys are absent keep their current values. battleType, onVictoryCommand,
     * rewardResetAlways and rematchCooldownSeconds are exceptions and reset to defaults, and the
     * team is always rebuilt. Reading into an existing instance can therefore leave stale
     * coordinates in place.
     */
    public void readFromNbt(class_2487 nbt, class_5455 registryManager) {

        if (nbt.method_10545("MoneyReward")) {
            this.moneyReward = Math.max(0, nbt.method_10550("MoneyReward"));
        }

        if (nbt.method_10545("BattleType")) {
            // valueOf throws for an unknown name; under CODEC that becomes a decode error.
            this.battleType = BattleType.valueOf(nbt.method_10558("BattleType"));
        } else {
            this.battleType = BattleType.NOT_SET;
        }

        if (nbt.method_10545("SeekPlayer")) {
            this.seekPlayer = nbt.method_10577("SeekPlayer");
        }

        if (nbt.method_10545("LookAtPlayer")) {
            this.lookAtPlayer = nbt.method_10577("LookAtPlayer");
        }

        if (nbt.method_10545("Sitting")) {
            this.sitting = nbt.method_10577("Sitting");
        }

        if (nbt.method_10545("LockPos")) {
            this.lockPos = nbt.method_10577("LockPos");
        }

        // Stored LockX/Y/Z values win. When they are absent but lockPos is on, the EntityX/Y/Z
        // keys in the same compound seed the anchor. This must come after the LockPos read because
        // the fallback depends on it, and with neither set of keys the anchor is left unchanged.
        if (nbt.method_10573("LockX", 6) && nbt.method_10573("LockY", 6) && nbt.method_10573("LockZ", 6)) {
            this.lockX = nbt.method_10574("LockX");
            this.lockY = nbt.method_10574("LockY");
            this.lockZ = nbt.method_10574("LockZ");
        } else if (this.lockPos
                && nbt.method_10573("EntityX", 6)
                && nbt.method_10573("EntityY", 6)
                && nbt.method_10573("EntityZ", 6)) {
            this.lockX = nbt.method_10574("EntityX");
            this.lockY = nbt.method_10574("EntityY");
            this.lockZ = nbt.method_10574("EntityZ");
        }

        if (nbt.method_10545("NpcName")) {
            this.npcName = nbt.method_10558("NpcName");
        }

        if (nbt.method_10545("NpcSize")) {
            this.npcSize = nbt.method_10583("NpcSize");
        }

        if (nbt.method_10545("NpcType")) {
            this.npcType = NpcType.valueOf(nbt.method_10558("NpcType"));
        }

        if (nbt.method_10545("NpcSkin")) {
            this.npcSkin = class_2960.method_60654(nbt.method_10558("NpcSkin"));
        }

        // StartDialog is read only when DialogId is absent. Either value skips setDialogId's empty
        // check.
        if (nbt.method_10545("DialogId")) {
            this.dialogId = nbt.method_10558("DialogId");
        } else if (nbt.method_10545("StartDialog")) {
            this.dialogId = nbt.method_10558("StartDialog");
        }

        // Integer home coordinates are block positions; they are centered on the block.
        if (nbt.method_10573("HomeX", 6) && nbt.method_10573("HomeY", 6) && nbt.method_10573("HomeZ", 6)) {
            this.homeX = nbt.method_10574("HomeX");
            this.homeY = nbt.method_10574("HomeY");
            this.homeZ = nbt.method_10574("HomeZ");
        } else if (nbt.method_10573("HomeX", 3) && nbt.method_10573("HomeY", 3) && nbt.method_10573("HomeZ", 3)) {
            // Example: type-3 values 10, 64 and -3 become (10.5, 64.0, -2.5), matching what
            // setHomePos(class_2338) stores.
            this.homeX = (double) nbt.method_10550("HomeX") + 0.5;
            this.homeY = (double) nbt.method_10550("HomeY");
            this.homeZ = (double) nbt.method_10550("HomeZ") + 0.5;
        }
        if (nbt.method_10545("HomeYaw")) {
            this.homeYaw = nbt.method_10583("HomeYaw");
        }

        if (nbt.method_10545("RewardItemId")) {
            String raw = nbt.method_10558("RewardItemId");
            // setRewardItemId keeps the previous value on failure. Clearing here ensures an
            // invalid saved id ends as no reward rather than a leftover one.
            if (!setRewardItemId(raw)) {
                this.rewardItemId = "";
            }
        }

        if (nbt.method_10545("OnVictoryCommand")) {
            this.onVictoryCommand = nbt.method_10558("OnVictoryCommand");
        } else {
            this.onVictoryCommand = "";
        }

        if (nbt.method_10545("RewardResetAlways")) {
            this.rewardResetAlways = nbt.method_10577("RewardResetAlways");
        } else {
            this.rewardResetAlways = false;
        }
        if (nbt.method_10545("RematchCooldownSeconds")) {
            this.rematchCooldownSeconds = Math.max(0, nbt.method_10550("RematchCooldownSeconds"));
        } else {
            this.rematchCooldownSeconds = 0;
        }

        // Both lists are replaced before reading, so a missing NpcPokemons key yields an empty
        // team.
        this.npcPokemons = new ArrayList<>();
        this.npcPokemonProperties = new ArrayList<>();
        if (nbt.method_10545("NpcPokemons")) {
            class_2499 pokemonList = nbt.method_10554("NpcPokemons", 10);
            for (int i = 0; i < pokemonList.size(); i++) {

                class_2487 tag = pokemonList.method_10602(i);

                // Without a Properties string the bare Species text is used, which is the form
                // writeToNbt leaves when there are no advanced properties.
                String propertiesText = tag.method_10573("Properties", 8)
                        ? tag.method_10558("Properties")
                        : tag.method_10558("Species");
                // Level is 1 whenever the tag check fails.
                int level = tag.method_10573("Level", 99) ? tag.method_10550("Level") : 1;

                String gender = tag.method_10573("Gender", 8) ? tag.method_10558("Gender") : "";

                List<String> moveIds = new ArrayList<>();
                if (tag.method_10573("Moves", 9)) {
                    class_2499 moves = tag.method_10554("Moves", 10);
                    // Only the first four entries are examined, and entries without a MoveId
                    // string are skipped. For example, five entries where the second lacks a
                    // MoveId yield three moves.
                    for (int j = 0; j < Math.min(4, moves.size()); j++) {
                        class_2487 moveTag = moves.method_10602(j);
                        if (moveTag.method_10573("MoveId", 8)) {
                            moveIds.add(moveTag.method_10558("MoveId"));
                        }
                    }
                }

                // The helper returns both the Pokemon and the properties text to keep; adding both
                // at the same index preserves the pairing between the lists.
                NpcPokemonProperties.ConfiguredPokemon configured = NpcPokemonProperties.createConfiguredPokemon(
                        propertiesText, level, gender, moveIds);
                npcPokemons.add(configured.pokemon());
                npcPokemonProperties.add(configured.propertiesText());
            }
        }

    }

}
