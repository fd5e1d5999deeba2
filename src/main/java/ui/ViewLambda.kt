package ui

/** The news pager's page listener as the zero page names it: ListenerAdapter's (view, kind) form. */
typealias ViewLambda = camera.capture.ListenerAdapter
