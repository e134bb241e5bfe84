// Stand-in for DFU's DataResult (not the real library): a result or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Supplier;

public class DataResult<R> {
    private final R result;
    private final Supplier<String> error;

    private DataResult(R result, Supplier<String> error) {
        this.result = result;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    /**
     * DFU errors can carry a partial result; this stub's errors never do.
     */
    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(result) : Optional.empty();
    }

    @Override
    public String toString() {
        return error == null ? "DataResult.success[" + result + "]" : "DataResult.error[" + error.get() + "]";
    }
}
