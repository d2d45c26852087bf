/*
 * Record of start, end and post lines with an untyped answers map.
 */
package net.briretra.kantonpcs.dialog;

import java.util.List;
import java.util.Map;

public record StructuredDialog(
        List<String> start,
        List<String> end,
        List<String> post,
        Map<String, Object> answers
) {}
