package app.finder.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

/**
 * Singleton shared by the adapters. It holds the card order and per-card item counts used to turn
 * a row position into an absolute list position.
 */
object CardScrollTracker {
    var recyclerRef: WeakReference<RecyclerView>? = null
    var cardQueue: List<String>? = null
    var cardMap: Map<String, Int>? = null
    val cardOrder = ArrayList<String>()
    val cardHeights = LinkedHashMap<String, Int>()
    /**
     * 1-based. It stays at its last value when updateVisiblePage bails out early.
     */
    var visiblePage: Int = 1

    // The result page's names: the card order and item counts waiting to be merged, the merged
    // counts, and the cards now laid out.
    var pendingCards: List<String>?
        get() = cardQueue
        set(value) {
            cardQueue = value
        }
    var pendingPositions: Map<String, Int>?
        get() = cardMap
        set(value) {
            cardMap = value
        }
    val positions: LinkedHashMap<String, Int>
        get() = cardHeights
    val visibleCards: ArrayList<String>
        get() = cardOrder

    /** Follows a bound card's view: the visible page is worked out from it. */
    fun track(view: View, source: String) {
        updateVisiblePage(view)
    }

    fun setCardHeight(height: Int, type: String) {
        cardHeights[type] = height
    }

    fun indexOfCard(cardType: String): Int {
        return cardOrder.indexOf(cardType)
    }

    // Adds the item counts of all cards placed before the given card to the position.
    fun getCardOffset(pageIndex: Int, cardType: String): Int {
        val idx = cardOrder.indexOf(cardType)
        // An unknown card type adds no offset, so the position is returned unchanged.
        if (idx == -1) return pageIndex
        var offset = pageIndex
        // Example: order [A, B, WEB_SEARCH], heights A=3, B=2, pageIndex 4 gives 4+3+2 = 9. A card
        // with no recorded height adds 0.
        for (list in cardOrder.subList(0, idx)) {
            offset += cardHeights[list] ?: 0
        }
        return offset
    }

    @JvmStatic
    fun setRecyclerView(recyclerView: RecyclerView) {
        // Weak, so this singleton does not keep the RecyclerView alive after its screen is gone.
        recyclerRef = WeakReference<RecyclerView>(recyclerView)
    }

    // Works out which screen-high page of the list the center of the view is on.
    fun updateVisiblePage(adapter: View?) {
        if (adapter == null) return
        val recyclerView = recyclerRef?.get() ?: return
        val height = recyclerView.height
        // A zero height would divide by zero below.
        if (height <= 0) return

        val viewLocation = IntArray(2)
        adapter.getLocationOnScreen(viewLocation)
        val recyclerLocation = IntArray(2)
        recyclerView.getLocationOnScreen(recyclerLocation)

        val centerY = (viewLocation[1] - recyclerLocation[1]) + (adapter.height / 2)
        val scrollY = recyclerView.computeVerticalScrollOffset() + centerY
        // Example: height 1000, scroll offset 1500, centerY 200 gives 1700/1000 + 1 = page 2.
        visiblePage = Math.max(1, (scrollY / height) + 1)
    }
}
