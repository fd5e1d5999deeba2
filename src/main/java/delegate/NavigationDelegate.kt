package delegate

/** The host that opens what a workflow's result navigates to. */
interface NavigationDelegate
