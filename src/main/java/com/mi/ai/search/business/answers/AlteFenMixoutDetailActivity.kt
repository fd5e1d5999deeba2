/*
 * Shows a detail screen in one of two modes, chosen by the "type" intent extra. For any type other
 * than 1, it hides the WebView and pages through the "image_urls" list in a ViewPager2. For type
 * 1, it hides the pager, styles the title, and plays a video in the WebView. It does this by
 * loading an inline HTML page that pulls in the YouTube IFrame Player API with the "video_id"
 * extra. The override h moves the top container down by rect.top. onCreate binds every view before
 * branching, because each branch hides one of them.
 */
package com.mi.ai.search.business.answers

import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import miuix.appcompat.app.EdgeToEdgeActivity
import pager.PageChangeListener
import app.ui.util.UiUtils

class AlteFenMixoutDetailActivity : EdgeToEdgeActivity() {
    /**
     * viewPager, webView and title are lateinit and assigned in onCreate, so reading them earlier
     * throws. topContainer is nullable, and h does nothing with it while it is null.
     */
    var topContainer: View? = null
    lateinit var viewPager: ViewPager2
    lateinit var webView: WebView
    lateinit var title: TextView
    
    override fun h(rect: Rect?) {
        super.h(rect)
        ((topContainer?.layoutParams as? RelativeLayout.LayoutParams)).apply {
            this?.topMargin = rect?.top ?: 0
            // Setting layoutParams again makes the view lay out with the new margin; only changing
            // the field would not.
            topContainer?.let{it.layoutParams = this}
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ai_answers_activity_mixout_detail)
        supportActionBar?.hide()

        topContainer = findViewById(R.id.top_container)
        
        val backButton = findViewById<ImageView>(R.id.back_btn)
        backButton.setOnClickListener(AnswerActionListener(this, 3))
        
        title = findViewById(R.id.title)
        webView = findViewById(R.id.web_view)
        viewPager = findViewById(R.id.view_pager)
        
        // A missing extra gives 0, which takes the image branch.
        val type = intent.getIntExtra("type", 0) 
        
        when {
            type != 1 -> {
                webView.visibility = View.GONE
                val items = intent.getStringArrayListExtra("image_urls")
                // Without "image_urls" the pager gets no adapter and stays empty.
                items?.let {
                    // A missing icon list becomes empty, and show_icon defaults to true.
                    val iconUrls = intent.getStringArrayListExtra("icon_urls") ?: arrayListOf()
                    val showIcon = intent.getBooleanExtra("show_icon", true)
                    viewPager.adapter = ImagePagerAdapter(this@AlteFenMixoutDetailActivity, it, iconUrls, showIcon)
                    viewPager.registerOnPageChangeCallback(PageChangeListener(this@AlteFenMixoutDetailActivity, it))

                    val initialPosition = intent.getIntExtra("initial_position", 0)
                    // Passing false jumps straight to the start page without a scroll animation.
                    viewPager.setCurrentItem(initialPosition, false)
                }
            } 
            else -> {
                viewPager.visibility = View.GONE
                title.text = "YouTube"
                val ic_play = getDrawable(R.drawable.ic_play)
                val length = UiUtils.dpToPx(15)
                // setCompoundDrawables draws with the bounds set here, so the icon is a square of
                // UiUtils.dpToPx(15) pixels placed left of the text.
                ic_play?.setBounds(0, 0, length, length)
                title.setCompoundDrawables(ic_play, null, null, null)
                title.compoundDrawablePadding = UiUtils.dpToPx(6)
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
                val webSettings = webView.settings
                //允许JS执行
                webSettings.javaScriptEnabled = true
                // 启用Viewport meta标签
                webSettings.useWideViewPort = true
                webSettings.loadWithOverviewMode = true
                // 设置缩放属性
                webSettings.builtInZoomControls = false
                webSettings.displayZoomControls = false
                //允许通过触摸或手势进行，默认为true
                webSettings.setSupportZoom(false)
                // Lets the page start playback with no tap; the player's autoplay var and
                // onPlayerReady's playVideo rely on this.
                webSettings.mediaPlaybackRequiresUserGesture = false
                //videoplay
                webView.webChromeClient = VideoPosterChromeClient()
                // A missing extra turns into the text "null" here, because toString is called on a
                // nullable String.
                val videoId = intent.getStringExtra("video_id").toString()
                val width = resources.displayMetrics.widthPixels
                // The player takes the full screen width and the screen height minus
                // UiUtils.dpToPx(56), both in pixels. For example, a 2400 px tall screen where
                // dpToPx(56) returns 168 gives a height of 2232.
                val yl = """
                    <!DOCTYPE html>
                    <html>
                    <head>
                       <meta name="viewport" content="width=device-width">
                        <style>
                            /* 强制覆盖所有背景色 */
                            html, body {
                                background-color: black !important;
                                margin: 0;
                                padding: 0;
                            }
                            /* 可选：设置文字颜色 */
                            * {
                                color: white !important;
                            }
                           #player { width: 100%; height: 100vh;}    </style>
                    </head>
                      <body>
                        <!-- 1. The <iframe> (and video player) will replace this <div> tag. -->
                        <div id="player"></div>

                        <script>
                          // 2. This code loads the IFrame Player API code asynchronously.
                          var tag = document.createElement('script');

                          tag.src = "https://www.youtube.com/iframe_api";
                          var firstScriptTag = document.getElementsByTagName('script')[0];
                          firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);

                          // 3. This function creates an <iframe> (and YouTube player)
                          //    after the API code downloads.
                          var player;
                          function onYouTubeIframeAPIReady() {
                            player = new YT.Player('player', {
                              height: '${resources.displayMetrics.heightPixels - UiUtils.dpToPx(56)}',
                              width: '$width',
                              videoId: '$videoId',
                              playerVars: {
                                'playsinline': 1,
                                'modestbranding': 1,
                                'rel': 0,
                                'autoplay': 1,
                              },
                              events: {
                                'onReady': onPlayerReady,
                                'onStateChange': onPlayerStateChange
                              }
                            });
                          }

                          // 4. The API will call this function when the video player is ready.
                          function onPlayerReady(event) {
                            event.target.playVideo();
                          }

                          // 5. The API calls this function when the player's state changes.
                          //    The function indicates that when playing a video (state=1),
                          //    the player should play for six seconds and then stop.
                          var done = false;
                          function onPlayerStateChange(event) {
                            if (event.data == YT.PlayerState.PLAYING && !done) {
                              done = true;
                            }
                          }
                          function stopVideo() {
                            player.stopVideo();
                          }
                           onYouTubeIframeAPIReady();
                        </script>
                      </body>
                    </html>
                """.trimIndent()
                // The page is loaded from the string in memory, and the first argument becomes its
                // base URL and origin.
                webView.loadDataWithBaseURL("https://www.youtube1.com",yl,"text/html", "UTF-8", null)
            }
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
