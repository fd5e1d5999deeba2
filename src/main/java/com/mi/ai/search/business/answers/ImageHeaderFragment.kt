/*
 * Shows a header image for an answer, optionally with a small source row that holds an icon and a
 * title. newInstance packs the three values into the argument Bundle, onCreate reads them back
 * into fields, and onViewCreated binds them to the inflated layout. The fragment therefore has to
 * be built through newInstance before it is attached.
 */
package com.mi.ai.search.business.answers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ui.util.UiUtils

class ImageHeaderFragment : Fragment() {
    private var imageUrl: String? = null
    private var iconUrl: String? = null
    private var showIcon = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        imageUrl = getArguments()?.getString("image_url")
        iconUrl = getArguments()?.getString("icon_url")
        // The !! throws when the fragment has no arguments at all. A Bundle without the key yields
        // false, which hides the source row.
        showIcon = getArguments()?.getBoolean("show_icon")!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_image_header_item, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val image = view.findViewById<ImageView>(R.id.header_image)
        val icon = view.findViewById<LinearLayout>(R.id.preference_source_layout)
        val iconImage = view.findViewById<ImageView>(R.id.preference_source_icon)
        val iconTitle = view.findViewById<TextView>(R.id.preference_source_title)

        // A null URL is turned into an empty string before loading.
        UiUtils.loadImageWithDefault(requireContext(), imageUrl.orEmpty(), image)
        // The icon is drawn as a 16 dp square, converted to pixels for the current screen.
        val iconSize = UiUtils.dpToPx(16)
        if (showIcon) {
            icon.setVisibility(View.VISIBLE)
            UiUtils.loadImageSized(requireContext(), iconUrl.orEmpty(), iconImage, iconSize, iconSize)
            iconTitle.setText(imageUrl)
        } else {
            // GONE rather than INVISIBLE, so the hidden row takes no space.
            icon.setVisibility(View.GONE)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(imageUrl: String?, iconUrl: String?, showIcon: Boolean): ImageHeaderFragment =
            ImageHeaderFragment().apply {
                // These keys must match the ones read back in onCreate.
                arguments = Bundle().apply {
                    putString("image_url", imageUrl)
                    putString("icon_url", iconUrl)
                    putBoolean("show_icon", showIcon)
                }
            }
    }
}
