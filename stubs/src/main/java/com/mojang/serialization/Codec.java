// Stand-in for DataFixerUpper's Codec (com.mojang.serialization.Codec): encodes a value into a format and decodes it back.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    /** Keeps the value as it is, with the ops of its format. */
    Codec<Dynamic<?>> PASSTHROUGH = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Dynamic<?> input) {
            return DataResult.success(convert(input, ops));
        }

        @Override
        public <T> DataResult<Dynamic<?>> parse(DynamicOps<T> ops, T input) {
            return DataResult.success(new Dynamic<>(ops, input));
        }

        private <T, U> T convert(Dynamic<U> input, DynamicOps<T> ops) {
            return input.convert(ops).getValue();
        }
    };

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                DataResult<? extends A> a = from.apply(input);
                return a.flatMap(value -> self.encodeStart(ops, value));
            }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(value -> {
                    DataResult<? extends S> s = to.apply(value);
                    return s.flatMap(DataResult::success);
                });
            }
        };
    }
}
