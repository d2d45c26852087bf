/*
 * Immutable holder of the main, yes and no line lists. A null argument becomes an empty list; any
 * other argument is copied with List.copyOf, which throws on null elements.
 */
package net.briretra.kantonpcs.dialog;

import java.util.Collections;
import java.util.List;

public final class ResolvedChoice {
    private final List<String> main;
    private final List<String> yes;
    private final List<String> no;

    public ResolvedChoice(List<String> main, List<String> yes, List<String> no) {
        this.main = main == null ? Collections.emptyList() : List.copyOf(main);
        this.yes  = yes  == null ? Collections.emptyList() : List.copyOf(yes);
        this.no   = no   == null ? Collections.emptyList() : List.copyOf(no);
    }

    public List<String> main() { return main; }
    public List<String> yes()  { return yes; }
    public List<String> no()   { return no; }
}
