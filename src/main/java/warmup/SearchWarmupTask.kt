package warmup

object SearchWarmupTask {
    /** The elements of [all] that are not in [excluded], in [all]'s order. */
    @JvmStatic
    fun difference(all: Iterable<*>, excluded: Iterable<*>): Set<Any?> = all.toSet() - excluded.toSet()
}
