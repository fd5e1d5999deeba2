/*
 * Runs the camera screen for image search. A CameraX LifecycleCameraController drives the preview:
 * onStart binds it and onStop unbinds it, and needReBindCamera stops bindCamera from binding
 * twice. A horizontal, snapping title list switches between the camera and snapshot functions, and
 * it starts on the function last saved in preferences. A scan goes through startScan, which
 * registers one result observer on the view model and starts the search while a loading dialog
 * covers the wait. dispatch ends a scan by rebinding the camera, cancelling the search job and
 * closing the dialog.
 */
package com.mi.ai.search.business.imageSearch

import analytics.AnalyticsTracker
import app.dispatch.DispatchRunnable
import app.imagesearch.DeferredTask
import app.imagesearch.DispatchLambda
import app.imagesearch.FunctionAdapter
import app.imagesearch.ImageSearchClickListener
import app.imagesearch.ProcessPictureSuspendLambda
import app.imagesearch.SearchContentObserver
import app.imagesearch.SearchStateObserver
import app.imagesearch.SnapScrollListener
import app.loading.Dispatchable
import app.loading.LoadingDialog
import prefs.AnswerPrefs
import app.imagesearch2.ImageSearchViewModel
import tasks.ItemSpacingDecoration
import androidx.camera.core.CameraFilter
import androidx.camera.core.CameraSelector
import androidx.camera.core.impl.LensFacingCameraFilter
import com.google.common.util.concurrent.ListenableFuture
import android.view.ViewGroup.MarginLayoutParams
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.LifecycleCameraController
import androidx.core.util.Preconditions
import app.util2.CommonUtils

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.viewModels
import androidx.camera.view.PreviewView
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.HashMap
import java.util.LinkedHashSet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import miuix.appcompat.app.EdgeToEdgeActivity

class ImageSearchCameraActivity : EdgeToEdgeActivity(), Dispatchable {
    lateinit var previewView: PreviewView
    lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    lateinit var cameraController: LifecycleCameraController
    private var topSpace: View? = null
    lateinit var recycler: RecyclerView
    private var mSnapHelper: LinearSnapHelper? = null

    private var mAdapter: FunctionAdapter? = null
    /**
     * CameraX lens facing value, where 1 is the back lens and 0 the front; buildCameraSelector
     * rejects -1.
     */
    private var mLensFacing: Int = 1
    /**
     * Search type passed to the view model and the result observer; 1 picks the translate error
     * text in showCameraError, and any other value picks the text error.
     */
    private var mDataChosen: Int = 1
    var scaleGestureDetector: ScaleGestureDetector? = null
    lateinit var cameraSwitch: ImageView
    private lateinit var mSourceUri: Uri
    /**
     * The first startScan creates this and later calls reuse it, so this activity adds only one
     * observer to the result LiveData.
     */
    private var mSearchResultObserver: SearchContentObserver? = null
    private var mLoadingDialog: LoadingDialog? = null
    private val mViewModel: ImageSearchViewModel by viewModels()

    /**
     * True while the controller is not bound through bindCamera; onStart and onStop flip it, so a
     * repeated bind call does nothing.
     */
    private var needReBindCamera = true

    /** The names the camera's listeners and tasks use for the lens, the search type, the picture, the title list's snap helper and adapter. */
    var lensFacing: Int
        get() = mLensFacing
        set(value) { mLensFacing = value }
    var searchType: Int
        get() = mDataChosen
        set(value) { mDataChosen = value }
    var sourceUri: Uri
        get() = mSourceUri
        set(value) { mSourceUri = value }
    /**
     * Both accessors throw if read before onCreate has set them.
     */
    val snapHelper: LinearSnapHelper get() = mSnapHelper!!
    val adapter: FunctionAdapter get() = mAdapter!!

    companion object {
        const val DEFAULT_VALUE = 0

        @JvmStatic
        fun startScan(activity: ImageSearchCameraActivity, dataUri: Uri?, data: ByteArray?) {
            if (activity.mSearchResultObserver == null) {
                activity.mSearchResultObserver = SearchContentObserver(activity.mDataChosen, activity, activity.mSourceUri)
                activity.getViewModel().imageSearchResult.observe(activity, activity.mSearchResultObserver!!)
            } else {
                activity.mSearchResultObserver?.type = activity.mDataChosen
                activity.mSearchResultObserver?.imageUri = dataUri
            }
            // Analytics gets the type as text, so search type 1 sends type=1.
            val codeStr = activity.mDataChosen.toString()
            val params: MutableMap<String, String> = HashMap()
            params["type"] = codeStr
            AnalyticsTracker.trackEvent("camera_page_scan_click", params)

            activity.getViewModel().startImageSearch(activity.mDataChosen, dataUri, data ?: ByteArray(0))
        }
    }

    /**
     * Cancelling only closes the loading dialog; the camera binding and any running search are
     * left as they are.
     */
    private val mCameraTextCallback: ActivityCallback = object: ActivityCallback {
        override fun onCancel() {
            dismissLoadingDialog()
        }
    }

    fun buildCameraSelector(): CameraSelector {
        val filters = LinkedHashSet<CameraFilter>()
        val lensFacing = mLensFacing
        // Throws IllegalArgumentException for -1; any other value goes into the filter unchecked.
        Preconditions.checkArgument(lensFacing != -1, "The specified lens facing is invalid.")
        filters.add(LensFacingCameraFilter(lensFacing))
        return CameraSelector(filters)
    }

    fun getViewModel(): ImageSearchViewModel {
        return mViewModel
    }

    /** Shows the view model's flash mode on the flash icon. */
    val cameraCallback = SearchStateObserver(this, 0)

    /** The flash button steps through the modes (0, 1, 2) and gives the new one to the controller. */
    fun cameraFlashLogic(view: View) {
        // A missing mode counts as 0; 2 wraps to (2+1)%3 = 0. The controller gets the mode before
        // the view model stores it.
        val mode = ((mViewModel.flashMode.value ?: 0) + 1) % 3
        cameraController.setImageCaptureFlashMode(mode)
        mViewModel.flashMode.value = mode
    }

    /** Opens the image picker, as the picker icon does. */
    fun openGallery() = ImageSearchClickListener(this, 2).onClick(previewView)
    /**
     * Binds at most once between unbinds, so a call before unbindCamera, such as the one in
     * showCameraError, returns without touching the controller.
     */
    fun bindCamera() {
        if (needReBindCamera) {
            needReBindCamera = false
            // Attach the camera controller to this activity's lifecycle
            CommonUtils.assertMainThread()
            cameraController.bindToLifecycle(this)
        }
    }

    /**
     * The dialog is built on first use and reused after that; the activity passes itself in as the
     * Dispatchable.
     */
    fun showLoadingDialog() {
        if (mLoadingDialog == null) {
            val text = getString(R.string.imagesearch_scan_loading)
            mLoadingDialog = LoadingDialog(this, text, this)
        }
        mLoadingDialog?.show()
    }

    fun dismissLoadingDialog() {
        mLoadingDialog?.dismiss()
    }

    fun showCameraError() {
        // After the toast, the camera is bound again only if it had been unbound.
        val text: String = if (mDataChosen == 1) {
            getString(R.string.imagesearch_translate_error)
        } else {
            getString(R.string.imagesearch_text_error)
        }
        Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT).show()
        bindCamera()
    }
    /**
     * Sets the flag first so the next bindCamera, such as the one from onStart, binds again.
     */
    fun unbindCamera() {
        needReBindCamera = true
        // Detach the camera controller and release the bound use cases
        CommonUtils.assertMainThread()
        cameraController.unbind()
    }

    /**
     * Binds the controller directly without checking needReBindCamera, marks the scan finished and
     * cancels the search job before closing the dialog.
     */
    override fun dispatch() {
        CommonUtils.assertMainThread()
        cameraController.bindToLifecycle(this)
        getViewModel().isScanFinished = true
        getViewModel().searchJob?.cancel()
        dismissLoadingDialog()
    }

    /**
     * Sets the top spacer's top margin to the rect's top edge, or to 0 when the rect is null; a
     * rect with top 80 gives a margin of 80.
     */
    override fun h(rect: Rect?) {
        super.h(rect)
        val lp = topSpace?.layoutParams as? MarginLayoutParams
        lp?.topMargin = rect?.top ?: 0
        topSpace?.setLayoutParams(lp)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only request 101 with RESULT_OK. The dialog goes up first, and each failure path
        // below takes it down and shows the error.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            showLoadingDialog()
            val selectedImageUri: Uri? = data?.data
            if (data != null) {
                Log.d("ImageSearchCameraActivity", "onActivityResult:  & selectedImageUri: $selectedImageUri")

                if (selectedImageUri != null) {
                    // Stored as the current source so a result observer built by startScan
                    // receives this picture's URI.
                    mSourceUri = selectedImageUri
                    // Processing runs on the IO dispatcher in the view model's scope, so it is
                    // cancelled when the view model is cleared rather than with this activity.
                    getViewModel().viewModelScope.launch(Dispatchers.IO) {
                        ProcessPictureSuspendLambda(this@ImageSearchCameraActivity, selectedImageUri)()
                    }
                } else {
                    dismissLoadingDialog()
                    showCameraError()
                }
            } else {
                dismissLoadingDialog()
                showCameraError()
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_search_camera)

        val hermes = supportActionBar
        hermes?.hide()

        topSpace = findViewById(R.id.top_space)
        previewView = findViewById(R.id.previewView)
        // COMPATIBLE mode makes the preview draw into a TextureView.
        previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE)
        cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // Only created here; onStart binds it.
        cameraController = LifecycleCameraController(this)
        recycler = findViewById(R.id.recyclerview_title)
        val snapHelper = LinearSnapHelper()
        mSnapHelper = snapHelper
        snapHelper.attachToRecyclerView(recycler)
        // Index 0 is the camera function and 1 the snapshot function, matching the positions
        // chosen below.
        val titleList = listOf(resources.getString(R.string.common_camera), resources.getString(R.string.common_snapshot))
        mAdapter = FunctionAdapter(this, titleList, DispatchLambda(0, this, titleList))

        recycler.setAdapter(mAdapter)

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler.setLayoutManager(layoutManager)
        val decoration = ItemSpacingDecoration()
        recycler.addItemDecoration(decoration)
        val context: Context? = applicationContext

        // Without an application context the value is empty, which leads to position 1; when
        // nothing is saved, the camera title is the default and gives position 0.
        val stringData = if (context != null && context.resources != null) {
            AnswerPrefs.instance.getString("picture_search_selected_function", context.resources.getString(R.string.common_camera))
        } else {
            ""
        }

        // Start on the camera tab only when it was the last selected function
        val position = if (stringData!!.isNotEmpty() && resources.getString(R.string.common_camera) == stringData) 0 else 1
        val listener = SnapScrollListener(this, titleList)
        recycler.addOnScrollListener(listener)

        // Posted so it runs on a later main-thread pass, after the adapter and layout manager
        // above are set.
        recycler.post(DeferredTask(position, 0, this))
        // The listener runs on the main executor once the camera provider future completes.
        cameraProviderFuture.addListener(
            DispatchRunnable(this, 4),
            getMainExecutor()
        )
        cameraSwitch = findViewById(R.id.camera_switch)
        cameraSwitch.setContentDescription(getString(R.string.imagesearch_switch_camera))
        val closeButton: ImageView = findViewById(R.id.close_button)
        // Listener codes: 0 for close, 1 for the camera switch and 2 for the image picker, the
        // same code openGallery uses.
        closeButton.setOnClickListener(ImageSearchClickListener(this, 0))
        cameraSwitch.setOnClickListener(ImageSearchClickListener(this, 1))
        val imagePicker: ImageView = findViewById(R.id.image_picker)
        imagePicker.setOnClickListener(ImageSearchClickListener(this, 2))
    }

    override fun onResume() {
        super.onResume()
        val params: MutableMap<String, String> = HashMap()
        // Logged on every resume, not only the first.
        params["page"] = "1"
        AnalyticsTracker.trackEvent("image_search_page_show", params)
    }

    /**
     * Binding in onStart and unbinding in onStop keeps the camera bound only while the screen is
     * visible.
     */
    override fun onStart() {
        super.onStart()
        bindCamera()
    }

    override fun onStop() {
        super.onStop()
        unbindCamera()
    }

}
