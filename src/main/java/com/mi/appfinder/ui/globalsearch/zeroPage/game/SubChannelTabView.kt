/*
 * Shows a horizontal, scrollable row of category tabs and an expand button that opens a
 * bottom-sheet chip list of the same categories. setCategories rebuilds the row from a list and
 * tags each tab view with its CategoryItem. updateSelection restyles every tab from those tags and
 * registers a CategoryTabScroller on the container's layout pass. Tab taps and chip picks both go
 * through updateSelection before categoryListener, so the row already shows the pick when the host
 * hears of it. selectedCategory is kept across setCategories calls and decides both which tab
 * looks selected and whether the scroll view resets to its start.
 */
package com.mi.appfinder.ui.globalsearch.zeroPage.game

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mi.appfinder.ui.R
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.CategoryItem
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.tabscroll.CategoryTabScroller

class SubChannelTabView @JvmOverloads constructor(
    context: Context, 
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs, 0) {
    companion object {
        const val INITIAL_INDEX = 0
    }
    
    // UI组件
    lateinit var categoriesContainer: LinearLayout
    lateinit var categoriesScrollView: StartAlignedHorizontalScrollView
    lateinit var expandButton: ImageView
    
    // 数据
    var categories: List<CategoryItem> = emptyList()
        /**
         * Only setCategories writes this list, and the dialog's chip indexes map straight into it.
         */
        private set
    /**
     * Kept across setCategories calls: while it is null, the next setCategories forces the row
     * back to its start, and once it is set that reset is suppressed.
     */
    private var selectedCategory: CategoryItem? = null
    
    // 回调
    private var categoryListener: ((CategoryItem) -> Unit)? = null
    
    // 分类选择弹窗
    private val categoryDialog = BottomSheetDialog(context)
    
    /**
     * The layout must be inflated into this view before the findViewById lookups below, and the
     * view stays GONE until setCategories supplies a non-empty list.
     */
    init {
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.view_sub_channel_tab, this, true)
        
        // 初始化UI组件
        categoriesContainer = findViewById<LinearLayout>(R.id.categories_container)!!
        categoriesScrollView = findViewById<StartAlignedHorizontalScrollView>(R.id.categories_scroll_view)!!
        expandButton = findViewById<ImageView>(R.id.btn_expand)!!
        
        // 设置横向渐隐边缘
        categoriesScrollView.isHorizontalFadingEdgeEnabled = true
        // The fade length is in pixels, so the edge does not scale with screen density.
        categoriesScrollView.setFadingEdgeLength(100)
        
        // 设置展开按钮点击事件
        expandButton.setOnClickListener {
            showCategoryDialog()
        }
        
        categoriesScrollView.setOnTouchListener(ConsumingTouchListener())
        
        // 没有分类数据前先隐藏
        visibility = View.GONE
    }
    
    /**
     * 设置分类列表
     * @param categories 分类数据列表
     */
    fun setCategories(categories: List<CategoryItem>) {
        // Stored before the empty check, so an empty list also empties what the chip dialog would
        // list.
        this.categories = categories
        
        // 如果没有分类，隐藏整个视图
        if (categories.isEmpty()) {
            visibility = View.GONE
            return
        }
        
        // 如果有分类，显示视图
        visibility = View.VISIBLE
        
        // 只有当标签数量大于等于3个时才显示展开按钮
        expandButton.visibility = if (categories.size >= 3) View.VISIBLE else View.GONE
        
        // 如果selectedCategory不是null，说明不是第一次加载
        if (selectedCategory != null) {
            // 确保不会自动滚动到第一个位置
            categoriesScrollView.autoScrollToStartOnFirstLayout = false
        }
        
        // 清空容器
        categoriesContainer.removeAllViews()
        
        // 添加分类项
        categories.forEach { category ->
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_sub_channel_tab, categoriesContainer, false)
            
            // The name view must exist in the item layout, while the icon view is looked up as
            // nullable and only touched through safe calls.
            val nameTextView = itemView.findViewById<TextView>(R.id.category_name)!!
            val iconImageView = itemView.findViewById<ImageView>(R.id.category_icon)
            
            // 设置分类名称
            nameTextView.text = category.name
            // The tag is set on every inflated view, but only views that pass the name check below
            // reach the container where updateSelection reads it.
            itemView.tag = category
            
            // 判断是否选中
            val isSelected = category.id == selectedCategory?.id
            
            // 只有当分类ID为tiktok_sports时才显示图标
            if (category.id == "tiktok_sports") {
                // The icon tab hides its text, but the text is still set above, so the tab is kept
                // only if its name is non-empty.
                nameTextView.visibility = View.GONE
                iconImageView?.visibility = View.VISIBLE
                // 根据选中状态设置图标
                iconImageView?.setImageResource(
                    if (isSelected) R.drawable.icon_tiktok_sports_selected 
                    else R.drawable.icon_tiktok_sports_normal
                )
            } else {
                // 根据选中状态设置字体样式和颜色
                if (isSelected) {
                    // 选中状态：加粗字体
                    nameTextView.setTextColor(context.getColor(R.color.gs_subtab_selected))
                    nameTextView.typeface = resources.getFont(R.font.poppins_semibold)
                } else {
                    // 未选中状态：中等字体
                    nameTextView.setTextColor(context.getColor(R.color.gs_subtab_unselected))
                    nameTextView.typeface = resources.getFont(R.font.poppins_medium)
                }
            }
            
            // 设置点击事件
            itemView.setOnClickListener {
                // updateSelection runs with smoothScroll left at false, so a tab tap scrolls
                // without animation before the listener is told.
                updateSelection(category)
                // 通知分类选择回调
                categoryListener?.invoke(category)
            }
            
            // 只添加名称不为空的标签
            val nameView = itemView.findViewById<TextView>(R.id.category_name)!!
            val categoryName = nameView.text
            // The text is read back from the view, so a category with a null or empty name gets no
            // tab, yet it still appears in the dialog's chip list.
            if (categoryName != null && categoryName.length != 0) {
                categoriesContainer.addView(itemView)
            }
        }
        
        // 如果之前没有选中的分类，强制滚动到起始位置并显示起始内容
        if (selectedCategory == null) {
            // 标记为第一次加载，确保滚动到起始位置
            categoriesScrollView.autoScrollToStartOnFirstLayout = true
            // 重置滚动状态，确保在第一次布局后滚动到起始位置
            categoriesScrollView.scrolledOnFirstLayout = false
            // A fresh layout pass is requested so the scroll view's first-layout handling runs
            // again with the flags just reset.
            categoriesScrollView.requestLayout()
        }
    }
    
    /**
     * 设置分类选择监听器
     * @param listener 分类选择回调
     */
    fun setOnCategorySelectedListener(listener: (CategoryItem) -> Unit) {
        // Only one listener is kept, and setting a new one replaces the old one.
        categoryListener = listener
    }
    
    /**
     * 更新选中状态
     */
    fun updateSelection(category: CategoryItem, smoothScroll: Boolean = false) {
        // 更新当前选中的分类
        selectedCategory = category
        
        // 更新所有标签的选中状态
        for (i in 0 until categoriesContainer.childCount) {
            val itemView = categoriesContainer.getChildAt(i)
            val nameTextView = itemView.findViewById<TextView>(R.id.category_name)!!
            val iconImageView = itemView.findViewById<ImageView>(R.id.category_icon)
            
            // Each child carries its category as its tag, so skipped tabs do not shift the match.
            val currentCategory = itemView.tag as? CategoryItem
            // A child without a CategoryItem tag gets a null currentCategory and is styled in the
            // text branch below.
            val isSelected = currentCategory?.id == selectedCategory?.id
            
            // 只有当标签ID为tiktok_sports时才显示图标
            if (currentCategory?.id == "tiktok_sports") {
                nameTextView.visibility = View.GONE
                iconImageView?.visibility = View.VISIBLE
                // 根据选中状态设置图标
                iconImageView?.setImageResource(
                    if (isSelected) R.drawable.icon_tiktok_sports_selected 
                    else R.drawable.icon_tiktok_sports_normal
                )
            } else {
                // 其他标签仍显示文字
                nameTextView.visibility = View.VISIBLE
                // setCategories never sets visibility for text tabs, so this branch is what turns
                // the text on and the icon off.
                iconImageView?.visibility = View.GONE
                
                if (isSelected) {
                    nameTextView.setTextColor(context.getColor(R.color.gs_subtab_selected))
                    nameTextView.typeface = resources.getFont(R.font.poppins_semibold)
                } else {
                    nameTextView.setTextColor(context.getColor(R.color.gs_subtab_unselected))
                    nameTextView.typeface = resources.getFont(R.font.poppins_medium)
                }
            }
        }
        
        // 找到选中项的索引
        val selectedIndex = (0 until categoriesContainer.childCount).indexOfFirst {
            (categoriesContainer.getChildAt(it).tag as? CategoryItem)?.id == selectedCategory?.id
        }
        // The index counts container children, not categories, so skipped tabs shift it; for
        // example, categories [a, unnamed, c] give children [a, c], and selecting c scrolls to
        // index 1. A new CategoryTabScroller is registered on every call.
        if (selectedIndex >= 0 && selectedIndex < categoriesContainer.childCount) {
            // 在布局完成后滚动到选中项
            categoriesContainer.viewTreeObserver.addOnGlobalLayoutListener(
                CategoryTabScroller(this, selectedIndex, smoothScroll)
            )
        }
    }
    
    /**
     * 显示分类选择对话框
     */
    private fun showCategoryDialog() {
        // It is inflated with a null parent because the BottomSheetDialog takes it as content
        // through setContentView.
        val dialogView = LayoutInflater.from(context)
            .inflate(R.layout.bottom_sheet_categories, null)
        
        // 设置ChipCloud
        val chipCloud = dialogView.findViewById<ChipCloud>(R.id.chip_cloud)!!
        
        // 准备分类名称列表
        val categoryNames = categories.map { it.name }.toTypedArray()
        
        // 设置Chips
        chipCloud.setChips(categoryNames)
        
        // 选中当前分类
        val selectedIndex = categories.indexOfFirst { it.id == selectedCategory?.id }
        // With no selection, or a selection missing from the current list, indexOfFirst gives -1
        // and no chip starts selected.
        if (selectedIndex >= 0) {
            chipCloud.setSelectedIndex(selectedIndex)
        }
        
        // 监听选择变化
        chipCloud.setListener { index, selected, fromUser ->
            if (selected && index >= 0 && index < categories.size) {
                // A chip pick restyles the tabs and scrolls smoothly, then tells categoryListener,
                // as a tab tap does.
                updateSelection(categories[index], smoothScroll = true)
                // The index is checked against categories, not the container, because the chips
                // are built from the full list.
                categoryListener?.invoke(categories[index])
            }
        }
        
        // 设置弹窗内容
        categoryDialog.setContentView(dialogView)
        
        // 显示弹窗
        categoryDialog.show()
    }
    
    // 内部类：消费触摸事件，防止事件传递到底层
    private class ConsumingTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (v != null && event != null) {
                // Returning true from a touch listener stops the view's own onTouchEvent from
                // running, so it is called here to keep scrolling working. True is returned even
                // when the view or event is null.
                v.onTouchEvent(event)
            }
            // 始终返回true，表示事件已被消费，不再传递给底层View
            return true
        }
    }
    
}
