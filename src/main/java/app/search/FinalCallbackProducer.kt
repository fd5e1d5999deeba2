package app.search

/**
 * One result of an observable (HistoryDao.liveData): the value its callbacks are told.
 */
class FinalCallbackProducer(@JvmField val value: Any?)
