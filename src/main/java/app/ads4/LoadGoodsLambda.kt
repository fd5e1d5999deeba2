/*
 * Coroutine block that passes the list held in resultHolder to the listener under tagId; a null
 * element is passed on as null.
 */
package app.ads4

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class LoadGoodsLambda(
    private val listener: AdEventListener,
    private val tagId: String,
    private val resultHolder: Ref.ObjectRef<*>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = resultHolder.element
        val goods = result as List<AppItem>?
        listener.onLoaded(tagId, goods)
    }
}
