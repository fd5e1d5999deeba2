package app.flags;

/**
 * The kinds of analytics consent, in the order their sources are written in a consent string.
 */
public enum ConsentType {
    AD_STORAGE,
    ANALYTICS_STORAGE
}
