package navigation

import delegate.NavigationDelegate

/** The SDK's one navigation host, registered with the workflow engine. */
object NavigationHost : NavigationDelegate
