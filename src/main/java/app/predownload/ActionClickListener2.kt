package app.predownload

import app.finder4.ResultMixer
import app.finder5.ResultMerger

/**
 * The global search's result merger (ads mixed into the native results as [ResultMixer] does) and
 * the time of the last pre-install icon candidate fetch, which PreInstallIconManager zeroes so
 * that the next check fetches again.
 */
class ActionClickListener2 : ResultMerger by ResultMixer() {
    companion object {
        @JvmField
        var lastIconCandidateFetchMs = 0L
    }
}
