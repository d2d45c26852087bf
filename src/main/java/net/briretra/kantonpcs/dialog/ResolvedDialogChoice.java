/*
 * Record of four line lists, main, yes, no and cancel; its constructor neither copies nor
 * null-checks them, while empty() supplies four immutable empty lists.
 */
package net.briretra.kantonpcs.dialog;

import java.util.Collections;
import java.util.List;

public record ResolvedDialogChoice(
        List<String> main,
        List<String> yes,
        List<String> no,
        List<String> cancel) {

    /** Retorna listas completamente vazias (estado seguro). */
    public static ResolvedDialogChoice empty() {
        return new ResolvedDialogChoice(
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList()
        );
    }
}
