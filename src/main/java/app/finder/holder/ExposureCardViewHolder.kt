/*
 * Binds a one-item card whose binding logs a per-card impression and starts a permission request.
 * bindCard posts a b_per_card_imp event tagged with the report type, then asks the UiController
 * for the context to request the given permissions, passing a NewsCardPageAdapter built from the
 * same arguments as the callback. If no controller exists for the context, only the event is
 * logged.
 */
package app.finder.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.cache.base.BPerCardImpEvent
import search.callback.SelectionListener
import app.search.ui.UiController

class ExposureCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), CardNode {
    /**
     * Request code passed along with the permission request.
     */
    val impressionType = 20021
    val cardContainer: ConstraintLayout = itemView.findViewById(R.id.card_news)
    val iconLeft: AppCompatImageView = itemView.findViewById(R.id.iv_top_icon)
    val iconRight: AppCompatImageView = itemView.findViewById(R.id.search_back_button)
    val titleView: TextView = itemView.findViewById(R.id.mobile_package_name_label)
    val subtitleView: TextView = itemView.findViewById(R.id.title_text)
    val detailView: TextView = itemView.findViewById(R.id.sub_title)
    val badgeView: TextView = itemView.findViewById(R.id.btn_link_two)

    override fun getItemCount(): Int = 1

    fun bindCard(
        reportType: Int, 
        index: Int, 
        eventReceiver: SelectionListener, 
        context: Context, 
        eventName: String, 
        vararg args: String
    ) {
        BPerCardImpEvent("b_per_card_imp").apply { putParam("type", reportType.toString()) }
            .updateOnMainThread()
        
        // The vararg permissions are copied into a new array of nullable strings for the request.
        UiController.fromContext(context)?.requestPermissionsWithCallback(
            arrayOf<String?>(*args), impressionType, NewsCardPageAdapter(
                index,
                reportType,
                eventReceiver,
                context,
                eventName,
                args
            )
        )
    }

}
