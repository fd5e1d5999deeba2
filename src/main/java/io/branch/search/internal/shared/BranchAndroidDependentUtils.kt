@file:JvmName("BranchAndroidDependentUtilsKt")

package io.branch.search.internal.shared

/**
 * Version of the embedded search library, stored with its preferences so that an update can be
 * told apart from a restart.
 */
const val SDK_VERSION = "1.0.0"

fun getSDKVersion(): String = SDK_VERSION
