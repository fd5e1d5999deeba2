package app.dispatch

import concurrent.callbacks.Completer

/** Holds the completer of a pending result until it is completed once. */
class PendingCompletion(@JvmField var completer: Completer<Any?>?)
