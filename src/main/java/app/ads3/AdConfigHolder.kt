/*
 * Pairs an ad config with a server parameter bundle as a key; equality and hashing use the
 * config's identity plus the bundle's own equals and hashCode.
 */
package app.ads3

import Q3.AdConfig
import android.os.Bundle

class AdConfigHolder(
    val adConfig: AdConfig?,
    val serverParameters: Bundle
) {
    override fun equals(obj: Any?): Boolean {
        if (obj is AdConfigHolder) {
            return adConfig === obj.adConfig && serverParameters == obj.serverParameters
        }
        return false
    }

    override fun hashCode(): Int {
        return 31 * System.identityHashCode(adConfig) + serverParameters.hashCode()
    }
}
