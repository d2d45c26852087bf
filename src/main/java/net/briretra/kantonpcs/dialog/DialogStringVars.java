/*
 * Replaces every "[player]" token, matched with the word in any case, by the player's name, either
 * in one line or in each line of a list.
 */
package net.briretra.kantonpcs.dialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DialogStringVars {
    private DialogStringVars() {}


    private static final Pattern PLAYER_TOKEN = Pattern.compile("\\[(?i:player)\\]");

    public static String apply(String s, String playerName) {
        // A null line gives "", and a null name removes the tokens.
        if (s == null) return "";
        String name = (playerName == null) ? "" : playerName;
        Matcher m = PLAYER_TOKEN.matcher(s);
        return m.replaceAll(name);
    }

    public static List<String> applyAll(List<String> in, String playerName) {
        // A null or empty input returns an immutable empty list; otherwise a new list of the same
        // size is built.
        if (in == null || in.isEmpty()) return Collections.emptyList();
        List<String> out = new ArrayList<>(in.size());
        for (String s : in) out.add(apply(s, playerName));
        return out;
    }
}
