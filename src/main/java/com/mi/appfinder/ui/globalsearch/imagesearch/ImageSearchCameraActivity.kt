/*
 * Runs the camera screen for image search. onCreate sets up an edge-to-edge window and a snapping
 * horizontal list of two mode titles, whose starting position comes from a stored preference. The
 * camera is bound in onStart and released in onStop; the needsCameraBind flag keeps it from being
 * bound twice within one start. A picked gallery image (request 101) opens a progress dialog and
 * starts viewModel.search. The results go to one ImageSearchTask observer, which is reused for
 * later picks. As the dialog's CameraResultCallback, resetCamera rebinds the camera and cancels
 * the search in progress.
 */
package com.mi.appfinder.ui.globalsearch.imagesearch

import tasks.CameraInitTask

import callbacks.AdapterCallback

import camera.CameraCallback
import camera.CameraController
import camera.CameraPostTask

import searchui.ClickListener
import searchui.ImageSearchTask
import searchui.ScrollListener
import searchui.SpacingItemDecoration

import dialog.CameraResultCallback
import dialog.ImageSearchDialog

import adapter.PictureSearchAdapter

import viewmodel.ImageSearchViewModel

import analytics.Analytics

import threading.ThreadChecks

import windowutils.WindowUtils

import settings.MultiInputSettings

import app.AppContext

import executors.MainExecutor

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.ScaleGestureDetector
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.common.util.concurrent.ListenableFuture

class ImageSearchCameraActivity : AppCompatActivity(), CameraResultCallback {
    lateinit var previewView: PreviewView
    lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    lateinit var cameraSwitch: ImageView
    lateinit var cameraController: CameraController

    val viewModel by viewModels<ImageSearchViewModel>()
    /**
     * True while the camera is unbound: startCamera binds only when it is set and then clears it,
     * and onStop sets it again so the next onStart rebinds.
     */
    var needsCameraBind = true
    lateinit var recycler: RecyclerView
    var scaleGestureDetector: ScaleGestureDetector? = null
    var selectedTab = 1
    /**
     * Chooses which error text showCameraError shows (1 for query, anything else for chat) and is
     * passed to both ImageSearchTask and viewModel.search.
     */
    var searchType = 1
    lateinit var adapter: PictureSearchAdapter
    /**
     * Created on the first showProgressDialog call and reused after that; dismissProgressDialog
     * does nothing while it is null.
     */
    var progressDialog: ImageSearchDialog? = null
    lateinit var snapHelper: LinearSnapHelper
    /**
     * Must be assigned before the first processSelectedImage call, because that call builds
     * ImageSearchTask from this field rather than from its argument.
     */
    lateinit var mSourceUri: Uri
    /**
     * Registered as an observer of viewModel.searchResult only once; later searches update its
     * type and uri in place instead of adding another observer.
     */
    var searchRequest: ImageSearchTask? = null
    val cameraCallback = CameraCallback(this, 1)

    override fun onCreate(savedInstanceState: Bundle?) {
        WindowUtils.setup(window)
        // Draw behind a transparent navigation bar and clear its light-button style
        window.isNavigationBarContrastEnforced = false
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        window.navigationBarColor = 0
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.picture_search_camera)
        previewView = findViewById(R.id.previewView)
        // The provider arrives asynchronously; the listener added below runs CameraInitTask on the
        // main executor once the future completes.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraController = CameraController(this)
        recycler = findViewById(R.id.tab_list_rcv)
        snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(recycler)

        val titles = listOf(
            resources.getString(R.string.picture_search_camera_title1),
            resources.getString(R.string.picture_search_camera_title2)
        )
        adapter = PictureSearchAdapter(this, titles, AdapterCallback(4, this, titles))
        recycler.adapter = adapter
        recycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler.addItemDecoration(SpacingItemDecoration())
        val preferenceStore = MultiInputSettings.getPreferenceStore()
        val selectedType = (preferenceStore.preferences as SharedPreferences).getString(
            "picture_search_selected_function",
            AppContext.context.resources.getString(R.string.picture_search_camera_title1)
        )
        // The preference holds a title's text and defaults to the first title. A fresh install
        // therefore gets 0, while an empty or different stored string gives 1.
        val initialPosition: Int = if (
            selectedType!!.isNotEmpty() &&
            resources.getString(R.string.picture_search_camera_title1) == selectedType
        ) 0 else 1
        recycler.addOnScrollListener(ScrollListener(this, titles))
        // Posted to the view's message queue, so the initial-position task runs after onCreate has
        // finished attaching the adapter and layout manager.
        recycler.post(CameraPostTask(this, initialPosition, 1))
        cameraProviderFuture.addListener(CameraInitTask(this, 18), MainExecutor.get(this))
        cameraSwitch = findViewById(R.id.imagesearch_switch)
        cameraSwitch.contentDescription = getString(R.string.camera_switch_aria)
        val imagesearch_album = findViewById<ImageView>(R.id.imagesearch_album)
        // One ClickListener class serves all three buttons and tells them apart by code: 0 for
        // album, 1 for switch, 2 for close.
        imagesearch_album.setOnClickListener(ClickListener(this, 0))
        cameraSwitch.setOnClickListener(ClickListener(this, 1))
        val imagesearch_close = findViewById<ImageView>(R.id.imagesearch_close)
        imagesearch_close.setOnClickListener(ClickListener(this, 2))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Any other request code, or a cancelled pick, is ignored and the camera stays as it is.
        if (requestCode == 101 &&
            resultCode == RESULT_OK
        ) {
            // The dialog opens before the intent is checked; a null intent or a missing uri closes
            // it, shows the error toast and leaves the camera bound by onStart running.
            showProgressDialog()
            if (intent != null) {
                val selectedImageUri = intent.data
                Log.d(
                    "ImageSearchCameraActivity",
                    "onActivityResult:  & selectedImageUri: $selectedImageUri"
                )
                if (selectedImageUri != null) {
                    // Stored before processSelectedImage so that a newly created ImageSearchTask
                    // reads this image's uri.
                    mSourceUri = selectedImageUri
                    processSelectedImage(selectedImageUri)
                } else {
                    dismissProgressDialog()
                    showCameraError()
                }
            } else {
                dismissProgressDialog()
                showCameraError()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The page-show event is sent on every resume, including a return from the gallery picker.
        val paramsMap = ArrayMap<String, String>()
        paramsMap["page"] = "1"
        paramsMap["picture_search_entry_style"] = MultiInputSettings.getEntryStyle().toString()
        Analytics.track("image_search_page_show", paramsMap)
    }

    override fun onStart() {
        super.onStart()
        startCamera()
    }

    override fun onStop() {
        super.onStop()
        // Setting the flag first means a later onStart or showCameraError will bind again.
        // cameraProvider may still be null if CameraInitTask has not finished, so the unbind is
        // skipped in that case.
        needsCameraBind = true
        ThreadChecks.checkMainThread()
        cameraController.lifecycleOwner = null
        cameraController.camera = null
        cameraController.cameraProvider?.unbindAll()
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }

    fun startCamera() {
        // Repeated calls, such as onStart followed by showCameraError, bind only once until onStop
        // clears the binding.
        if (needsCameraBind) {
            needsCameraBind = false

            ThreadChecks.checkMainThread()

            cameraController.lifecycleOwner = this
            cameraController.startCamera(null)
        }
    }

    fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ImageSearchDialog(
                this, getString(R.string.scan_view_progress_dialog_text), this
            )
        }
        progressDialog?.show()
    }
    /**
     * Rebinds without checking or changing needsCameraBind, then marks the view model as cancelled
     * and cancels its search job before closing the dialog.
     */
    override fun resetCamera() {
        ThreadChecks.checkMainThread()
        cameraController.lifecycleOwner = this
        cameraController.startCamera(null)
        viewModel.cancelled = true
        viewModel.searchJob?.cancel(null)
        dismissProgressDialog()
    }

    fun showCameraError() {
        val error = if (searchType == 1) getString(R.string.err_camera_query) else getString(R.string.err_camera_chat)
        Toast.makeText(
            applicationContext,
            error,
            Toast.LENGTH_SHORT
        ).show()
        // This only rebinds when onStop has released the camera; otherwise needsCameraBind is
        // false and the call does nothing.
        startCamera()
    }

    fun processSelectedImage(selectedImageUri: Uri) {
        if (searchRequest == null) {
            searchRequest = ImageSearchTask(
                searchType,
                this,
                mSourceUri
            )
            viewModel.searchResult.observe(this, searchRequest!!)
        } else {
            searchRequest!!.type = searchType
            searchRequest!!.uri = selectedImageUri
        }

        // The analytics event records the search type as a string, for example "1", before the
        // search starts with the same type and uri.
        val type = searchType.toString()
        val paramsMap = ArrayMap<String, String>()
        paramsMap["type"] = type
        paramsMap["picture_search_entry_style"] = MultiInputSettings.getEntryStyle().toString()
        Analytics.track("camera_page_scan_click", paramsMap)
        viewModel.search(searchType, selectedImageUri)
    }

    companion object {
        const val INITIAL_MODE = 0
    }
}
