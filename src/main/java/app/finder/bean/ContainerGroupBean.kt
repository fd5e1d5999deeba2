package app.finder.bean

import com.mi.appfinder.common.bean.FinderContainer

/** A source's result container with the view type its rows are shown with. */
class ContainerGroupBean(@JvmField val layoutType: Int, @JvmField val container: FinderContainer)
