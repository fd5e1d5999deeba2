// Stand-in names for the Google Mobile Ads next-gen SDK (not served by Maven Central): the mediated ad that an
// icon ad view's AdChoices button reports on, and its icon-ad kind.
package ads

typealias MediationAd = app.ads.AdsBridge
typealias IconMediationAd = app.ads.NativeIconAd
