/*
 * Supplies one ImageHeaderFragment per entry of imageUrls to a ViewPager2 in the given activity.
 * Each fragment gets the URLs at its position, and a position past the end of either list receives
 * an empty string.
 */
package com.mi.ai.search.business.answers

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class ImagePagerAdapter(
    activity: AlteFenMixoutDetailActivity,
    val imageUrls: ArrayList<String>,
    val iconUrls: ArrayList<String>,
    val showIcon: Boolean
) : FragmentStateAdapter(activity.supportFragmentManager, activity.lifecycle) {

    override fun getItemCount(): Int = imageUrls.size

    override fun createFragment(position: Int): Fragment {
        val imageUrl = imageUrls.getOrElse(position) { "" }
        val iconUrl = iconUrls.getOrElse(position) { "" }
        return ImageHeaderFragment.newInstance(imageUrl, iconUrl, showIcon)
    }
}
