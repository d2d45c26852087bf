/*
 * Immutable record grouping three strings, start, end and post, compared by value.
 */
package net.briretra.kantonpcs.dialog;

public record BattleDialog(String start, String end, String post) {
}
