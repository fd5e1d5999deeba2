/*
 * Gson-mapped close count and close time, both zero by default.
 */
package nlp.guide

import com.google.gson.annotations.SerializedName

data class NlpGuideShowInfo(
    @SerializedName("closeCount")
    val closeCount: Int = 0,
    @SerializedName("closeTime")
    val closeTime: Long = 0L,
)
