package app.probe

import app.cache.base.SearchTracerBase

/** A search task's probe event, e.g. local_rag_start with the query and search session id. */
class TaskProbeEvent(name: String) : SearchTracerBase(name)
