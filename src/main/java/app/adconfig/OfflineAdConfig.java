/*
 * Holds an ad setup in three final fields: a prerequisite for impressions, a prerequisite for
 * clicks, and a flag for the notification flow. Equality, hashing and the text form all read the
 * same three fields, so two configs match only when they hold the same prerequisite objects and
 * the same flag.
 */
package app.adconfig;

public final class OfflineAdConfig {
    public final AdPrerequisite impressionPrerequisite;
    public final AdPrerequisite clickPrerequisite;
    public final boolean notificationFlowEnabled;

    public OfflineAdConfig(AdPrerequisite impressionPrerequisite, AdPrerequisite clickPrerequisite, boolean notificationFlowEnabled) {
        this.impressionPrerequisite = impressionPrerequisite;
        this.clickPrerequisite = clickPrerequisite;
        this.notificationFlowEnabled = notificationFlowEnabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OfflineAdConfig)) return false;

        OfflineAdConfig that = (OfflineAdConfig) o;

        // Prerequisites compare by reference, so equal configs must hold the same AdPrerequisite
        // instances.
        if (impressionPrerequisite != that.impressionPrerequisite) return false;
        if (clickPrerequisite != that.clickPrerequisite) return false;
        return notificationFlowEnabled == that.notificationFlowEnabled;
    }

    @Override
    public int hashCode() {
        // Folds the three field hashes together with multiplier 31. Both prerequisites are
        // dereferenced here, so they must be non-null, and configs that are equal by reference
        // always get equal hashes.
        int result = impressionPrerequisite.hashCode();
        result = 31 * result + clickPrerequisite.hashCode();
        result = 31 * result + Boolean.hashCode(notificationFlowEnabled);
        return result;
    }

    @Override
    public String toString() {
        return "OfflineAdConfig(" +
                "impressionPrerequisite=" + impressionPrerequisite +
                ", clickPrerequisite=" + clickPrerequisite +
                ", notificationFlowEnabled=" + notificationFlowEnabled +
                ")";
    }
}
