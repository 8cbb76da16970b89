// Stand-in for DataFixerUpper's MapCodec (com.mojang:datafixerupper), which no registry here serves.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/** Reads and writes some fields of a map value (string keys). */
public abstract class MapCodec<A> {
    /** Reads this codec's fields out of {@code input}. */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    /** Writes this codec's fields of {@code value} into {@code prefix} and returns it. */
    public abstract <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> prefix);

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) { return self.decode(ops, input).map(to); }

            public <T> DataResult<Map<String, T>> encode(S value, DynamicOps<T> ops, Map<String, T> prefix) {
                return self.encode(from.apply(value), ops, prefix);
            }
        };
    }

    /** A missing or undecodable field reads as {@code value}. */
    public MapCodec<A> orElse(A value) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                DataResult<A> r = self.decode(ops, input);
                return r.isSuccess() ? r : DataResult.success(value);
            }

            public <T> DataResult<Map<String, T>> encode(A v, DynamicOps<T> ops, Map<String, T> prefix) { return self.encode(v, ops, prefix); }
        };
    }

    /** Binds this field to the getter that reads it from the record {@code O}, for {@link RecordCodecBuilder}. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** A codec for a whole map value made of these fields. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                return self.encode(value, ops, new LinkedHashMap<>()).map(ops::createMap);
            }

            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return ops.getMap(input).flatMap(m -> self.decode(ops, m)); }
        };
    }
}
