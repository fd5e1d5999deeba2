/*
 * Holds a mutable list of tokens; the static block compiles an alphanumeric-and-space pattern
 * without keeping it.
 */
package ad.omid;

import java.util.ArrayList;
import java.util.regex.Pattern;

public final class TokenRegistry {
    public final ArrayList tokens = new ArrayList();

    static {
        Pattern.compile("^[a-zA-Z0-9 ]+$");
    }
}
