/*
 * Immutable camera state that pairs an int-coded state type with an optional StateError, and is
 * compared and hashed by value.
 */
package app.dispatch2;

import enums.IntEnums;

public final class CameraState {
    public final int type;
    public final StateError error;

    public CameraState(int type, StateError error) {
        // A type of 0 is rejected, so every instance holds a non-zero type, while error may be
        // null.
        if (type == 0) {
            throw new NullPointerException("Null type");
        }
        this.type = type;
        this.error = error;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof CameraState) {
            CameraState other = (CameraState) o;
            // Types are compared through IntEnums and errors with a null-safe equals, so two
            // states with equal types and both errors null are equal.
            if (IntEnums.equal(this.type, other.type)) {
                StateError otherError = other.error;
                StateError myError = this.error;
                if (myError == null ? otherError == null : myError.equals(otherError)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes the type's ordinal with the error hash. Ordinal 2 gives 2 ^ 1000003 = 1000001
        // before the multiply, which wraps in int arithmetic.
        int typeHash = IntEnums.ordinal(this.type);
        StateError error = this.error;
        return (((typeHash ^ 1000003) * 1000003) ^ (error == null ? 0 : error.hashCode()));
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("CameraState{type=");
        builder.append(AlteFenPresenter.stateName(this.type));
        builder.append(", error=");
        builder.append(this.error);
        builder.append("}");
        return builder.toString();
    }
}
