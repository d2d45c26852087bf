/*
 * Frozen flag, read by kantoNpcs$isFrozen and written by setFrozen.
 */
package net.briretra.kantonpcs.util;

public interface IFrozenPlayer {

    boolean kantoNpcs$isFrozen();
    void setFrozen(boolean frozen);
}
