package app.core;

import kotlin.Result.Failure;

/**
 * The outcome handed to the Java callbacks of the registration chain, in place of kotlin.Result
 * (which Java can neither build nor read): {@code value} is the success value, or a
 * {@link Failure} made with {@code kotlin.ResultKt.createFailure(Throwable)}.
 */
public final class Result {
    public final Object value;

    public Result(Object value) {
        this.value = value;
    }

    /** The failure's exception, or null when {@code value} is a success value. */
    public static Throwable exceptionOrNull(Object value) {
        return value instanceof Failure ? ((Failure) value).exception : null;
    }
}
