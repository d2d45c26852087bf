// Stand-in for Cobblemon's ErroredBattleStart (not the real library): the reasons no battle started.
package com.cobblemon.mod.common.battles;

import java.util.List;

public final class ErroredBattleStart extends BattleStartResult {
    private final List<String> errors;

    public ErroredBattleStart(List<String> errors) {
        this.errors = errors;
    }

    public List<String> getErrors() { return errors; }
}
