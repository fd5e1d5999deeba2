package com.mi.ai.search.business.answers

import kotlin.jvm.internal.Lambda

/**
 * kind 1 yields the view-model store, any other kind the default factory (this lifecycle version
 * has no creation extras).
 */
internal class ViewModelSource(private val activity: AlteFenActivity, private val kind: Int) :
    Lambda<Any>(0), Function0<Any> {

    override fun invoke(): Any = when (kind) {
        1 -> activity.getViewModelStore()
        else -> activity.getDefaultViewModelProviderFactory()
    }
}
