package newscard

// The zero page's news card names its list adapter and its page-selected follow-up task so.
typealias NewsCardHolder = app.feed.ZeroPageListAdapter
typealias PagerScrollTask = app.feed.ActionDefaults
