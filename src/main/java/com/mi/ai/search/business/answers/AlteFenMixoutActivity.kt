/*
 * Shows mix-out answer results in one RecyclerView and adapter, switching between an image grid
 * and a video list. onCreate parses the JSON "datas" extra into MixOutData and picks the mode from
 * the "types" extra, falling back to videos and then images. It then preloads every image
 * thumbnail with Glide at the grid's column width, with all loads sharing one counter. The switch
 * view's listener and the scroll-idle callback move between the two modes. The insets callback h
 * keeps the header below the status bar and the list above the bottom inset.
 */
package com.mi.ai.search.business.answers

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.mi.ai.search.business.answers.bean.MixOutData
import com.mi.ai.search.business.answers.bean.MixOutImageInfo
import entity.MixOutItem
import app.config2.SystemUtil
import kotlin.jvm.internal.Ref
import miuix.appcompat.app.EdgeToEdgeActivity
import app.ui.util.UiUtils

class AlteFenMixoutActivity:EdgeToEdgeActivity(){
    companion object{
        @JvmField
        val ZERO=0
    }

    //RecyclerView
    var recyclerView:RecyclerView?=null
    var statusBarSpacer:View?=null

    var adapter:MixOutImageAdapter?=null

    var imageList:List<MixOutImageInfo?>?=null
    var videoList:List<Any?>?=null

    /**
     * Each mode keeps one lazily built manager, so onScrollStateIdle can tell which mode is
     * showing by comparing against this instance.
     */
    val staggeredLayoutManager by lazy {
        StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }

    val linearLayoutManager by lazy {
        LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    fun showImages(){
        val titleView= findViewById<TextView>(2131427506)
        recyclerView?.setLayoutManager(staggeredLayoutManager)
        adapter?.setList(imageList)
        titleView.text=applicationContext.getString(2131952240)
    }

    fun showVideos(){
        val titleView= findViewById<TextView>(2131427506)
        recyclerView?.setLayoutManager(linearLayoutManager)
        adapter?.setList(videoList as List<MixOutItem?>?)
        titleView.text=applicationContext.getString(2131952886)
    }

    /**
     * The top inset becomes the spacer's top margin and the bottom inset becomes the list's bottom
     * margin; a null rect gives 0 for both.
     */
    override fun h(rect: Rect?) {
        super.h(rect)
        val layoutParams = statusBarSpacer?.layoutParams as? LinearLayout.LayoutParams
        layoutParams?.topMargin=rect?.top?:0
        statusBarSpacer?.layoutParams = layoutParams
        val layoutParams2=recyclerView?.layoutParams as? FrameLayout.LayoutParams
        layoutParams2?.bottomMargin=rect?.bottom ?: 0
        recyclerView?.layoutParams=layoutParams2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The status bar style is chosen from the light or dark system mode before super.onCreate
        // runs.
        if(SystemUtil.isLightMode(this)){
            UiUtils.setSystemUiFlagEnabled(window, true)
            UiUtils.setStatusBarDarkMode(window)
        }else{
            UiUtils.setSystemUiFlagEnabled(window, false)
            UiUtils.setStatusBarLightMode(window)
        }
        super.onCreate(savedInstanceState)
        setContentView(2131624194)
        supportActionBar?.hide()
        statusBarSpacer = findViewById<View>(2131428098)
        val track = intent.getBundleExtra("track_map")
        // When the extra is absent, data is null, both lists stay null and neither mode is shown.
        val data = intent.getStringExtra("datas")?.let { Gson().fromJson(it,MixOutData::class.java) }
        recyclerView=findViewById<RecyclerView>(2131427491)
        adapter=MixOutImageAdapter(this, track)
        recyclerView?.adapter=adapter
        if(data!=null){
            // The answer's intent is added to the tracking bundle as text, or as an empty string
            // when it is null.
            track?.putString("ai_answer_intent",data.intent?.toString()?:"")
        }
        imageList=data?.imageInfoList
        videoList=data?.videoInfoList

        val types= intent.getStringExtra("types")
        // An explicit "types" value forces the mode. Otherwise videos win when non-empty, then
        // images; with both empty, no layout manager is set and the title keeps its layout text.
        if(types=="Videos"){
            showVideos()
        }else if(types=="Images"){
            showImages()
        }else{
            if(!videoList.isNullOrEmpty()){
                showVideos()
            }else if(!imageList.isNullOrEmpty()){
                showImages()
            }
        }

        val imageSwitchView= findViewById<View>(2131427466)
        imageSwitchView.setOnClickListener(AnswerActionListener(this,2))
        
        // The counter starts at the full list size, null entries included, and one IntRef is
        // passed to every ImageLoadTarget.
        val count=Ref.IntRef()
        count.element=imageList?.size ?:0
        imageList?.let {
            it.forEach loop@{ item ->
                if(item==null){
                    return@loop
                }
                // Thumbnails are requested at column width, so they match the grid's cell size.
                Glide.with(this).asDrawable().load(item.thumb).override(itemWidth()).into(ImageLoadTarget(item,this,count))
            }
        }
        
    }

    /**
     * State 0 is RecyclerView's idle scroll state; the image list is reapplied only while the
     * staggered grid is showing.
     */
    fun onScrollStateIdle(state:Int){
    if (state== 0 && recyclerView?.layoutManager == staggeredLayoutManager){
        adapter?.setList(imageList)
    }
}

    // Width of one column of the two-column grid, with three 12dp gaps
    fun itemWidth():Int{
       val context=this
       // The 12dp gap is rounded to pixels once before being tripled. For example, at 1080 px wide
       // and density 3: 12 × 3 + 0.5 = 36.5 truncates to 36, and (1080 − 108) / 2 = 486.
       val phoneItemWidth = (context.getResources().getDisplayMetrics().widthPixels - (12.0f * context.getResources().getDisplayMetrics().density + 0.5f).toInt() * 3) / 2
       return phoneItemWidth
    }

}
