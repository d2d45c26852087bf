/*
 * Immutable record carrying one string, nextDialogText, compared by value.
 */
package net.briretra.kantonpcs.dialog;

public record Answer(String nextDialogText) {}
