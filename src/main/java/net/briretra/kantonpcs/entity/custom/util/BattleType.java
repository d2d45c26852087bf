package net.briretra.kantonpcs.entity.custom.util;

/**
 * Battle format an NPC starts its battles in. Saved by constant name, so renaming a constant
 * breaks reading. NOT_SET is the default of a new NPC; the editor dropdown lists the constants in
 * this order.
 */
public enum BattleType {
    NOT_SET("Not Set"),
    SINGLES("Singles"),
    DOUBLES("Doubles"),
    TRIPLES("Triples");

    private final String displayName;

    BattleType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
