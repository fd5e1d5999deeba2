/*
 * A CommonUtils result carrying the boolean state reached after a request. Two instances are equal
 * exactly when their newState flags match, and the hash code and text come from that flag alone.
 */
package app.connectivity;

import app.config2.CommonUtils;

public final class Success extends CommonUtils {
    public final boolean newState;

    public Success(boolean newState) {
        this.newState = newState;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Success)) {
            return false;
        }
        return this.newState == ((Success) obj).newState;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.newState);
    }

    @Override
    public final String toString() {
        return "Success(newState=" + this.newState + ")";
    }
}
