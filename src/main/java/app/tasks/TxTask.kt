package app.tasks

/** The SSML importer's transaction runnable (kind 20: the link import) under the name the importer uses. */
typealias TxTask = app.search.SsmlImportTask
