/*
 * Value pair of an int error code and an optional cause, with equality and hashing over both.
 */
package app.dispatch2;

public final class StateError {
    public final int code;
    public final Throwable cause;

    public StateError(int code, Throwable cause) {
        this.code = code;
        this.cause = cause;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof StateError) {
            StateError other = (StateError) o;
            if (this.code == other.code) {
                Throwable otherCause = other.cause;
                Throwable myCause = this.cause;
                // Causes are compared with a null-safe equals. Throwable itself keeps identity
                // equality, so two separately created causes make the errors unequal unless the
                // cause class overrides equals.
                if (myCause == null ? otherCause == null : myCause.equals(otherCause)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Code 5 gives 5 ^ 1000003 = 1000006. That value is multiplied with int wraparound, then
        // mixed with the cause hash, or with 0 when there is no cause.
        int hash = this.code ^ 1000003;
        Throwable cause = this.cause;
        return (hash * 1000003) ^ (cause == null ? 0 : cause.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("StateError{code=");
        builder.append(this.code);
        builder.append(", cause=");
        builder.append(this.cause);
        builder.append("}");
        return builder.toString();
    }
}
