// Stand-in for DataFixerUpper's Codec (com.mojang.serialization.Codec): encodes a value into a format and decodes it back.
// The host saves no item stacks, so it never runs a codec: here a codec only has the shape the mod builds.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    Codec<Dynamic<?>> PASSTHROUGH = new Codec<>() {
    };

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        return new Codec<>() {
        };
    }
}
