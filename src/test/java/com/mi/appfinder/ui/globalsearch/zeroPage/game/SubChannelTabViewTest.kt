/*
 * Robolectric tests that build a SubChannelTabView, give it categories and click a tab, then check
 * the view's visibility, its tab count, what the selection listener receives and which tab name
 * carries the selected color. Both tests read each tab's name through the category_name TextView
 * inside each child of categoriesContainer.
 */
package com.mi.appfinder.ui.globalsearch.zeroPage.game

import android.view.View
import android.widget.TextView
import com.mi.appfinder.ui.R
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.CategoryItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SubChannelTabViewTest {

    @Test
    fun tappingATabSelectsItAndTellsTheListener() {
        val context = RuntimeEnvironment.getApplication()
        val view = SubChannelTabView(context)
        // The view stays hidden until it has categories.
        assertEquals(View.GONE, view.visibility)
        val picked = ArrayList<CategoryItem>()
        view.setOnCategorySelectedListener { picked.add(it) }
        val items = listOf(CategoryItem("popular", "Popular"), CategoryItem("recent", "Recent"), CategoryItem("rpg", "RPG"))
        view.setCategories(items)

        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(View.VISIBLE, view.expandButton.visibility)
        assertEquals(3, view.categoriesContainer.childCount)
        view.categoriesContainer.getChildAt(1).performClick()

        // Only items[1] was reported, so setting the categories did not call the listener and the
        // click called it once.
        assertEquals(listOf(items[1]), picked)
        val name = { i: Int -> view.categoriesContainer.getChildAt(i).findViewById<TextView>(R.id.category_name)!! }
        assertEquals(context.getColor(R.color.gs_subtab_selected), name(1).currentTextColor)
        assertEquals(context.getColor(R.color.gs_subtab_unselected), name(0).currentTextColor)
    }

    @Test
    fun aTabAfterOneWithoutANameIsTheOneHighlighted() {
        val context = RuntimeEnvironment.getApplication()
        val view = SubChannelTabView(context)
        // A category without a name gets no tab, so the tabs are Recent and RPG.
        view.setCategories(listOf(CategoryItem("popular", ""), CategoryItem("recent", "Recent"), CategoryItem("rpg", "RPG")))
        assertEquals(2, view.categoriesContainer.childCount)
        // Child 1 holds RPG, which is third in the list passed in. The selected color must follow
        // the clicked child, so Recent at child 0 stays unselected.
        view.categoriesContainer.getChildAt(1).performClick()

        val name = { i: Int -> view.categoriesContainer.getChildAt(i).findViewById<TextView>(R.id.category_name)!! }
        assertEquals(context.getColor(R.color.gs_subtab_selected), name(1).currentTextColor)
        assertEquals(context.getColor(R.color.gs_subtab_unselected), name(0).currentTextColor)
    }
}
