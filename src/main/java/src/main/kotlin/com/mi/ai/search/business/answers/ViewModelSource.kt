package com.mi.ai.search.business.answers

import kotlin.jvm.internal.Lambda

/**
 * kind 0 yields the default factory, 1 the view-model store, and any other value the creation
 * extras.
 */
internal class ViewModelSource(private val activity: AlteFenActivity, private val kind: Int) :
    Lambda<Any>(0), Function0<Any> {

    override fun invoke(): Any = when (kind) {
        0 -> activity.getDefaultViewModelProviderFactory()
        1 -> activity.getViewModelStore()
        else -> activity.getDefaultViewModelCreationExtras()
    }
}
