package adimage

/** The zero page's list adapter, which loads the banner ads' images (MultiKindCallback kind 23). */
typealias AdImageLoader = app.feed.ZeroPageListAdapter
