/*
 * The start, end and post lists returned by DialogRepository; components are stored as given, and
 * empty() supplies immutable empty lists.
 */
package net.briretra.kantonpcs.dialog;

import java.util.Collections;
import java.util.List;

public record ResolvedDialogSegments(
        List<String> start,
        List<String> end,
        List<String> post
) {
    public static ResolvedDialogSegments empty() {
        return new ResolvedDialogSegments(Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
    }
}
