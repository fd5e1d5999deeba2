package matching;

/**
 * An item the search matches against a query: its title, its keys, and the score and kind of its
 * last match.
 */
public interface MatchItem {
    String getMatchTitle();

    String getGroupByString();

    String getUniqueString();

    void setMatchType(MatchType type);

    double getMatchScore();

    void setMatchScore(double score);
}
