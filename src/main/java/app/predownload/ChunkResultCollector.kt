/*
 * For each chunk id and chunk text it is given, this asks the capability content provider for that
 * chunk's message contents and appends them to a shared list. A provider result of SMS_ followed
 * by digits makes it append the chunk text instead and stop reading that chunk's results.
 */
package app.predownload

import android.content.Context
import android.os.Bundle
import logging.Logger
import app.capability.CapabilityProvider
import app.capability.NlpManager
import java.util.ArrayList
import java.util.function.BiConsumer

internal class ChunkResultCollector(
    private val owner: BranchSearchTask,
    private val trunks: ArrayList<String>
) : BiConsumer<String, String> {
    /**
     * t is the chunk id sent as chunk_id and u is the chunk text. Each call can append zero or
     * more strings to trunks.
     */
    override fun accept(t: String, u: String) {
        val mgr = NlpManager.instance
        val context: Context = mgr.application
            ?: throw UninitializedPropertyAccessException("lateinit property application has not been initialized")
        var result: Bundle? = null
        val pkg = context.packageName
        try {
            val extra = Bundle().apply {
                putInt("Capability", 5001)
                putInt("Event", 5002)
                putString("chunk_id", t)
                putInt("expend", 2)
            }
            // Any exception from the provider call is caught and leaves result null, so nothing is
            // added or logged for this chunk.
            result = context.contentResolver.call(
                CapabilityProvider.CONTENT_URI,
                "get_msg", pkg, extra
            )
        } catch (e: Exception) {
        }
        val contents = result?.getStringArrayList("results")
        if (contents != null) {
            for (s in contents) {
                // Entries before the first SMS_<digits> value are added as they are; at that value
                // u is added once and the rest are ignored. For example, [a, SMS_7, b] adds a and
                // then u.
                if (s.matches(Regex("^SMS_\\d+$"))) {
                    trunks.add(u)
                    break
                } else {
                    trunks.add(s)
                }
            }
            Logger.info("GlobalSearchAlgorithm", "trunks:$u,${contents}")
        }

    }
}
