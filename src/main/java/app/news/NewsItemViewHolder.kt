/*
 * Binds one row of the zero-page news list in one of four layouts chosen by viewType, which is
 * fixed at construction. The one-argument constructor builds style 1 with a 12 dp value in
 * padding. The (View, Int) constructor builds style 2 and keeps its Int as a sub-style. The (View,
 * Int, Byte) constructor sets only viewType, so style 0 and the banner style need the caller to
 * fill the view fields and padding before bind. The view fields are loosely typed because their
 * meaning depends on viewType. bind reads info.doc, and in style 2 also info.pos, which
 * setBackgroundForPosition turns into a card background.
 */
package app.news

import android.content.Context
import android.graphics.drawable.Drawable
import android.icu.text.CompactDecimalFormat
import android.icu.text.NumberFormat
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.feed.NewsViewHolderBase
import app.feed.TouchFeedbackListener
import app.glide.transform.CropTransformation
import app.glide.transform.ImageSizeTransform
import app.overlay.SearchUtils
import app.search.ImageUtils
import app.util7.AppUtils
import app.utils.CommonUtils
import imageload.BitmapTransform
import imageload.ImageLoadOptions
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Banner
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Doc
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsViewHolderInfo
import zeropage.ZeroPageAdapter
import java.util.Locale

/**
 * 新闻项 ViewHolder - 支持多种 UI 样式的新闻项视图
 *
 * 功能说明：
 * - 根据 viewType 显示不同样式的新闻项
 * - 0=标题、来源、图片；1=标题、热度、图片；2=图标、标题、标签；其他=运动横幅及指示点
 * - 每种类型都有特定的布局和样式处理
 *
 * 使用场景：新闻列表中展示不同样式的新闻项时
 */
class NewsItemViewHolder : NewsViewHolderBase {
    /**
     * 0, 1 and 2 select their own branches in bind. Every other value falls through to the
     * sport-banner branch.
     */
    val viewType: Int
    var imageView: Any? = null      // 图片视图（横幅样式下为 Context）
    var titleView: View? = null     // 标题视图（横幅样式下为指示点容器）
    var subtitleView: Any? = null   // 副标题视图（热度、来源等；横幅样式下为横幅适配器）
    /**
     * In style 1 this holds 12 dp converted by SearchUtils.dpToPx and feeds the image transform.
     * In style 2 it is a sub-style number (2, 3 or 4) rather than pixels. In style 0 it is passed
     * to loadImageWithDefaults. In the banner style it is the left and right padding of each dot.
     */
    var padding = 0                 // 整型参数，随样式用于图片加载、样式选择或指示点内边距

    /**
     * 构造函数 - 创建指定类型的 NewsItemViewHolder，视图组件由外部设置
     *
     * @param itemView 要绑定的视图容器
     * @param type ViewHolder 类型
     * @param marker 仅用于区分构造函数签名
     *
     * @constructor
     */
    constructor(itemView: View, type: Int, marker: Byte) : super(itemView) {

        // Only viewType is set here. bind force-unwraps the view fields, so binding before the
        // caller assigns them throws NullPointerException.
        this.viewType = type
    }

    /**
     * 构造函数 - 创建热度样式的 NewsItemViewHolder（viewType=1）
     * @param itemView 要绑定的视图容器
     */
    constructor(itemView: View) : super(itemView) {
        viewType = 1
        // 绑定视图组件
        imageView = itemView.findViewById<View>(R.id.iv_featured_image) as ImageView
        titleView = itemView.findViewById<TextView>(R.id.tv_featured_title)
        subtitleView = itemView.findViewById<TextView>(R.id.tv_featured_meta)
        // 初始化内边距
        this.padding =
            SearchUtils.dpToPx(12f, itemView.context)
        // 创建触摸监听器
        val touchListener: TouchFeedbackListener = TouchFeedbackListener(
            itemView,
            15
        )
        // The listener is attached once here, so bind never needs to reattach it when the holder
        // is recycled.
        itemView.setOnTouchListener(touchListener)
    }

    /**
     * 构造函数 - 创建图标样式的 NewsItemViewHolder（viewType=2）
     * @param itemView 要绑定的视图容器
     * @param padding 样式类型，绑定时用于选择布局样式
     */
    constructor(itemView: View, padding: Int) : super(itemView) {
        // 绑定视图组件
        viewType = 2
        // Stored unchanged, so only the values 2, 3 and 4 change the layout in bind.
        this.padding = padding
        imageView = itemView.findViewById<View>(R.id.iv_news_icon) as ImageView
        titleView = itemView.findViewById<TextView>(R.id.tv_news_title)
        subtitleView = itemView.findViewById<TextView>(R.id.tv_news_subtitle)
        // 创建触摸监听器
        val touchListener: TouchFeedbackListener = TouchFeedbackListener(
            itemView,
            16
        )
        itemView.setOnTouchListener(touchListener)
    }

    /**
     * 绑定新闻项数据到视图
     *
     * 功能说明：
     * - 根据 viewType 类型选择不同的绑定逻辑
     * - 类型0：显示标题、来源、图片
     * - 类型1：显示标题、热度、图片
     * - 类型2：显示图标、标题、标签
     * - 其他：显示运动横幅及指示点
     *
     * 使用场景：需要将新闻数据显示到对应的视图组件时
     *
     * @param info 新闻数据信息
     */
    override fun bind(info: NewsViewHolderInfo) {
        when (viewType) {
            // 类型0：显示标题、来源、图片
            0 -> {
                val news: Doc = info.doc
                // 设置标题
                val title: String? = news.title
                (titleView as TextView?)!!.text = title
                // 构建来源信息
                val dateTextBuilder: StringBuilder =
                    StringBuilder()
                // 添加来源信息
                val source: String? = news.source
                // The source is the only text added, so a null or empty source leaves the builder
                // empty and hides the subtitle below.
                if (source != null && source.isNotEmpty()) {
                    dateTextBuilder.append(source)
                }

                AppUtils.formatRelativeTime(news.publishTime)
                // 控制副标题视图显示
                val subtitle = subtitleView as TextView?
                if (dateTextBuilder.isEmpty()) {
                    // GONE removes the line from layout, so the title takes its space.
                    subtitle!!.visibility = View.GONE
                } else {
                    subtitle!!.visibility = View.VISIBLE
                    subtitle.text = dateTextBuilder
                }
                // 控制图片显示
                val img: ImageView? = imageView as ImageView?
                val imgs: List<String>? = news.imgs
                // Only the first URL is used. A null or empty list hides the image completely.
                if (imgs != null && !imgs.isEmpty()) {
                    img!!.visibility = View.VISIBLE
                    // 加载第一张图片
                    val imageUrl = imgs[0]

                    // An empty first URL keeps the image visible but shows the placeholder, unlike
                    // a missing list.
                    if (TextUtils.isEmpty(imageUrl)) {
                        // 使用默认图片
                        img.setImageResource(R.drawable.ic_image_default2)
                    } else {
                        // 获取目标尺寸
                        val targetWidth = img.width
                        // These are the view's current laid-out size, which Android reports as 0
                        // until its first layout pass.
                        val targetHeight = img.height

                        // The placeholder drawable is passed in both drawable slots, and the
                        // holder's padding value is passed as the integer argument.
                        ImageUtils.loadImageWithDefaults(
                            img.context,
                            imageUrl,
                            img,
                            targetWidth,
                            targetHeight,
                            R.drawable.ic_image_default2,
                            null,
                            R.drawable.ic_image_default2,
                            null,
                            padding,
                            null,
                            null
                        )
                    }
                } else {
                    // A row without images collapses its image so the text spans the card.
                    img!!.visibility = View.GONE
                }
            }

            // 类型1：显示标题、热度、图片
            1 -> {
                val news: Doc = info.doc
                // 设置标题
                val title: String? = news.title
                (titleView as TextView?)!!.text = title
                // 格式化热度值
                var heatText: String? = news.heats
                if (heatText != null && !heatText.isEmpty()) {
                    // Non-numeric heats such as "hot" stay as the raw text. A number such as
                    // "12345" becomes "12K" in an English locale, since SHORT compact style keeps
                    // only the leading significant digits and setMaximumFractionDigits(1) does not
                    // add one here.
                    val heatValue = heatText.toLongOrNull()
                    if (heatValue != null) {
                        // If the formatter throws, heatText still holds the original string, so
                        // the raw value is shown.
                        try {
                            // 使用 ICU 的紧凑十进制格式化工具
                            val formatter: NumberFormat = CompactDecimalFormat.getInstance(
                                Locale.getDefault(),
                                CompactDecimalFormat.CompactStyle.SHORT
                            )
                            // 设置最大小数位数
                            formatter.setMaximumFractionDigits(1)
                            // 格式化数字
                            heatText = formatter.format(heatValue)
                        } catch (e: Exception) {
                            // 格式化失败时使用原始值
                        }
                    }
                } else {
                    // Null heats become an empty string, so the TextView never shows "null".
                    heatText = ""
                }
                // 设置热度文本
                (subtitleView as TextView?)!!.text = heatText
                // 控制图片显示
                val img: ImageView? = imageView as ImageView?
                val imageUrl: String? = news.imgs?.firstOrNull()
                // firstOrNull covers an empty list. A null or empty first URL shows the
                // placeholder instead of loading.
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    img!!.visibility = View.VISIBLE
                    // 加载图片
                    if (TextUtils.isEmpty(imageUrl)) {
                        // 使用默认图片
                        img.setImageResource(R.drawable.ic_image_default2)
                    } else {
                        // 获取目标尺寸（158dp x 210dp）
                        val targetWidth = SearchUtils.dpToPx(
                            158f,
                            img.context
                        )
                        // The target is a fixed 158 × 210 dp whatever the view's measured size, so
                        // it does not depend on layout having run.
                        val targetHeight = SearchUtils.dpToPx(
                            210f,
                            img.context
                        )

                        var imageOptions: ImageLoadOptions? = null
                        // 创建图片尺寸转换
                        val imageSizeTransform: ImageSizeTransform =
                            ImageSizeTransform()
                        // padding here is the 12 dp value from the one-argument constructor.
                        imageSizeTransform.inset = padding
                        // 目标尺寸为 padding 的两倍
                        imageSizeTransform.targetSize = padding * 2
                        // Example: if padding converted to 36 px, targetSize is 72.
                        imageSizeTransform.quality = 7
                        // 裁剪转换
                        val cropTransformation = CropTransformation()
                        cropTransformation.cropType = 1
                        // Listed with the crop transform first, then the size transform.
                        val transforms = arrayOf<BitmapTransform>(
                            cropTransformation,
                            // 图片尺寸转换
                            imageSizeTransform
                        )
                        // 创建图片加载选项
                        imageOptions = ImageLoadOptions(transforms)
                        // Unlike style 0, -1 is passed as the integer argument and the transforms
                        // travel in imageOptions.
                        ImageUtils.loadImageWithDefaults(
                            img.context,
                            imageUrl,
                            img,
                            targetWidth,
                            targetHeight,
                            R.drawable.ic_image_default2,
                            null,
                            R.drawable.ic_image_default2,
                            null,
                            -1,
                            null,
                            imageOptions
                        )
                    }
                } else {
                    // 设置默认图片
                    img!!.setImageResource(R.drawable.ic_image_default2)
                }
            }

            // 类型2：显示图标、标题、标签
            2 -> {
                val news: Doc = info.doc
                // The position is used only by sub-styles 3 and 4 to pick the card background.
                val position: Int = info.pos

                // 设置新闻项标题
                val title: String? = news.title
                (titleView as TextView?)!!.text = title

                // 设置新闻项图标
                val iconUrl: String? = news.icon
                val icon: ImageView? = imageView as ImageView?
                if (iconUrl != null && !iconUrl.isEmpty()) {
                    // The icon is shown again because a recycled holder may have hidden it for a
                    // row without an icon.
                    icon!!.visibility = View.VISIBLE
                    val imageUrl: String? = news.icon
                    // 加载图标
                    if (TextUtils.isEmpty(imageUrl)) {
                        // 使用默认图片
                        icon.setImageResource(R.drawable.ic_image_default2)
                    } else {
                        // 使用布局参数中的尺寸
                        val targetWidth: Int = icon.getLayoutParams().width
                        // Layout-param sizes can be the constants MATCH_PARENT (-1) or
                        // WRAP_CONTENT (-2) rather than pixels, and they are passed on as they
                        // are.
                        val targetHeight: Int = icon.getLayoutParams().height

                        // -1 is passed for both drawable slots and 0 as the integer argument.
                        ImageUtils.loadImageWithDefaults(
                            icon.context,
                            imageUrl,
                            icon,
                            targetWidth,
                            targetHeight,
                            -1,
                            null,
                            -1,
                            null,
                            0,
                            null,
                            null
                        )
                    }
                } else {
                    // INVISIBLE, unlike GONE, keeps the icon's space, so the title keeps its
                    // position when a row has no icon.
                    icon!!.visibility = View.INVISIBLE
                }

                // 设置新闻项类型标签
                val iconLabel: String? = news.iconLabel
                val context: Context = itemView.context
                // 使用dpToPx将dp转换为px单位：3dp, 6dp, 13dp, 4dp
                val topBottomSpacingNormal = CommonUtils.dpToPx(3)
                val topBottomSpacingLight = CommonUtils.dpToPx(6)
                val topBottomSpacingStrong = CommonUtils.dpToPx(13)
                // topBottomSpacingStrongest is 4 dp, smaller than topBottomSpacingStrong at 13 dp.
                // It is used only for the margins in sub-style 2.
                val topBottomSpacingStrongest = CommonUtils.dpToPx(4)

                val subtitleTextView: TextView = subtitleView as TextView
                // Any sub-style other than 2, 3 or 4 changes nothing, so padding, background,
                // margins and subtitle stay as the recycled view last had them.
                when (this.padding) {
                    2 -> {
                        // Sub-style 2 uses 6 dp vertical padding, no background and 4 dp margins,
                        // and it always hides the label.
                        itemView.setPadding(
                            itemView.paddingLeft,
                            topBottomSpacingLight,
                            itemView.paddingRight,
                            topBottomSpacingLight
                        )
                        // Resource 0 removes the background entirely.
                        itemView.setBackgroundResource(0)

                        val cardLayoutParams: ViewGroup.LayoutParams = itemView.layoutParams
                        var marginCardLayoutParams: ViewGroup.MarginLayoutParams? = null
                        // Margins are changed only when the parent supplies MarginLayoutParams.
                        // With any other kind of params, the margin step is skipped.
                        if (cardLayoutParams is ViewGroup.MarginLayoutParams) {
                            marginCardLayoutParams = cardLayoutParams
                        }
                        if (marginCardLayoutParams != null) {
                            marginCardLayoutParams.topMargin = topBottomSpacingStrongest
                            marginCardLayoutParams.bottomMargin = topBottomSpacingStrongest
                        }
                        subtitleTextView.setVisibility(View.GONE)
                    }

                    3 -> {
                        itemView.setPadding(
                            itemView.paddingLeft,
                            topBottomSpacingStrong,
                            itemView.paddingRight,
                            topBottomSpacingStrong
                        )
                        // Sub-style 3 has the same spacing as sub-style 4, with a position-based
                        // background, but it never shows the label.
                        setBackgroundForPosition(position)

                        val cardLayoutParams: ViewGroup.LayoutParams = itemView.layoutParams
                        var marginCardLayoutParams: ViewGroup.MarginLayoutParams? = null
                        if (cardLayoutParams is ViewGroup.MarginLayoutParams) {
                            marginCardLayoutParams = cardLayoutParams
                        }
                        if (marginCardLayoutParams != null) {
                            marginCardLayoutParams.topMargin = topBottomSpacingNormal
                            marginCardLayoutParams.bottomMargin = topBottomSpacingNormal
                        }

                        subtitleTextView.setVisibility(View.GONE)
                    }

                    4 -> {
                        itemView.setPadding(
                            itemView.paddingLeft,
                            topBottomSpacingStrong,
                            itemView.paddingRight,
                            topBottomSpacingStrong
                        )
                        setBackgroundForPosition(position)

                        val cardLayoutParams: ViewGroup.LayoutParams = itemView.layoutParams
                        var marginCardLayoutParams: ViewGroup.MarginLayoutParams? = null
                        if (cardLayoutParams is ViewGroup.MarginLayoutParams) {
                            marginCardLayoutParams = cardLayoutParams
                        }
                        if (marginCardLayoutParams != null) {
                            marginCardLayoutParams.topMargin = topBottomSpacingNormal
                            marginCardLayoutParams.bottomMargin = topBottomSpacingNormal
                        }

                        // The label appears only in sub-style 4, and only when iconLabel is
                        // non-empty.
                        if (iconLabel != null && !iconLabel.isEmpty()) {
                            subtitleTextView.setVisibility(View.VISIBLE)
                            subtitleTextView.setText(iconLabel)
                            subtitleTextView.setTextColor(context.getColor(R.color.subtext_color))
                        } else {
                            subtitleTextView.setVisibility(View.GONE)
                        }
                    }

                    else -> {}
                }
            }

            // 其他类型：运动横幅及指示点
            else -> {
                // The banner list comes from the same Doc as the other styles. An empty or null
                // list leaves both the adapter and the dots untouched.
                val sportBanners: List<Banner>? = info.doc.sportBanners
                // 检查是否有运动横幅数据
                if (sportBanners != null && sportBanners.isNotEmpty()) {
                    val datas: List<Banner> = sportBanners
                    // 获取适配器并更新数据
                    val adapter = subtitleView as ZeroPageAdapter?
                    adapter!!.items.clear()
                    adapter.items.addAll(datas)
                    info.seeMoreUrl
                    adapter.channelId = info.channelId
                    // channelId and channelRank are copied into the adapter before
                    // notifyDataSetChanged, so rebound banner rows see the new channel.
                    adapter.channelRank = info.channelRank
                    // 通知数据变化
                    adapter.notifyDataSetChanged()

                    val images: List<Banner> = sportBanners
                    val imagesContainer = titleView as LinearLayout?

                    // 清空现有视图
                    imagesContainer!!.removeAllViews()

                    // 为每个横幅添加指示点
                    for (i in images.indices) {
                        // In this style imageView must hold a Context. Any other value makes this
                        // cast throw.
                        val dot = ImageView(imageView as Context)
                        dot.setImageResource(R.drawable.indicator_dot)

                        // 设置点之间的间距
                        dot.setPadding(padding, 0, padding, 0)

                        // One dot is added per banner, each with padding pixels on its left and
                        // right.
                        imagesContainer.addView(dot)
                    }
                }
            }
        }
    }

    /**
     * 根据位置设置不同的背景样式
     *
     * 功能说明：
     * - 位置 0、1、2 使用同一背景，其中 1 和 2 分别降低透明度
     * - 其他位置使用另一背景
     *
     * @param position 项目位置索引
     */
    fun setBackgroundForPosition(position: Int) {
        val backgroundDrawable: Drawable

        // Positions 0 to 2 share vote_background, and every later position gets
        // bg_search_box_rect.
        when (position) {
            0 -> {
                backgroundDrawable = itemView.context.getResources()
                    .getDrawable(R.drawable.vote_background)
            }

            1 -> {
                backgroundDrawable = itemView.context.getResources()
                    .getDrawable(R.drawable.vote_background)
                // Drawable alpha runs from 0 to 255, so 192 is about 75 % opaque.
                backgroundDrawable.alpha = 192
            }

            2 -> {
                backgroundDrawable = itemView.context.getResources()
                    .getDrawable(R.drawable.vote_background)
                // 128 is about 50 % opaque, so the third card is fainter than the second.
                backgroundDrawable.alpha = 128
            }

            else -> {
                backgroundDrawable = itemView.context.getResources()
                    .getDrawable(R.drawable.bg_search_box_rect)
            }
        }

        // The background is replaced on every call, so a recycled view always gets the background
        // for its new position.
        itemView.background = backgroundDrawable
    }
}
