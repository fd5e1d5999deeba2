package app.news

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.feed.TouchFeedbackListener
import app.memory.ActionClickListener
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Medal

/**
 * 奖牌榜适配器 - 展示奖牌榜信息
 *
 * 功能说明：
 * - 管理奖牌数据列表的展示
 * - 每项显示国家/地区名称及金、银、铜牌数和总数
 * - 前三个位置显示对应的图片
 *
 * 使用场景：奖牌榜展示
 */
class MedalAdapter(context: Context) :
    RecyclerView.Adapter<NewsCardViewHolder>() {
    // 存储所有奖牌数据的列表
    val medals = ArrayList<Medal>()

    var selectedPosition: Int? = -1

    var lastCountry: String? = null
    var selectedCountry: String? = null

    // 上下文，用于加载布局
    val context: Context = context

    /**
     * 创建 ViewHolder
     *
     * @param parent 父容器
     * @param viewType 视图类型
     * @return 新的 ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsCardViewHolder {
        // 加载卡片布局
        val view = LayoutInflater.from(context).inflate(
            R.layout.card_item,
            parent,
            false
        )

        // 创建 ViewHolder 并初始化各个UI组件
        val holder = NewsCardViewHolder(view)
        // The generic card layout is reused: title holds the country, source, time and comment
        // hold gold, silver and bronze, and action holds the total.
        holder.imageView = view.findViewById(R.id.card_image)
        holder.titleView = view.findViewById(R.id.card_title)
        holder.sourceView = view.findViewById(R.id.card_source)        // 数量（转为文本显示）
        holder.timeView = view.findViewById(R.id.card_time)            // 数量（转为文本显示）
        holder.commentView = view.findViewById(R.id.card_comment)      // 数量（转为文本显示）
        holder.actionView = view.findViewById(R.id.card_action)        // 总数（转为文本显示）

        view.context.resources.getDimensionPixelSize(2131165546)

        // 为整个视图设置触摸监听器，实现全局触摸反馈
        view.setOnTouchListener(TouchFeedbackListener(
            view,
            9
        ))
        // All holder views are assigned before returning, so onBindViewHolder can use them without
        // null checks.
        return holder
    }

    /**
     * 绑定数据到 ViewHolder
     *
     * @param holder ViewHolder
     * @param position 数据位置
     */
    override fun onBindViewHolder(holder: NewsCardViewHolder, position: Int) {
        // 获取当前位置的奖牌数据
        val medal = medals[position]

        // 设置金牌、银牌、铜牌、总数
        medal.let {
            // Counts are plain decimal text, e.g. gold 40 shows as "40".
            holder.sourceView.text = it.gold.toString()
            holder.timeView.text = it.silver.toString()
            holder.commentView.text = it.bronze.toString()
            // The total is shown as stored in Medal, not summed from the three counts here.
            holder.actionView.text = it.total.toString()
        }

        // 位置 0、1、2 各显示一张对应的图片
        when (position) {
            // Only the first three rows set an image; any later row has its image cleared.
            0 -> {
                holder.imageView.setImageResource(R.drawable.flag_usa)
            }
            1 -> {
                holder.imageView.setImageResource(R.drawable.flag_china)
            }
            2 -> {
                holder.imageView.setImageResource(R.drawable.flag_azerbaijan)
            }
            else -> {
                holder.imageView.setImageDrawable(null)
            }
        }

        // 设置国家/地区名称
        holder.titleView.text = medal.country

        // 给整个卡片设置点击监听器
        holder.itemView.setOnClickListener(
            ActionClickListener(this, 17)
        )
    }

    /**
     * 获取卡片条目总数
     *
     * @return 奖牌列表条目数量
     */
    override fun getItemCount(): Int = medals.size

    /** Shows the medal table; the see-more link and the channel are not used by this table. */
    fun updateData(list: List<Medal>, seeMoreUrl: String?, channelId: String?, channelRank: Int) {
        medals.clear()
        medals.addAll(list)
        notifyDataSetChanged()
    }
}
