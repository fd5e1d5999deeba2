/*
 * Gson-mapped guide settings, defaulting to 7 for dayTipAfterClose and 3 for maxCloseCount.
 */
package nlp.guide

import com.google.gson.annotations.SerializedName

data class NlpGuideShowConfig(
    @SerializedName("dayTipAfterClose")
    val dayTipAfterClose: Int = 7,
    @SerializedName("maxCloseCount")
    val maxCloseCount: Int = 3,
)
