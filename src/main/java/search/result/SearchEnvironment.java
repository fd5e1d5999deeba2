/*
 * Platform services that the search code relies on: URI building, network and user state, link
 * checks, and a set of ssml_ calls that match and score strings. ConnectedNetworkTypesSuspend and
 * IsNetworkMeteredSuspend call its network queries.
 */
package search.result;

import java.util.Collection;
import java.util.List;

public interface SearchEnvironment {
    String appendToUri(String uri, String key, Object value, boolean overwrite);

    List connectedNetworkTypes();

    long currentUserId();

    boolean isConnected();

    boolean isNetworkMetered();

    boolean ssml_isAvailable();

    boolean ssml_isInitialChar(String text, int index);

    boolean ssml_matchLeftAnchorSubstr(String text, String query, String normalizedQuery, int[] starts, int[] ends);

    boolean ssml_matchMultiPrefix(String text, String query, String normalizedQuery, int[] starts, int[] ends);

    String ssml_normalizeString(String text);

    /**
     * Declares CloneNotSupportedException as a checked exception, so every caller must catch or
     * pass it on.
     */
    String[] ssml_prepareUserQuery(String query) throws CloneNotSupportedException;

    double ssml_scoreMatch(String text, int[] positions, int length);

    double ssml_scoreUsageTimes(Collection usageTimes, long now);

    boolean validateLinking(String source, String target);
}
