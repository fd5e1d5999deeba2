package app.finder.model

import result.ActionEntry

/** One row of a result card: the view type it is shown with and the entry it shows. */
class ListItem(@JvmField val type: Int, @JvmField val entry: ActionEntry)
