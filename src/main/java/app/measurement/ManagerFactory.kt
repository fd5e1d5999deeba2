/*
 * Builds an ad-services API wrapper from the context given at construction: type 0 gives a
 * MeasurementApi over MeasurementManager, and any other value gives a TopicsApi over
 * TopicsManager.
 */
package app.measurement

import android.adservices.measurement.MeasurementManager
import android.adservices.topics.TopicsManager
import android.content.Context
import app.topics.TopicsApi
import kotlin.jvm.internal.Lambda

class ManagerFactory(val ctx: Context, i: Int) : Lambda<Any>(1), Function1<Context, Any> {
    val type = i

    /**
     * The context argument is ignored, and ctx from the constructor is what the manager lookups
     * use.
     */
    override fun invoke(it: Context): Any {
        return when (type) {
            0 -> MeasurementApi(MeasurementManager.get(ctx))
            else -> TopicsApi(TopicsManager.get(ctx), 0)
        }
    }
}
