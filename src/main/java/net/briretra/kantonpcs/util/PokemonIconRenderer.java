package net.briretra.kantonpcs.util;

import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.entity.PoseType;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Quaternionf;

/**
 * Renders just the Pokémon (no frame/name)
 * by drawing the 3D profile via PokemonGuiUtils.drawProfilePokemon(...).
 */
@Environment(EnvType.CLIENT)
public class PokemonIconRenderer {

    private static final Logger LOGGER = LogManager.getLogger("KantoNPCs-PokemonIconRenderer");
    /**
     * Keys are prefixed by failure kind, so each species logs at most once per kind. The set is
     * never cleared.
     */
    private static final Set<String> LOG_ONCE = new HashSet<>();

    // Yaw applied to the model
    private static final float DEFAULT_YAW_DEGREES = 35f;

    // ---- Tuning: make the GUI model bigger inside the slot ----
    // Higher = bigger model.
    private static final float MODEL_SCALE_MULTIPLIER = 1.60f;

    // ---- Tuning: pull the model up/down inside the slot ----
    // 0.0 = top, 1.0 = bottom.
    private static final float Y_ANCHOR_FACTOR = 0.12f;

    // ---- Scale passed to Cobblemon's profile drawing ----
    private static final float DRAW_SCALE = 24f;

    /** Public API: draw the 3D pose, logging once per species on failure. */
    public static void renderAny(class_332 ctx, int x, int y, int size, String rawId) {
        String species = normalize(rawId);
        // A null or blank id draws nothing and logs nothing.
        if (species.isEmpty()) return;

        if (renderViaPokemonGuiUtils(ctx, x, y, size, species)) return;

        if (LOG_ONCE.add("missing:" + species)) {
            LOGGER.info("[TraderNPC] No GUI sprite/model rendered for '{}'", species);
        }
    }

    /** Alias for renderAny. */
    public static void renderSpecies(class_332 ctx, int x, int y, int size, String speciesId) {
        renderAny(ctx, x, y, size, speciesId);
    }

    // --------------------------------------------------------------------
    // 3D model (PokemonGuiUtils.drawProfilePokemon)
    // --------------------------------------------------------------------
    private static boolean renderViaPokemonGuiUtils(class_332 ctx, int x, int y, int size, String species) {
        try {
            // Every push is paired with a pop on both the success path and the error path, so the
            // matrix stack stays balanced.
            ctx.method_51448().method_22903();

            // For x=10, y=20, size=32: cx=26 and cy=23.84, the horizontal centre near the top of
            // the slot.
            float cx = x + size * 0.5f;
            float cy = y + size * Y_ANCHOR_FACTOR;
            ctx.method_51448().method_46416(cx, cy, 400f);

            // Scale the model relative to the slot size
            float baseScale = Math.max(0.1f, (size / 64f) * MODEL_SCALE_MULTIPLIER);
            ctx.method_51448().method_22905(baseScale, baseScale, baseScale);

            // The normalized species becomes the path under the "cobblemon" namespace, so it must
            // match that id exactly.
            class_2960 id = class_2960.method_60655("cobblemon", species);
            PosableState state = new FloatingState();
            Quaternionf rotation = new Quaternionf().rotateY((float) Math.toRadians(DEFAULT_YAW_DEGREES));

            PokemonGuiUtilsKt.drawProfilePokemon(
                    id, ctx.method_51448(), rotation,
                    PoseType.PROFILE, state, 0f, DRAW_SCALE,
                    true, false, false,
                    1f, 1f, 1f, 1f,
                    0f, 0f
            );

            ctx.method_51448().method_22909();
            return true;
        } catch (Throwable t) {
            try {
                // The pop can itself fail, for example when the push never happened. That error is
                // swallowed so the method still returns false.
                ctx.method_51448().method_22909();
            } catch (Throwable ignored) {
            }
            if (LOG_ONCE.add("guiutilsFail:" + species))
                LOGGER.info("[TraderNPC] drawProfilePokemon error for '{}': {}", species, String.valueOf(t));
            return false;
        }
    }

    // -------- helpers --------
    private static String normalize(String s) {
        if (s == null) return "";
        // For example, " Mr Mime " becomes "mr_mime", and hyphens also become underscores.
        return s.trim().toLowerCase().replace(' ', '_').replace('-', '_');
    }
}
