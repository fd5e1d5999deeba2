package com.mi.ai.search.business.answers

import androidx.lifecycle.Observer

/** A LiveData observer that hands each value to a function. */
class LambdaObserver(val kind: Int, val block: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        block(value)
    }
}
