/*
 * Answers permission questions for command sources (class_2168) and players (class_3222) using the
 * permission strings below. Each check first computes the vanilla operator test at level 2 as a
 * fallback. It then asks the external Permissions class, if it loaded, through a static
 * check(subject, String, int) method. NPC editing needs both admin and the player's
 * method_31549().field_7477 flag. The require* variants send the player a red message when the
 * check fails.
 */
package net.briretra.kantonpcs.util;

import java.lang.reflect.Method;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Centraliza as verificacoes de permissao dos comandos e da edicao de NPCs.
 *
 * Ordem de decisao:
 * 1. Fabric Permissions API via reflexao, quando presente;
 * 2. Nivel de OP quando o provider de permissoes nao existe ou falha.
 */
public final class KPermissions {
    public static final String ADMIN = "kantonpcs.admin";
    public static final String COMMAND_PREMIER_BALL_BONUS = "kantonpcs.command.premier_ball_bonus";
    public static final String COMMAND_RESET_NPCS = "kantonpcs.command.reset_npcs";

    private static final int ADMIN_LEVEL = 2;

    /**
     * Looked up once when the class initializes; null means the provider is absent for the rest of
     * the run.
     */
    private static final Class<?> FABRIC_PERMISSIONS_CLASS = findFabricPermissionsClass();

    private KPermissions() {
    }

    public static boolean hasAdmin(class_2168 source) {
        return has(source, ADMIN);
    }

    public static boolean has(class_2168 source, String permission) {
        // The level-2 result is always computed first. It is returned whenever the provider is
        // missing, fails, or gives no Boolean.
        return source != null && check(source, permission, ADMIN_LEVEL, source.method_9259(ADMIN_LEVEL));
    }

    public static boolean hasAdmin(class_3222 player) {
        return player != null && check(player, ADMIN, ADMIN_LEVEL, player.method_5687(ADMIN_LEVEL));
    }

    public static boolean requireAdmin(class_3222 player) {
        if (hasAdmin(player)) {
            return true;
        }
        if (player != null) {
            player.method_7353(class_2561.method_43471("message.kantonpcs.no_permission_admin")
                    .method_27692(class_124.field_1061), false);
        }
        return false;
    }

    public static boolean canEditNpcs(class_3222 player) {
        // This is a silent check with no message. The field_7477 flag is tested before admin.
        return player != null && player.method_31549().field_7477 && hasAdmin(player);
    }

    public static boolean requireNpcEdit(class_3222 player) {
        if (player == null) {
            return false;
        }
        // Admin is checked before the flag, so a non-admin always gets the permission message,
        // never the Creative one.
        if (!hasAdmin(player)) {
            player.method_7353(class_2561.method_43471("message.kantonpcs.no_permission_admin")
                    .method_27692(class_124.field_1061), false);
            return false;
        }
        if (!player.method_31549().field_7477) {
            player.method_7353(class_2561.method_43470("You must be in Creative mode to edit Kanto NPCs.")
                    .method_27692(class_124.field_1061), false);
            return false;
        }
        return true;
    }

    private static boolean check(Object subject, String permission, int defaultRequiredLevel, boolean fallback) {
        if (subject == null) {
            return false;
        }
        if (FABRIC_PERMISSIONS_CLASS == null) {
            return fallback;
        }

        try {
            Method method = findCheckMethod(subject.getClass());
            if (method == null) {
                return fallback;
            }
            // The receiver is null, so only a static check method works. An instance method throws
            // here, and the catch returns the fallback.
            Object result = method.invoke(null, subject, permission, defaultRequiredLevel);
            return result instanceof Boolean value ? value : fallback;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return fallback;
        }
    }

    /**
     * The first parameter must accept the subject's runtime class, so passing a class_2168 or a
     * class_3222 can select different overloads. The last parameter may be int or Integer. If
     * several methods match, the first one getMethods returns is used.
     */
    private static Method findCheckMethod(Class<?> subjectClass) {
        for (Method method : FABRIC_PERMISSIONS_CLASS.getMethods()) {
            if (!method.getName().equals("check")) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 3) {
                continue;
            }
            if (!parameters[0].isAssignableFrom(subjectClass)) {
                continue;
            }
            if (!parameters[1].equals(String.class)) {
                continue;
            }
            if (!parameters[2].equals(int.class) && !parameters[2].equals(Integer.class)) {
                continue;
            }
            return method;
        }
        return null;
    }

    private static Class<?> findFabricPermissionsClass() {
        try {
            return Class.forName("me.lucko.fabric.api.permissions.v0.Permissions");
        } catch (ClassNotFoundException | LinkageError ignored) {
            return null;
        }
    }
}
