package app.store

/** The search's store holder, created lazily by ConfigTaskCallable (type 11). */
class SearchStore
