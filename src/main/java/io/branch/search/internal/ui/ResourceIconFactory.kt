package io.branch.search.internal.ui

import android.content.ContentResolver
import android.net.Uri
import androidx.annotation.DrawableRes
import io.branch.search.internal.LinkType
import io.branch.search.internal.util.AppContextHelper
import io.branch.search.ui.Image

internal class ResourceIconFactory(val contextDelegate: AppContextHelper) {
    fun resourceImage(@DrawableRes resId: Int): Image {
        val res = contextDelegate.getResources()
        val path = Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://${res.getResourcePackageName(resId)}/${res
            .getResourceTypeName(
                resId)}/${res.getResourceEntryName(resId)}").toString()
        return Image.Url.PARCELER.createUrl(path, LinkType.REMOTE_SEARCH, null)
    }
}
