/*
 * Shows a match banner with an event slug, two teams' flags, keys and scores, and a main image.
 * bind copies the text fields straight from the Banner and sends each of the three images through
 * loadImage, which applies the corner radius read once at construction.
 */
package app.news

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.search.ImageUtils.Companion.loadImageWithDefaults
import app.zeropage.BannerViewHolderBase
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Banner

class BannerMatchViewHolder(itemView: View) : BannerViewHolderBase(itemView) {
    val bannerImage: ImageView = itemView.findViewById(R.id.banner_image)
    val eventSlugView: TextView = itemView.findViewById(R.id.tv_event_slug)
    val team1Flag: ImageView = itemView.findViewById(R.id.iv_team1_flag)
    val team2Flag: ImageView = itemView.findViewById(R.id.iv_team2_flag)
    val team1Key: TextView = itemView.findViewById(R.id.tv_team1_key)
    val team2Key: TextView = itemView.findViewById(R.id.tv_team2_key)
    val team1Score: TextView = itemView.findViewById(R.id.tv_team1_score)
    val team2Score: TextView = itemView.findViewById(R.id.tv_team2_score)
    /**
     * Already in pixels, read once per holder from the hot_news_corner_radius dimension.
     */
    val cornerRadius = itemView.context.resources.getDimensionPixelSize(R.dimen.hot_news_corner_radius)

    override fun bind(banner: Banner) {
        eventSlugView.text = banner.optaEventSlug
        loadImage(team1Flag, banner.t1Flag, R.drawable.ic_default_image)
        team1Key.text = banner.t1Key
        team1Score.text = banner.t1Score
        loadImage(team2Flag, banner.t2Flag, R.drawable.ic_default_image)
        team2Key.text = banner.t2Key
        team2Score.text = banner.t2Score
        // The main image falls back to banner_background, while the flags use ic_default_image.
        loadImage(bannerImage, banner.img, R.drawable.banner_background)
    }

    fun loadImage(imageView: ImageView, url: String?, placeholder: Int) {
        // A null URL skips loading, so the view keeps what an earlier bind put there. Width and
        // height are read at bind time and are 0 if the view is not yet laid out.
        url?.let {
            loadImageWithDefaults(
                imageView.context,
                it,
                imageView,
                imageView.width,
                imageView.height,
                placeholder,
                null,
                placeholder,
                null,
                cornerRadius,
                null,
                null
            )
        }
    }
}
