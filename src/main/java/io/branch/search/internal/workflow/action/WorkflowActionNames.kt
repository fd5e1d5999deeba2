package io.branch.search.internal.workflow.action

/** Runs the workflows' queries on the raw SQL databases. */
internal typealias LocalDatabaseAction = RawSqlQueryDatabase

/** Runs the workflows' explicit SQL queries. */
internal typealias StringProvider = OverlayFadeState

/** Validates the ads of the workflows' results against the shortcut index. */
internal typealias ValidatedShortcutProvider = BestMatchClickHandler
