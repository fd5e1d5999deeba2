package app.adconfig;

/** What must happen before an offline ad's impression or click counts (offline ad flow config). */
public enum AdPrerequisite {
    UNDEFINED,
    CLICK,
    NOTIFICATION_CLICK
}
