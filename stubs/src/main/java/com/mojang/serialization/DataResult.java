// Stand-in for DataFixerUpper's DataResult (com.mojang.serialization.DataResult): a result or an error message.
// Only codecs make them, and the host runs none (see Codec), so nothing reads one.
package com.mojang.serialization;

import java.util.function.Supplier;

public final class DataResult<R> {
    private DataResult() {
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>();
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>();
    }
}
