/*
 * Record holding a single list of dialog lines.
 */
package net.briretra.kantonpcs.dialog;

import java.util.List;

public record SimpleDialog(List<String> lines) {}
