/*
 * Record pairing a dialog string with Answer values keyed by string.
 */
package net.briretra.kantonpcs.dialog;

import java.util.Map;

public record DialogWithAnswers(String dialog, Map<String, Answer> answers) {}
