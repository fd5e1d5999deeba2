@file:JvmName("CollectionsKt")

package io.branch.search.internal.util

/** The shared [Unit] value. */
val UNIT: Unit = Unit

/** Joins the contents of the collection with commas, wrapped in square brackets. */
fun Collection<*>.joinWithBrackets(): String =
    joinToString(separator = ", ", prefix = "[", postfix = "]")
