package app.coroutine2;

import kotlin.Result;

/** Reads a boxed kotlin.Result value: the failure it holds, if any. */
public final class ResultUtils {
    private ResultUtils() {
    }

    /** The exception of a failed result, or null when the value is a success. */
    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }

    /** The boxed value of a failed result holding the exception, as exceptionOrNull reads it. */
    public static Object failure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }
}
