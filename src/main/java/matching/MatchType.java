package matching;

/**
 * How a search item was matched: by the matching algorithm or through the common vocabulary.
 */
public enum MatchType {
    Algorithm,
    CommonVocabulary
}
