/*
 * Runs one of several actions on its AlteFenInputController, chosen by kind when posted: open the
 * camera, restore the bottom layout after loading, clear the loading flag, open image search, or,
 * for any other kind, start speech recognition. It holds no state of its own; every action reads
 * or changes fields on the controller.
 */
package com.mi.ai.search.business.answers

import android.content.Intent
import android.net.Uri
import androidx.constraintlayout.widget.ConstraintLayout

internal class ActionRunnable(private val owner: AlteFenInputController, private val kind: Int) :
    Runnable {

    override fun run() {
        when (kind) {
            0 -> owner.launchCamera()
            1 -> {
                val host = owner
                // Loading counts as true only when the LiveData holds a non-null true, so a null
                // value is treated as not loading.
                val isLoading = host.viewModel.loadingLiveData.getValue() != null &&
                    host.viewModel.loadingLiveData.getValue() as Boolean
                val root = host.rootView as ConstraintLayout
                if (isLoading) {
                    host.hiddenConstraints.applyTo(root)
                } else {
                    host.shownConstraints.applyTo(root)
                }
                // Zeroing the translations undoes any slide offset on the three views, and
                // barsHidden records that the bars are visible again.
                host.bottomPanel.translationY = 0f
                host.containerLayout.translationY = 0f
                host.suggestionList.translationY = 0f
                host.barsHidden = false
            }
            2 ->
                owner.viewModel.loadingLiveData
                    .setValue(java.lang.Boolean.valueOf(false))
            3 -> {
                val uri = Uri.parse("imagesearch://com.ai.search")
                val intent = Intent("android.intent.action.VIEW", uri)
                val host = owner
                // Setting the package makes the imagesearch VIEW intent resolve only inside this
                // app's own package.
                intent.setPackage(host.activity.getPackageName())
                intent.setFlags(603979776)
                intent.addCategory("android.intent.category.DEFAULT")
                host.activity.startActivity(intent)
            }
            else -> owner.startSpeechRecognition()
        }
    }
}
