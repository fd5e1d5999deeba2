package app.state

/** The search's state holder, created lazily by ConfigTaskCallable's default branch. */
class SearchState
