// Stand-in for Cobblemon's Priority (not the real library): order of event subscribers.
package com.cobblemon.mod.common.api;

public enum Priority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
