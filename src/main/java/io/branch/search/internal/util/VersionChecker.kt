/*
 * Classifies major.minor.patch version strings, whose numbers allow no leading zeros, by
 * whole-string regex matches and maps them to an environment name.
 */
package io.branch.search.internal.util

import java.util.regex.Pattern

internal object VersionChecker {

    /**
     * For staging, 6.1.7, 6.1.7-patch2 and 6.1.7-rc1 give staging, and anything else, such as
     * 6.1.7-beta1, gives development. Otherwise 6.1.7-patch2 gives production, 6.1.7-rc1 and
     * 6.1.7-alpha.1 give pre-production, and 6.1 gives invalid.
     */
    fun environmentFor(
        isStaging: Boolean,
        version: String = "6.1.7"
    ) = if (isStaging) {
        if (!isPatchOrCandidate(version)) "development"
        else "staging"
    } else {
        if (isProduction(version)) "production"
        else if (isPreProduction(version)) "pre-production"
        else "invalid"
    }

    /**
     * The dot before the number is optional, so -alpha.1 and -alpha1 both match while -alpha0 does
     * not.
     */
    fun isAlpha(input: String) = Pattern
        .compile("(0|([1-9]\\d*))\\.(0|([1-9]\\d*))\\.(0|([1-9]\\d*))(-alpha[.]?[1-9]\\d*)$")
        .matcher(input)
        .matches()

    fun isPreProduction(input: String) =
        isBeta(input) || isAlpha(input) || isPatchOrCandidate(input)

    fun isBeta(input: String) = Pattern
        .compile("(0|([1-9]\\d*))\\.(0|([1-9]\\d*))\\.(0|([1-9]\\d*))(-beta[.]?[1-9]\\d*)$")
        .matcher(input)
        .matches()

    fun isProduction(
        input: String
    ) = Pattern
        .compile("(0|([1-9]\\d*))\\.(0|([1-9]\\d*))\\.(0|([1-9]\\d*))(-patch[1-9]\\d*)?$")
        .matcher(input)
        .matches()

    fun isReleaseCandidate(
        input: String
    ) = Pattern
        .compile(
            "(0|([1-9]\\d*))\\.(0|([1-9]\\d*))\\.(0|([1-9]\\d*))(-patch[1-9]\\d*)?-rc[1-9]\\d*$"
        )
        .matcher(input)
        .matches()

    fun isPatchOrCandidate(
        input: String
    ) = isReleaseCandidate(input) || isProduction(input)
}
