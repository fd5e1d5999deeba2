/*
 * Supplies Random instances for RandomProvider callers from a pooled InstanceSupplier.
 */
package app.random

import app.supply.InstanceSupplier
import java.util.Random

class RandomHolder : RandomProvider() {
    @JvmField
    val randomPool = InstanceSupplier(12)

    override fun getRandom(): Random = randomPool.get() as Random
}
