package adimage

/** The zero page's list adapter, which loads the banner ads' images (analytics.j kind 23). */
typealias AdImageLoader = app.feed.ZeroPageListAdapter
