/*
 * Immutable record of three string lists named main, yes and no.
 */
package net.briretra.kantonpcs.dialog;

import java.util.List;

public record Choice(List<String> main, List<String> yes, List<String> no) {}
