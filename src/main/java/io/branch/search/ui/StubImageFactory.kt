package io.branch.search.ui

import android.os.Parcel

/**
 * Builds [Image.Stub]s, the placeholder image, new or from their parcel (the value alone).
 */
internal object StubImageFactory {
    fun create(parcel: Parcel): Image.Stub = Image.Stub(parcel.readString())

    fun createStub(): Image.Stub = Image.Stub()

    /** A new placeholder image from [parceler]. */
    fun createStubImage(parceler: StubImageFactory): Image.Stub = parceler.createStub()
}
