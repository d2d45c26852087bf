// Stand-in for DataFixerUpper's DynamicOps (com.mojang.serialization.DynamicOps): the format a Dynamic's value is in (NbtOps is the only one here).
package com.mojang.serialization;

public interface DynamicOps<T> {
    /**
     * Converts a value of this format into another format. With a single format (NBT) in the
     * host, converting to the same ops is the identity; another pair has no converter here.
     */
    default <U> U convertTo(DynamicOps<U> outOps, T input) {
        if (outOps == this) {
            @SuppressWarnings("unchecked")
            U same = (U) input;
            return same;
        }
        throw new UnsupportedOperationException("No conversion from " + this + " to " + outOps);
    }
}
