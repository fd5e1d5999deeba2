/*
 * Tests whether a query matches text at a word start, trying each rule in turn. Empty input is
 * rejected first, and so is text that does not contain the query anywhere, ignoring case. For each
 * rule it then tries the query at index 0 and at each position the rule treats as a boundary,
 * returning true on the first case-insensitive match. Rules of kind 2 place boundaries only at
 * high surrogates; the others place them at case and letter-digit changes.
 */
package search.result;

public final class WordMatcher {
    public final SearchEntityFactory[] rules;

    public WordMatcher(SearchEntityFactory ... reverseMatchingRuleArray) {
        this.rules = reverseMatchingRuleArray;
    }

    public final boolean matchesQuery(String text, String query) {
        if (!text.isEmpty() && !query.isEmpty()) {
            // The query has to occur somewhere in the text, ignoring case
            if (!query.isEmpty()) {
                int length = query.length();
                // Start indexes run from the last possible one down to 0; a query longer than the
                // text starts below zero and fails at once.
                int start = text.length() - length;
                while (true) {
                    if (start < 0) {
                        return false;
                    }
                    if (text.regionMatches(true, start, query, 0, length)) {
                        break;
                    }
                    start--;
                }
            }
            // Rules are tried in array order and the first boundary match wins; an empty rule
            // array gives false.
            for (SearchEntityFactory rule : this.rules) {
                int matchIndex = -1;
                int position = -1;
                boundaries: do {
                    int candidate;
                    // A position of -1 marks the first try, at index 0 of the text.
                    if (position < 0) {
                        candidate = 0;
                    } else {
                        char current = text.charAt(position);
                        int skip;
                        switch (rule.kind) {
                            case 2:
                                skip = 0;
                                break;
                            default:
                                // For other kinds a boundary that is not a letter or digit is
                                // stepped over; in "foo bar" the boundary at index 3 gives
                                // candidate 4, where "bar" matches.
                                skip = !Character.isLetterOrDigit((int) current) ? 1 : 0;
                                break;
                        }
                        candidate = skip + position;
                    }
                    char beforeLast = query.length() == 1 ? '\uffff' : query.charAt(query.length() - 2);
                    char last = query.charAt(query.length() - 1);
                    if (Character.isHighSurrogate(last)
                            || Character.isLowSurrogate(last) && !Character.isHighSurrogate(beforeLast) ? false
                            : text.regionMatches(true, candidate, query, 0, query.length())) {
                        matchIndex = candidate;
                        break;
                    }
                    // Resumes the boundary scan one past the last position tried.
                    position++;
                    if (position < text.length()) {
                        int next;
                        for (; position < text.length(); position = next) {
                            int previous;
                            if (position == 0) {
                                previous = -1;
                            } else {
                                previous = text.charAt(position - 1);
                            }
                            char currentChar = text.charAt(position);
                            next = position + 1;
                            int following = next == text.length() ? -1 : (int) text.charAt(next);
                            boolean isBoundary;
                            switch (rule.kind) {
                                case 2:
                                    isBoundary = Character.isHighSurrogate(currentChar);
                                    break;
                                default:
                                    // Default rule: a lowercase char is a boundary only after a
                                    // digit; any other char is one when the next or previous char
                                    // is lowercase, or at a digit-to-upper or upper-to-digit
                                    // change. In "fooBar" index 3 'B' is followed by 'a', so "bar"
                                    // is tried there and matches.
                                    isBoundary = Character.isLowerCase((int) currentChar) ? Character.isDigit(previous)
                                            : Character.isLowerCase(following) || Character.isLowerCase(previous)
                                            || Character.isDigit(previous) && Character.isUpperCase((int) currentChar)
                                            || Character.isUpperCase(previous) && Character.isDigit((int) currentChar);
                                    break;
                            }
                            if (isBoundary) {
                                // Jumps to the loop test, which sees position >= 0 and tries the
                                // query at this boundary.
                                continue boundaries;
                            }
                        }
                    }
                    // No boundary is left, so this rule ends with no match and the next rule is
                    // tried.
                    position = -1;
                } while (position >= 0);
                if (matchIndex >= 0) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
