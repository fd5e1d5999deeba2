/*
 * Wraps a Branch search result in the app's FinderEntity so the finder list can show it.
 * fromBranchEntity maps each known Branch entity subtype to an item type code, a title, a
 * description and an image. It then takes a package name from the image or from the entity, and
 * turns the entity's adState into an install-state code. The instance methods hand icon loading to
 * the kept image, and impression tracking and opening to the kept Branch entity; each does nothing
 * when the object it needs is null.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.branch

import app.launcher.InstallState
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import app.finder.json.MultiImageHolder
import app.search.base.AdClickListener
import app.search.base.PackageLaunchHandler
import com.mi.appfinder.common.bean.FinderEntity
import io.branch.search.ui.BranchEntity
import io.branch.search.ui.Image
import logging.Logger

/**
 * The constructor arguments go to FinderEntity with -1 first and null last. The Branch entity and
 * image are kept for icon loading, tracking and opening.
 */
class BranchFinderEntity(
    packageName: String?,
    title: CharSequence,
    description: String?,
    itemType: Int,
    adState: Int,
    val branchEntity: BranchEntity?,
    val image: Image?
) : FinderEntity(-1, packageName, title, description, itemType, adState, null) {

    init {
        // source is fixed to 2 for every instance, whichever caller builds it.
        source = 2
    }

    override fun loadIcon(holder: PackageLaunchHandler) {
        // The holder must be a MultiImageHolder, or this cast throws. Its primary view is the icon
        // target.
        val holder1 = holder as MultiImageHolder
        val image = holder1.primary as ImageView?
        if (image != null) {
            // With no target view nothing happens. With no image the error is logged with code 11
            // and loading is skipped.
            if (this.image == null) {
                Logger.error(
                    "DefaultIImageHandler",
                    RuntimeException("load icon error, code = 11, cause = Image == null")
                )
                return
            }
            // Loading is handed to the Branch image, with an ImageViewHolder that carries this
            // entity, the target view and the original holder.
            this.image.load(ImageViewHolder(this, image, holder))
        }
    }

    override fun trackImpressions(v: View, listener: AdClickListener?) {
        // The listener is ignored; tracking goes only through the Branch entity.
        branchEntity ?: return
        branchEntity.trackImpressions(v)
    }

    override fun open(context: Context) {
        branchEntity ?: return
        // Only the six listed subtypes are opened; any other subtype, such as AutoSuggestion,
        // falls to the empty branch and does nothing.
        when (branchEntity) {
            is BranchEntity.App -> {
                branchEntity.open(context)
            }
            is BranchEntity.Shortcut -> {
                branchEntity.open(context)
            }
            is BranchEntity.AppStore -> {
                branchEntity.open(context)
            }
            is BranchEntity.RelatedApp -> {
                branchEntity.open(context)
            }
            is BranchEntity.HeroAd -> {
                branchEntity.open(context)
            }
            is BranchEntity.SearchMore -> {
                branchEntity.open(context)
            }
            else -> {}
        }
    }

    companion object {
        @JvmStatic
        fun fromBranchEntity(e: BranchEntity): BranchFinderEntity {
            // itemType stays -1 only for a subtype that none of the branches below match.
            var itemType = -1

            val titleCs : CharSequence?
            val descriptionCs : CharSequence?
            var image : Image? = null

            // Example: an App entity becomes itemType 1 with its own title, description and icon.
            // A SearchMore entity becomes 34, with appName as title, no description and appIcon as
            // image.
            when (e) {
                is BranchEntity.App -> {
                    itemType = 1
                    titleCs = e.title
                    descriptionCs = e.description
                    image = e.icon
                }
                is BranchEntity.Shortcut -> {
                    itemType = 2
                    titleCs = e.title
                    descriptionCs = e.description
                    image = e.icon
                    // A shortcut with no icon of its own falls back to its app's icon, so a
                    // package name can still be read from it below.
                    if (image == null) {
                        image = e.appIcon
                    }

                }
                is BranchEntity.AppStore -> {
                    itemType = 33
                    titleCs = e.title
                    descriptionCs = e.description
                    image = e.icon
                }
                is BranchEntity.HeroAd -> {
                    itemType = 31
                    titleCs = e.title
                    descriptionCs = e.description
                    image = e.icon
                }
                is BranchEntity.RelatedApp -> {
                    itemType = 32
                    titleCs = e.title
                    descriptionCs = e.description
                    image = e.icon
                }
                is BranchEntity.SearchMore -> {
                    itemType = 34
                    titleCs = e.appName
                    descriptionCs = null
                    image = e.appIcon
                }
                is BranchEntity.AutoSuggestion -> {
                    itemType = 35
                    titleCs = e.suggestion
                    descriptionCs = null
                    image = e.image
                }
                else -> {
                    titleCs = null
                    descriptionCs = null
                    image = null
                }
            }
            // An unmatched subtype ends with an empty title and a null description. A non-null
            // description is turned into a String because the constructor takes String?.
            val title: CharSequence = titleCs ?: ""
            val description: String? = descriptionCs?.toString()

            var packageName: String? = null
            // The image is tried first: an AppIcon gives its component's package and a Shortcut
            // image gives its packageId. Any other image kind leaves the name null.
            if (image != null) {
                if (image is Image.AppIcon) {
                    packageName = image.componentName.packageName
                    Logger.info("BranchFinderEntity", "image instanceof Image.AppIcon")
                } else if (image is Image.Shortcut) {
                    packageName = image.packageId
                    Logger.info("BranchFinderEntity", "image instanceof Image.Shortcut")
                }
            }
            // If the image gave a null or empty name, an App entity builds the value from its
            // package name and user handle, and every other subtype asks its entityActions. A null
            // result leaves the package name null.
            if (TextUtils.isEmpty(packageName)) {
                val appInfo = if (e is BranchEntity.App) Ra.UserPackage(e.packageName, e.userHandle) else  e.entityActions.h()
                if (appInfo != null) {
                    packageName = appInfo.packageName
                }
            }
            // Example: adState Installed becomes 1, NotInstalled becomes 2, and any other state
            // becomes 0. The result is passed as the adState constructor argument.
            val defaultInstallState: Int = when (e.adState) {
                InstallState.Installed -> 1
                InstallState.NotInstalled -> 2
                else -> 0
            }
            return BranchFinderEntity(packageName, title, description, itemType, defaultInstallState, e, image)
        }
    }
}
