package io.branch.search.internal.services

import kotlin.random.Random

/**
 * Ids for the one-off ping jobs: random, and above the fixed ids of [WorkerType].
 */
internal object JobIdGenerator {
    private const val FIRST_ID = 10_000

    fun nextId(): Int = Random.nextInt(FIRST_ID, Int.MAX_VALUE)
}
