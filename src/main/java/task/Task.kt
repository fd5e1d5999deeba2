package task

/** A click or step task that the zero page runs, such as the NLP guide's. */
typealias Task = () -> Any?
