/*
 * A stateless result object with no fields: every RequirePermission equals every other, all share
 * one constant hash code, and each prints the same fixed text, so any instance stands for the same
 * value.
 */
package app.connectivity;

import app.config2.CommonUtils;

public final class RequirePermission extends CommonUtils {

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RequirePermission)) {
            return false;
        }
        ((RequirePermission) obj).getClass();
        return true;
    }

    @Override
    public final int hashCode() {
        return -162993647;
    }

    @Override
    public final String toString() {
        return "RequirePermission(permissionMessage=\u9700\u8981\u84dd\u7259\u8fde\u63a5\u6743\u9650)";
    }
}
