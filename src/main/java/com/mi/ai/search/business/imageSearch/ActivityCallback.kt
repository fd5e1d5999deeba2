package com.mi.ai.search.business.imageSearch

/** Told when the camera screen's text recognition is cancelled. */
interface ActivityCallback {
    fun onCancel()
}
