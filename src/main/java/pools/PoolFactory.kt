package pools

import androidx.core.util.Pools

/**
 * Pools of reusable objects: create gives a thread-safe pool that keeps at most size released
 * objects; factory is the one its owner makes new objects with when the pool is empty.
 */
object PoolFactory {
    @JvmStatic
    fun create(size: Int, factory: Any?): Pools.Pool<Any> = Pools.SynchronizedPool(size)
}
