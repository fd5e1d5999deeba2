/*
 * One test writes a CropImageView.SavedState with several fields set into a Parcel, rewinds the
 * parcel and reads it back through SavedStateCreator, checking each field. A mismatch between the
 * order of writes and reads would shift the later fields and fail these checks.
 */
package com.mi.ai.search.business.imageSearch.crop.cropview

import android.net.Uri
import android.os.Parcel
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SavedStateCreatorTest {

    @Test
    fun readsBackTheCropStateInTheOrderItWasWritten() {
        val state = CropImageView.SavedState(View.BaseSavedState.EMPTY_STATE)
        state.rotation = 90
        state.scale = 1.5f
        state.flipHorizontally = true
        state.sourceUri = Uri.parse("content://pictures/1")
        state.cropHeight = 240
        val parcel = Parcel.obtain()
        state.writeToParcel(parcel, 0)
        // Rewinding to the start is needed; without it, reading would begin past the written data.
        parcel.setDataPosition(0)

        val read = SavedStateCreator().createFromParcel(parcel) as CropImageView.SavedState

        assertEquals(90, read.rotation)
        assertEquals(1.5f, read.scale, 0f)
        assertEquals(true, read.flipHorizontally)
        assertEquals(Uri.parse("content://pictures/1"), read.sourceUri)
        assertEquals(240, read.cropHeight)
        parcel.recycle()
    }
}
