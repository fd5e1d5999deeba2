package app.finder.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ExtendsBean
import starter.ActivityStarter

/**
 * The two action buttons of a local file row: the primary one (built as (view, bean)) opens the
 * file, the secondary one (built as (bean, view)) shares it. A file without a content URI does
 * nothing.
 */
class BeanActionClickListener private constructor(
    private val bean: ExtendsBean,
    private val share: Boolean,
) : View.OnClickListener {
    constructor(view: ImageView, bean: ExtendsBean) : this(bean, false)
    constructor(bean: ExtendsBean, view: ImageView) : this(bean, true)

    override fun onClick(v: View) {
        val uri = bean.uri ?: return
        val intent = if (share) {
            Intent.createChooser(Intent(Intent.ACTION_SEND).setType(bean.mimeType).putExtra(Intent.EXTRA_STREAM, uri), null)
        } else {
            Intent(Intent.ACTION_VIEW).setDataAndType(uri, bean.mimeType)
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        ActivityStarter.start(v.context, intent)
    }
}
