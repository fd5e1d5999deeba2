package app.zeropage

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Banner

/**
 * A page of a banner carousel: it shows one banner.
 */
abstract class BannerViewHolderBase(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(banner: Banner)
}
