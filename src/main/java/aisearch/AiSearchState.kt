package aisearch

import androidx.lifecycle.MutableLiveData

/** The AI search state the zero page's banner row observes: whether the banner shows. */
class AiSearchState {
    val bannerState = MutableLiveData(true)

    companion object {
        @JvmStatic
        val instance = AiSearchState()
    }
}
