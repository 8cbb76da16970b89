// Stand-in for DataFixerUpper's DataResult (com.mojang:datafixerupper), which no registry here serves.
package com.mojang.serialization;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/** Either a value (success) or an error message (error). */
public final class DataResult<R> {
    private final R value;
    private final Error<R> error;

    private DataResult(R value, Error<R> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(Objects.requireNonNull(value, "DataResult.success(null)"), null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, new Error<>(message));
    }

    public Optional<R> result() { return Optional.ofNullable(value); }

    public Optional<Error<R>> error() { return Optional.ofNullable(error); }

    public boolean isSuccess() { return error == null; }

    public boolean isError() { return error != null; }

    @SuppressWarnings("unchecked")
    private <U> DataResult<U> castError() { return (DataResult<U>) this; }

    public <U> DataResult<U> map(Function<? super R, ? extends U> f) {
        return isError() ? castError() : success(f.apply(value));
    }

    @SuppressWarnings("unchecked")
    public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<? extends U>> f) {
        return isError() ? castError() : (DataResult<U>) f.apply(value);
    }

    public DataResult<R> mapError(UnaryOperator<String> f) {
        if (isSuccess()) return this;
        Supplier<String> old = error.messageSupplier();
        return error(() -> f.apply(old.get()));
    }

    /** The value, or empty after handing the error message to {@code onError}. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (isError()) onError.accept(error.message());
        return result();
    }

    public R getOrThrow() {
        if (isError()) throw new IllegalStateException(error.message());
        return value;
    }

    @Override
    public String toString() {
        return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error.message() + "']";
    }

    /**
     * Unlike DataFixerUpper's DataResult.Error, this holds only the message, with no partial value
     * or lifecycle, so resultOrPartial gives empty for every error where the library can return a
     * partial value.
     */
    public record Error<R>(Supplier<String> messageSupplier) {
        public String message() { return messageSupplier.get(); }
    }
}
