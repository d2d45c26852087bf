/*
 * Immutable holder of the start, end and post line lists. A null argument becomes an empty list;
 * any other argument is copied with List.copyOf, which rejects null elements and blocks later
 * changes.
 */
package net.briretra.kantonpcs.dialog;

import java.util.Collections;
import java.util.List;

public final class ResolvedDialog {
    private final List<String> start;
    private final List<String> end;
    private final List<String> post;

    public ResolvedDialog(List<String> start, List<String> end, List<String> post) {
        this.start = start == null ? Collections.emptyList() : List.copyOf(start);
        this.end   = end   == null ? Collections.emptyList() : List.copyOf(end);
        this.post  = post  == null ? Collections.emptyList() : List.copyOf(post);
    }

    public List<String> start() { return start; }
    public List<String> end()   { return end; }
    public List<String> post()  { return post; }
}
