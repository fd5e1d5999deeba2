/*
 * Declares an interstitial bid loader that also takes a BidCallback; all its behaviour comes from
 * AppHelper, given the context, bid response and extra bundles.
 */
package app.ads3

import Q3.BidCallback
import android.content.Context
import android.os.Bundle
import app.adapter.extras.AppHelper

class InterstitialBidLoader(
    context: Context,
    bidResponse: String,
    networkExtras: Bundle?,
    extraBundles: Bundle?,
    is3dBanner: Boolean,
    maxNum: Int,
    orientation: Int,
    callback: BidCallback
) : AppHelper(context, bidResponse, networkExtras, extraBundles) {

}
