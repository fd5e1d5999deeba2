/*
 * A single callback object serves many listener and factory roles, and the integer kind given at
 * construction picks the branch that each call runs. The apply method maps inputs: it can pass a
 * value through, turn cursor rows into backend entries, or return a fixed value. The create method
 * builds component instances from a container. The onApplyWindowInsets method turns system bar and
 * keyboard insets into view padding. Kind never changes after construction, so one instance keeps
 * the same role for each of these calls, while the other callbacks ignore kind.
 */
package app.dispatch2

import Aa.Host
import app.core.ErrorListener
import transport.BackendEntry
import app.tracking.OneTrackState
import search.callback.ProgressListener
import search.callback.SelectionListener
import M.SurfaceFactory
import M3.ContinuationHandle
import P3.PriorityMapper
import app.config.DelegatingAdapter
import R5.Marker
import R5.SettingsRegistration
import app.config3.FetchResponse
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import android.database.Cursor
import android.graphics.SurfaceTexture
import android.util.Base64
import android.view.Surface
import android.view.View
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.Qualified
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.google.firebase.sessions.FirebaseSessionsRegistrar
import com.mi.ai.search.business.imageSearch.searchresult.ImageSearchResultActivity
import com.mi.appfinder.ui.debug.DebugActivity
import com.mi.appfinder.ui.drawer.FinderActivity
import com.mi.appfinder.ui.globalsearch.searchPage.DirectedBranchSearchResultPage
import com.xiaomi.onetrack.OneTrack
import app.config2.CommonUtils
import q.Listener
import com.google.firebase.components.ComponentContainer
import v4.ResultCallback
import com.google.android.gms.tasks.Task
import logging.Logger

// Each callback picks its behavior from the kind passed at construction.
class SwitchDispatcher(
    val kind: Int
) : Listener,
    ComponentFactory<Any>,
    ErrorListener,
    OneTrack.ICommonPropertyProvider,
    OnApplyWindowInsetsListener,
    ProgressListener,
    SelectionListener,
    ResultMapper,
    ContinuationHandle,
    ResultCallback {

    /**
     * The host is ignored, and kind is fixed at 27, which matches no explicit case, so every when
     * here takes its else branch.
     */
    constructor(host: Host) : this(27)

    /**
     * Errors reported here are dropped.
     */
    override fun onError(exc: Exception) {}

    /**
     * Builds an offscreen texture sized to the handle's current view width and height, detached
     * from any GL context, wraps it in a Surface and passes the surface, an executor and a holder
     * of both objects to attach.
     */
    override fun attachSurface(handle: AdHandle) {
        val surfaceTexture = SurfaceTexture(0).apply {
            setDefaultBufferSize(handle.view.width, handle.view.height)
            detachFromGLContext()
        }
        val surface = Surface(surfaceTexture)
        handle.attach(
            surface,
            workutil.DirectExecutor.INSTANCE,
            SurfaceFactory(0, surface, surfaceTexture)
        )
    }

    override fun apply(input: Any?): Any? = when (kind) {
        0 -> {
            // The cast accepts null, and the result is null whatever list arrives.
            input as List<*>?
            StillCaptureConfig.captureOptions
            null
        }
        12 -> input
        18 -> {
            val cursor = input as Cursor
            val arrayList = ArrayList<BackendEntry>()
            // Each row becomes one entry: column 1 is the required name, column 2 an int mapped to
            // a priority, and column 3 optional Base64 data decoded with default flags. For
            // example, the row (name "a", 1, null) yields BackendEntry("a", null,
            // PriorityMapper.fromInt(1)). An empty cursor yields an empty list.
            while (cursor.moveToNext()) {
                val string = cursor.getString(1)
                    ?: throw NullPointerException("Null backendName")
                arrayList.add(
                    BackendEntry(
                        string,
                        cursor.getString(3)?.let { Base64.decode(it, 0) },
                        PriorityMapper.fromInt(cursor.getInt(2))
                    )
                )
            }
            arrayList
        }
        else -> {
            // Only null passes this cast, because no object is an instance of Void.
            input as Void?
            androidx.camera.lifecycle.AppCameraProvider.instance
        }
    }

    override fun onProgress(progress: Int) {
        DirectedBranchSearchResultPage.DEFAULT_VIEW_TYPE
    }

    override fun onSelectionChanged(position: Int, selected: Boolean) {
        DirectedBranchSearchResultPage.DEFAULT_VIEW_TYPE
    }

    /**
     * Whatever response arrives, the result is an already completed task holding null.
     */
    override fun buildEmptyResult(input: Any?): Task<*> {
        input as FetchResponse?
        return com.google.android.gms.tasks.Tasks.forResult(null)
    }

    override fun getDynamicProperty(eventName: String?): kotlin.collections.Map<String, String> {
        OneTrackState.recommendEvents
        val map = HashMap<String, String>()
        // The empty-string fallback keeps the language key present in every returned map.
        map["language"] = CommonUtils.getLanguage2() ?: ""
        return map
    }

    override fun create(container: ComponentContainer): Any? = when (kind) {
        1 -> TransportRegistrar.a(container)
        14 -> com.google.firebase.installations.FirebaseInstallations.getInstance(container.get(com.google.firebase.FirebaseApp::class.java))
        19 -> {
            // Gathers every unqualified Marker registration in the container into one set.
            val set = container.setOf(Qualified.unqualified(Marker::class.java))
            // The instance is read without a lock first and then checked again inside the class
            // lock, so callers that race here share one adapter instead of each creating one.
            val instance = DelegatingAdapter.sharedInstance
                ?: synchronized(DelegatingAdapter::class.java) {
                    DelegatingAdapter.sharedInstance
                        ?: DelegatingAdapter(0, false).also {
                            DelegatingAdapter.sharedInstance = it
                        }
                }
            SettingsRegistration(set, instance)
        }
        21 -> FirebaseSessionsRegistrar.f(container)
        22 -> FirebaseSessionsRegistrar.e(container)
        23 -> FirebaseSessionsRegistrar.d(container)
        24 -> FirebaseSessionsRegistrar.c(container)
        25 -> FirebaseSessionsRegistrar.a(container)
        else -> FirebaseSessionsRegistrar.b(container)
    }

    override fun onApplyWindowInsets(
        view: View,
        windowInsets: WindowInsetsCompat
    ): WindowInsetsCompat = when (kind) {
        // Only the bottom edge is padded, by the navigation bar inset, so the left, top and right
        // padding are reset to zero.
        13 -> {
            ImageSearchResultActivity.DEFAULT_TYPE
            val insets = windowInsets.getInsets(2)
            view.setPadding(0, 0, 0, insets.bottom)
            windowInsets
        }
        28 -> {
            val value = DebugActivity.defaultValue
            val insets = windowInsets.getInsets(519)
            // All four padding edges come from the combined inset mask 519.
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom)
            windowInsets
        }
        else -> {
            FinderActivity.DEFAULT_INDEX
            windowInsets.run {
                val statusBarInsets = getInsets(1) /* Type.statusBars() */
                val navigationBarInsets = getInsets(2) /* Type.navigationBars() */
                val imeInsets = getInsets(8) /* Type.ime() */
                // A visible keyboard takes priority over the navigation bar. With an IME bottom of
                // 800 and a navigation bottom of 48, the padding is 800. With an IME bottom of 0,
                // it falls back to 48.
                val bottom = imeInsets.bottom.takeIf { it > 0 } ?: navigationBarInsets.bottom
                view.setPadding(0, statusBarInsets.top, 0, bottom)
            }
            windowInsets
        }
    }
}
