/*
 * Implements one java.util.function.Consumer that runs one of several unrelated callbacks, chosen
 * by the integer mode given at construction, against the target object it was built with. Each
 * accept call casts target and value to the types that mode expects and then updates that target.
 * The updates are show counters for finder entries, hit counts on search matches, a toggle
 * registry, user profile listeners, a single-slot result holder, result-page containers, a
 * background search task, a menu item queue, or the finder list after a package install or
 * removal. The instance keeps no state beyond target and mode.
 */
package app.tracking

import android.view.MenuItem
import app.finder.bean.ContainerGroupBean
import model.AppFinderContainer
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.core.app.ActivityCompat
import app.camera.compat.CompatHelper
import app.capability.NlpManager
import app.feed.SearchResultTask
import app.finder.CardConsumer
import app.finder.UserProfileTracker
import app.finder.dispatch.SearchSource
import app.finder.startup.AppContext
import app.predownload.PreDownloadAppController
import app.search.base.AppLaunchTarget
import app.search4.SearchableController
import app.thread2.ThreadPools
import app.util2.CommonUtils
import com.mi.appfinder.R
import com.mi.appfinder.common.bean.FinderContainer
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.ui.drawer.FinderActivity
import com.mi.appfinder.ui.globalsearch.searchPage.DirectedBranchSearchResultPage
import com.mi.appfinder.ui.globalsearch.searchPage.SearchResultPage
import strategy.Toggleable
import search.match.SearchMatch
import logging.Logger
import java.util.LinkedList
import java.util.Objects
import java.util.function.Consumer

/**
 * Modes 0 to 8 each have a branch, and every other value falls to the package-change branch; a
 * target or value of another type than the branch casts to fails its cast with an exception.
 */
class ActionConsumer(val target: Any, val mode: Int) : Consumer<Any?> {
  override fun accept(value: Any?) {
    when (mode) {
      0 -> {
        // A null entity is ignored, so no counter changes.
        val finderEntity = value as FinderEntity?
        if (finderEntity != null) {
          val tracker = target as RangeFlagsChecker
          val adState = finderEntity.adState
          // The checker's fields are the counters that the finder_show_request event reports:
          // adState 0 means no ad and counts nowhere, 2 counts in flags (installed ads) and any
          // other value in lowerBound (uninstalled ads); position counts local apps, upperBound
          // online ones.
          if (adState != 0) {
            if (adState == 2) tracker.flags++ else tracker.lowerBound++
          }
          val packageName = finderEntity.packageName
          // Installed status is false when the package name is null or empty or when the lookup
          // throws, so such an entity counts as online in upperBound.
          val isInstalled = try {
            if (!TextUtils.isEmpty(packageName)) CommonUtils.isPackageInstalled(AppContext.application, packageName) else false
          } catch (exception: Exception) {
            exception.printStackTrace()
            false
          }
          Logger.logDebug(
            "finder_show_request",
            "[Type]" + finderEntity.type + "[Ad]" + finderEntity.adState + "[" + finderEntity.packageName + "][installed]" + isInstalled
          )
          if (isInstalled) tracker.position++ else tracker.upperBound++
          Logger.logDebug(
            "finder_show_request",
            "localAppNum: " + tracker.position + " ,onLineAppNum: " + tracker.upperBound
          )
        }
      }

      1 -> {
        val searchMatch = value as SearchMatch
        // A hit is counted only when the match's uniqueString equals the target string exactly;
        // other matches are left unchanged.
        if (searchMatch.uniqueString.equals(target as String)) searchMatch.hitCount++
      }

      2 -> {
        val helper = target as CompatHelper
        // The toggleable is stored in the helper's source map under its key, so a second
        // toggleable with the same key replaces the first.
        val toggleable = value as Toggleable
        (helper.source as MutableMap<Any?, Any?>).put(toggleable.key(), toggleable)
      }

      3 -> {
        val intent = value as Intent?
        val tracker = target as UserProfileTracker
        // Serials are refreshed before each listener is handed to CardConsumer(0), so the
        // listeners run after the refresh.
        tracker.refreshUserSerials()
        tracker.listeners.forEach(CardConsumer(0))
      }

      4 -> {
        val searchMatch = value as SearchMatch?
        val array = target as Array<SearchMatch?>
        // Each call overwrites slot 0, so after several matches the array holds only the last one,
        // or null if the last value was null.
        array[0] = searchMatch
      }

      5 -> {
        val containerElement = value as AppFinderContainer
        val viewType = DirectedBranchSearchResultPage.DEFAULT_VIEW_TYPE
        val resultPage = target as DirectedBranchSearchResultPage
        // A container with no elements adds nothing and leaves the loading state as it is.
        if (!containerElement.mElements.isEmpty()) {
          // originType is 44 for every package except the gallery one, which gets 45; mode 6
          // applies the same rule.
          var originType = 44
          if ("com.miui.gallery" == containerElement.component.packageName) {
            originType = 45
          }
          val packageName = containerElement.component.packageName
          val isFile = "com.mi.android.globalFileexplorer" == packageName
          val context = resultPage.context
          var searchSource: SearchSource
          var bubbleText: String
          var bubblePriority: Int
          // Only the file explorer and gallery packages get a bubble; file results use priority 10
          // and gallery ones use 7.
          if (isFile) {
            if (!NlpManager.isAppSupported("com.mi.android.globalFileexplorer/com.android.fileexplorer.FileExplorerTabActivity")) {
              resultPage.hideLoadingState()
              return
            } else {
              searchSource = SearchSource.FILE
              bubbleText = context.resources.getString(R.string.sara_result_entry_file)
              bubblePriority = 10
            }
          } else if ("com.miui.gallery" == packageName) {
            // In the condition below, && binds tighter than ||, so the gallery is refused when its
            // activity is unsupported, or when the switch returns 0 and neither permission is
            // granted (checkSelfPermission returns 0 only for a granted permission).
            val nlpManager = NlpManager.instance
            // Gallery search needs the activity and, when the switch is off, at least one media permission.
            if (!NlpManager.isAppSupported("com.miui.gallery/.search.SearchActivity")
              || nlpManager.setOriginalFeatureSwitch() == 0
              && ActivityCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_IMAGES") != 0
              && ActivityCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_VIDEO") != 0
            ) {
              resultPage.hideLoadingState()
              return
            } else {
              searchSource = SearchSource.GALLERY
              bubbleText = context.resources.getString(R.string.sara_result_entry_gallery)
              bubblePriority = 7
            }
          } else {
            // Any other package returns here without adding a container or hiding the loading
            // state.
            return
          }
          // An empty bubble string ends loading instead of adding a container with no label.
          if (TextUtils.isEmpty(bubbleText)) {
            resultPage.hideLoadingState()
          } else {
            resultPage.adapter.addContainer(
              ContainerGroupBean(originType, containerElement),
              searchSource,
              bubblePriority,
              bubbleText
            )
          }
        }
      }

      6 -> {
        val containerElement = value as AppFinderContainer
        val type = SearchResultPage.DEFAULT_TYPE
        val listener = target as SearchResultPage
        var originType = 44
        if ("com.miui.gallery" == containerElement.component.packageName) {
          originType = 45
        }
        // Unlike mode 5, every container is passed on, whatever its package and even when empty,
        // with the flag set to true.
        listener.addAppEntry(containerElement, originType, true)
      }

      7 -> {
        val launchTarget = value as AppLaunchTarget
        val listener = (target as SearchableController).listener
        // Without a listener nothing is scheduled; otherwise a SearchResultTask with first
        // argument 3 runs on the IO pool, off the calling thread, using the launch target's
        // component.
        if (listener != null) {
          val packageName = launchTarget.getComponent()
          val appInfo = (listener.delegate as PreDownloadAppController).appInfo
          ThreadPools.ioExecutor.execute(SearchResultTask(3, listener, packageName))
        }
      }

      // Items are appended at the tail, so they keep their arrival order; null items are stored
      // too.
      8 -> {
        (target as LinkedList<MenuItem?>).addLast(value as MenuItem?)
      }

      else -> {
        val intent = value as Intent?
        val activityType = FinderActivity.DEFAULT_TYPE
        val finderActivity = target as FinderActivity
        // Intents without data are ignored without logging.
        if (intent?.data != null) {
          val action = intent.action
          val packageName = intent.data!!.schemeSpecificPart
          Logger.logDebug("FinderActivity", "onPackageChanged: action=$action, package name: $packageName")
          // A null action throws NullPointerException here, after the debug line.
          Objects.requireNonNull(action)
          if ("android.intent.action.PACKAGE_REMOVED" == action || "android.intent.action.PACKAGE_ADDED" == action) {
            // Both actions reach the warning below whether or not the list is edited.
            val videoHolder = finderActivity.videoHolder
            // The list is only edited while the search view is
            // shown.
            if (videoHolder != null && videoHolder.isSearching && videoHolder.searchView.visibility == View.VISIBLE
            ) {
              if (!TextUtils.isEmpty(packageName)) {
                val adapter = videoHolder.listState.mRecycleViewAdapter
                var containerIndex = 0
                val containerIterator = adapter.dataList.iterator()
                while (containerIterator.hasNext()) {
                  val container = containerIterator.next() as FinderContainer?
                  if (container != null) {
                    val elements = container.mElements
                    if (elements != null) {
                      if (!elements.isEmpty()) {
                        var elementIndex = 0
                        val elementIterator = container.mElements.iterator()
                        while (elementIterator.hasNext()) {
                          val finderEntity = elementIterator.next()
                          if (finderEntity != null && finderEntity.packageName == packageName) {
                            // A removal drops every entry of the package, while an add drops only
                            // entries of types 31, 32 and 33 and keeps the rest.
                            val shouldRemove = if ("android.intent.action.PACKAGE_ADDED" == action) {
                              finderEntity.type == 31 || finderEntity.type == 33 || finderEntity.type == 32
                            } else false
                            if (shouldRemove || "android.intent.action.PACKAGE_REMOVED" == action) {
                              Logger.logInfo(
                                "MLOG",
                                "finder removed: " + finderEntity.packageName + ", type:" + finderEntity.type + ", action:" + action
                              )
                              elementIterator.remove()
                              val containerElements = container.mElements
                              // If the container still has elements, its row is reported changed.
                              // If it became empty, the whole container is dropped and its index
                              // is reported removed instead.
                              if (containerElements != null && containerElements.size > 0) {
                                // A package with several entries in one container notifies that
                                // row once per removed entry.
                                adapter.notifyItemChanged(containerIndex)
                                Logger.logInfo("MLOG", "notifyItemChanged inner: $containerIndex")
                              } else {
                                containerIterator.remove()
                                adapter.notifyItemRemoved(containerIndex)
                                Logger.logInfo("MLOG", "notifyItemRemoved outer: $containerIndex")
                                // This decrement cancels the increment at the end of the loop, so
                                // the next container, which moves up into the removed position,
                                // gets the same index; for example, emptying container 2 reports
                                // removal of 2 and the following container is then handled as 2.
                                containerIndex--
                              }
                            }
                            // only entries of the changed package advance the index
                            ++elementIndex
                          }
                        }
                      }
                    }
                  }
                  // This counts every container still in the list, including null or empty ones.
                  ++containerIndex
                }
              }
            }
            Logger.logWarning("FinderActivity", "应用变化， action=$action, package name: $packageName")
          } else Logger.logWarning("FinderActivity", "Unknown action = $action")
        }
      }
    }

  }
}
