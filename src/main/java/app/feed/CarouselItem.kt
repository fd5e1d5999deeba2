package app.feed

/** A text chunk of a local search that the AI chat request is given (BranchSearchTask.searchTrunks). */
typealias CarouselItem = String
