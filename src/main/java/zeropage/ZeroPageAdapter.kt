/*
 * Fills a RecyclerView in one of two modes fixed at construction. In mode 0 the items are Banner
 * objects: each banner's style chooses its view type and layout, and binding hands the banner to
 * its holder. In any other mode the items are Game objects shown as match status rows, with a
 * logo, text and a formatted start time. updateData replaces the list and the see-more and channel
 * values, then redraws everything. Each click handler gets the adapter itself along with the item.
 */
package zeropage

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.fenvevik.MatchClickHandler
import app.news.BannerImageViewHolder
import app.zeropage.BannerViewHolderBase
import app.news.BannerMatchViewHolder
import app.news.MatchStatusViewHolder
import app.util7.AppUtils

import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Banner
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Game

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// viewType 0 shows banners, any other value shows match status items
class ZeroPageAdapter(
    val context: Context,
    val viewType: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list is untyped. Banner mode expects Banner items and the other mode Game items, and the
     * casts in getItemViewType and onBindViewHolder throw on anything else.
     */
    val items = ArrayList<Any>()

    var selectedIndex: Int? = -1

    var header: String? = null

    var seeMoreUrl: String? = null
    var channelId: String? = null
    var channelRank = -1

    /** Shows the items, and keeps the see-more link and the channel (id and rank) they are in. */
    fun updateData(list: List<Any>, seeMoreUrl: String?, channelId: String?, channelRank: Int) {
        items.clear()
        items.addAll(list)
        this.seeMoreUrl = seeMoreUrl
        this.channelId = channelId
        this.channelRank = channelRank
        // The whole list is redrawn because the items are replaced wholesale rather than changed
        // one by one.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = when (viewType) {
        0 -> items.size

        else -> items.size
    }



    override fun getItemViewType(position: Int): Int = when (viewType) {
        // In banner mode each banner's style becomes its view type, so one list can mix layouts.
        // In the other mode every item gets the default type.
        0 -> (items[position] as Banner).style

        else -> super.getItemViewType(position)
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = context
        // The parameter viewType shadows the property, so this.viewType chooses the mode and
        // viewType chooses the banner style.
        return when (this.viewType) {

            0 -> {
                when (viewType) {
                    // Style 606 uses the match banner layout and 607 the image banner layout. Any
                    // other style falls back to the match banner layout.
                    606 -> {
                        val view =
                            LayoutInflater.from(context).inflate(R.layout.item_banner_match, parent, false)
                        BannerMatchViewHolder(
                            view
                        )
                    }

                    607 -> {
                        val view =
                            LayoutInflater.from(context).inflate(R.layout.item_banner_image, parent, false)
                        val holder = BannerImageViewHolder(
                            view
                        )

                        // The image holder's image view and corner radius are set here from the
                        // inflated view and its resources, after the holder is created.
                        holder.bannerImage = view.findViewById(R.id.banner_image)
                        val context = view.context
                        holder.cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.round_corner_radius)
                        holder
                    }

                    else -> {
                        val view =
                            LayoutInflater.from(context).inflate(R.layout.item_banner_match, parent, false)
                        BannerMatchViewHolder(
                            view
                        )
                    }
                }
            }

            else -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_match_status, parent, false)
                MatchStatusViewHolder(
                    view
                )
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> {
                // Needs every holder made in banner mode to be a banner page holder.
                val banner = holder as BannerViewHolderBase
                val bannerItems = items[position] as Banner
                banner.bind(bannerItems)
                // Banner clicks use handler code 7, while match rows below use 17; both pass the
                // bound item and this adapter.
                banner.itemView.setOnClickListener(MatchClickHandler(7, bannerItems, this))
                banner.itemView.contentDescription = bannerItems.url

            }

            else -> {
                val matchHolder = holder as MatchStatusViewHolder
                val items = items[position] as Game

                // The status text is compared with the holder's own labels. A status that matches
                // none of them sets no logo.
                val logoResId = when (items.status) {
                    matchHolder.liveLabel -> R.drawable.ic_sport_live
                    matchHolder.scheduledLabel -> R.drawable.ic_sport_up_next
                    matchHolder.finishedLabel -> R.drawable.ic_sport_finished
                    else -> -1
                }
                if (logoResId != -1) {
                    matchHolder.logoView.setImageResource(logoResId)
                }

                matchHolder.subtitleView.text = items.match


                matchHolder.statusView.text = items.sport
                val startTimeInvalid = 0L
                // A missing start time becomes 0, the epoch, so it still formats; with a UTC
                // default zone it shows 00:00.
                val startTimestamp = items.startTimestamp ?: startTimeInvalid
                // A new formatter is built on each bind, using the device's default locale and
                // time zone.
                val formatedTime =
                    SimpleDateFormat("HH:mm", Locale.getDefault()).apply {
                        timeZone = TimeZone.getDefault()
                    }.format(Date(startTimestamp))

                matchHolder.titleView.text = formatedTime
                val formatedTimeStr =
                    AppUtils.formatDateTime(items.startTimestamp ?: startTimeInvalid)
                matchHolder.scoreView.text = formatedTimeStr
                matchHolder.itemView.setOnClickListener(MatchClickHandler(17, items, this))



            }

        }
    }

}
