package app.privacy

import app.search.config2.SearchPrefs

object PrivacyUtils {
    /**
     * True once the user accepted the privacy agreement and has not revoked it; nothing is sent
     * to the network before.
     */
    @JvmStatic
    fun isPrivacyAgreed(): Boolean = SearchPrefs.isAgreementAccepted()
}
