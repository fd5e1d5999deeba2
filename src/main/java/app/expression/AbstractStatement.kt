package app.expression

/**
 * An event of a workflow run: a job in progress, completed, skipped or failed.
 */
abstract class AbstractStatement

typealias DagEvents = AbstractStatement
