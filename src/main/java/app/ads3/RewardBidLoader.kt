/*
 * Declares a reward bid loader whose behaviour all comes from AppHelper, given the context, bid
 * response and both extra bundles.
 */
package app.ads3

import android.content.Context
import android.os.Bundle
import app.adapter.extras.AppHelper

class RewardBidLoader(
    context: Context,
    bidResponse: String,
    networkExtras: Bundle?,
    extraBundles: Bundle?,
    is3dBanner: Boolean,
    maxNum: Int,
    orientation: Int
) : AppHelper(context, bidResponse, networkExtras, extraBundles) {

}
