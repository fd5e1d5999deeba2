// Stand-in for miuix's list spring-back helper (the miuix UI library is not served): the list and
// the SpringBackLayout around it, whose spring-back is turned off when the list fills it exactly.
package app.ui

import android.widget.AbsListView
import miuix.springback.view.SpringBackLayout

class SpringListController(@JvmField val listView: AbsListView, @JvmField val springLayout: SpringBackLayout)
