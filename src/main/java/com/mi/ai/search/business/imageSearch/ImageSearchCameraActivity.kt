package com.mi.ai.search.business.imageSearch

import analytics.AnalyticsTracker
import app.dispatch.DispatchRunnable
import app.imagesearch.DeferredTask
import app.imagesearch.FunctionAdapter
import app.imagesearch.ImageSearchClickListener
import app.imagesearch.SearchContentObserver
import app.imagesearch.SnapScrollListener
import app.loading.Dispatchable
import app.loading.LoadingDialog
import prefs.AnswerPrefs
import app.imagesearch2.ImageSearchViewModel
import tasks.ItemSpacingDecoration
import B.t_2
import H.u0_2
import L.b_2
import L0.d_2
import app.js.coroutine.s_2
import crashlytics.e_2
import crashlytics.l_2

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
import androidx.recyclerview.widget.H_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.HashMap
import java.util.LinkedHashSet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import miuix.appcompat.app.r_2

/**
 * Camera screen for image search. The camera is bound in onStart and released in onStop, and a
 * loading dialog covers a running search.
 */
class ImageSearchCameraActivity : r_2(), Dispatchable {
    private lateinit var previewView: PreviewView
    private lateinit var cameraProviderFuture: b_2
    private lateinit var cameraController: e_2
    private var topSpace: View? = null
    private lateinit var recycler: RecyclerView
    private var mSnapHelper: H_2? = null

    private var mAdapter: FunctionAdapter? = null
    private var mLensFacing: Int = 1
    private var mDataChosen: Int = 1
    private var scaleGestureDetector: ScaleGestureDetector? = null
    private lateinit var cameraSwitch: ImageView
    private lateinit var mSourceUri: Uri
    private var mSearchResultObserver: SearchContentObserver? = null
    private var mLoadingDialog: LoadingDialog? = null
    private val mViewModel: ImageSearchViewModel by viewModels()

    private var needReBindCamera = true

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * Registers the result observer only on the first call; later calls update that same
         * observer, so it is never attached twice. The scan type is logged before the search
         * starts.
         */
        @JvmStatic
        fun startScan(activity: ImageSearchCameraActivity, dataUri: Uri?, data: ByteArray?) {
            if (activity.mSearchResultObserver == null) {
                activity.mSearchResultObserver = SearchContentObserver(activity.mDataChosen, activity, activity.mSourceUri)
                activity.getViewModel().mSearchResult.e(activity, activity.mSearchResultObserver!!)
            } else {
                activity.mSearchResultObserver?.mSearchType = activity.mDataChosen
                activity.mSearchResultObserver?.mImageUri = dataUri
            }
            val codeStr = activity.mDataChosen.toString()
            val params: MutableMap<String, String> = HashMap()
            params["type"] = codeStr
            AnalyticsTracker.trackEvent("camera_page_scan_click", params)

            // mDataChosen is passed as the search type; the value 1 also selects the translate
            // error text in showCameraError.
            activity.getViewModel().startImageSearch(activity.mDataChosen, dataUri, data)
        }
    }

    private val mCameraTextCallback: ActivityCallback = object: ActivityCallback {
        override fun onCancel() {
            dismissLoadingDialog()
        }
    }

    /**
     * Builds a selector that matches only mLensFacing; a value of -1 fails the check before any
     * filter is added.
     */
    fun buildCameraSelector(): t_2 {
        val filters = LinkedHashSet<u0_2>()
        val lensFacing = mLensFacing
        p7.a.k("The specified lens facing is invalid.", lensFacing != -1)
        filters.add(u0_2(lensFacing))
        return t_2(filters)
    }

    fun getViewModel(): ImageSearchViewModel {
        return mViewModel
    }
    /**
     * Binds at most once until unbindCamera sets needReBindCamera again, so calls from both
     * onStart and showCameraError do not bind twice.
     */
    fun bindCamera() {
        if (needReBindCamera) {
            needReBindCamera = false
            // Attach the camera controller to this activity's lifecycle
            V6.a.d()
            cameraController.E = this
            cameraController.o(null)
        }
    }

    /**
     * Creates the dialog once and reuses it afterwards; this activity is passed in as its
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

    /**
     * The message depends on mDataChosen. The camera is then bound again only if it was released.
     */
    fun showCameraError() {
        val text: String = if (mDataChosen == 1) {
            getString(R.string.imagesearch_translate_error)
        } else {
            getString(R.string.imagesearch_text_error)
        }
        Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT).show()
        bindCamera()
    }
    /**
     * The flag is reset first so the next bindCamera call binds again after this release.
     */
    fun unbindCamera() {
        needReBindCamera = true
        // Detach the camera controller and release the bound use cases
        V6.a.d()
        cameraController.E = null
        cameraController.k = null
        val provider = cameraController.l
        if (provider != null) {
            provider.a_4.a.f()
        }
    }

    /**
     * Rebinds the camera without checking needReBindCamera. It marks the search as cancelled
     * before cancelling its job, then hides the dialog.
     */
    override fun dispatch() {
        V6.a.d()
        cameraController.E = this
        cameraController.o(null)
        getViewModel().isCancelSearch = true
        getViewModel().mJobSuspend?.cancel()
        dismissLoadingDialog()
    }

    /**
     * Moves topSpace down by the top of the given rect; a null rect gives a margin of 0.
     */
    override fun h(rect: Rect?) {
        super.h(rect)
        val lp = topSpace?.layoutParams as? d_2
        lp?.topMargin = rect?.top ?: 0
        topSpace?.setLayoutParams(lp)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only request 101 with RESULT_OK; the dialog is shown before the picture is
        // processed.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            showLoadingDialog()
            val selectedImageUri: Uri? = data?.data
            if (data != null) {
                Log.d("ImageSearchCameraActivity", "onActivityResult:  & selectedImageUri: $selectedImageUri")

                if (selectedImageUri != null) {
                    // Stored before the search starts, because startScan builds its first observer
                    // from mSourceUri.
                    mSourceUri = selectedImageUri
                    // processPicture runs on the IO dispatcher, off the main thread.
                    getViewModel().viewModelScope.launch(Dispatchers.IO) {
                        getViewModel().processPicture(selectedImageUri)
                    }
                }
            } else {
                // A result with no data is treated as a camera error.
                showCameraError()
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_search_camera)

        val hermes = h.b()
        hermes?.f()

        topSpace = findViewById(R.id.top_space)
        previewView = findViewById(R.id.previewView)
        previewView.setImplementationMode(l_2.COMPATIBLE)
        cameraProviderFuture = s_2.j(this)
        cameraController = e_2(this)
        recycler = findViewById(R.id.recyclerview_title)
        val snapHelper = H_2(0)
        mSnapHelper = snapHelper
        snapHelper.a(recycler)
        val titleList = listOf(resources.getString(R.string.common_camera), resources.getString(R.string.common_snapshot))
        mAdapter = FunctionAdapter(this, titleList, { _ -> })

        recycler.setAdapter(mAdapter)

        val layoutManager = LinearLayoutManager(LinearLayoutManager.HORIZONTAL, false)
        recycler.setLayoutManager(layoutManager)
        val decoration = ItemSpacingDecoration()
        recycler.addItemDecoration(decoration)
        val context: Context? = applicationContext

        // The camera title is the fallback value for the lookup. A null context gives an empty
        // string, which starts on position 1.
        val stringData = if (context != null && context.resources != null) {
            AnswerPrefs.instance.getString("picture_search_selected_function", context.resources.getString(R.string.common_camera))
        } else {
            ""
        }

        // Start on the camera tab only when it was the last selected function
        val position = if (stringData!!.isNotEmpty() && resources.getString(R.string.common_camera) == stringData) 0 else 1
        val listener = SnapScrollListener(this, titleList)
        recycler.r(listener)

        // Posted so that the initial scroll to position runs after the RecyclerView has had a
        // chance to lay out.
        recycler.post(DeferredTask(position, 0, this))
        // The provider callback is delivered on the main thread through the main executor.
        cameraProviderFuture.c(
            DispatchRunnable(this, 4),
            getMainExecutor()
        )
        cameraSwitch = findViewById(R.id.camera_switch)
        cameraSwitch.setContentDescription(getString(R.string.imagesearch_switch_camera))
        val closeButton: ImageView = findViewById(R.id.close_button)
        // Clicks are told apart by index: 0 is close, 1 is the camera switch, 2 is the image
        // picker.
        closeButton.setOnClickListener(ImageSearchClickListener(this, 0))
        cameraSwitch.setOnClickListener(ImageSearchClickListener(this, 1))
        val imagePicker: ImageView = findViewById(R.id.image_picker)
        imagePicker.setOnClickListener(ImageSearchClickListener(this, 2))
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, including a return from the image picker.
        val params: MutableMap<String, String> = HashMap()
        params["page"] = "1"
        AnalyticsTracker.trackEvent("image_search_page_show", params)
    }

    /**
     * Paired with onStop, so the camera is held only while the activity is visible.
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
