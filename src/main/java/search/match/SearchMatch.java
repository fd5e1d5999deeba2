/*
 * Basic MatchItem for a search result: a title, subtitle, source and unique string, plus a score
 * and a match type that can be set after construction. The group key appends the user handle's
 * hash, so the same item from two users forms two groups while getUniqueString stays the same.
 */
package search.match;

import android.os.Process;
import android.os.UserHandle;

import matching.MatchItem;
import matching.MatchType;
import sources.ActivityRef;

public class SearchMatch implements MatchItem {
    public final String matchTitle;
    public final String uniqueString;
    public final String subtitle;
    public final ActivityRef source;
    /**
     * Defaults to the calling process's user; the five-argument constructor replaces it, and a
     * null passed there makes getGroupByString throw NullPointerException.
     */
    public UserHandle userHandle;

    public int hitCount;
    public Double matchScore;
    public MatchType matchType;

    public SearchMatch(String matchTitle, String uniqueString, String subtitle,
            ActivityRef source) {
        this.userHandle = Process.myUserHandle();
        this.hitCount = 0;
        // The score starts at 0.0 and the type at Algorithm until setMatchScore and setMatchType
        // change them.
        this.matchScore = 0.0;
        this.matchType = MatchType.Algorithm;
        this.matchTitle = matchTitle;
        this.uniqueString = uniqueString;
        this.subtitle = subtitle;
        this.source = source;
    }

    public SearchMatch(String matchTitle, String uniqueString, String subtitle,
                       ActivityRef source, UserHandle userHandle) {
        this.userHandle = Process.myUserHandle();
        this.hitCount = 0;
        this.matchScore = 0.0;
        this.matchType = MatchType.Algorithm;
        this.matchTitle = matchTitle;
        this.uniqueString = uniqueString;
        this.subtitle = subtitle;
        this.source = source;
        this.userHandle = userHandle;
    }

    @Override
    public String getGroupByString() {
        // For example, uniqueString com.x with a handle hash of 0 gives com.x_0.
        return uniqueString + "_" + userHandle.hashCode();
    }

    @Override
    public String getUniqueString() {
        return uniqueString;
    }

    @Override
    public final String getMatchTitle() {
        return this.matchTitle;
    }

    @Override
    public final void setMatchType(MatchType type) {
        this.matchType = type;
    }

    @Override
    public final double getMatchScore() {
        // Unboxes the stored Double; the constructors and setMatchScore store only non-null
        // values.
        return this.matchScore;
    }

    @Override
    public final void setMatchScore(double score) {
        this.matchScore = score;
    }
}
