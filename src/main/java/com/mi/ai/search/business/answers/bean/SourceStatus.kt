package com.mi.ai.search.business.answers.bean

/**
 * The state of the sources (references and mixed-out media) of one answer.
 */
enum class SourceStatus {
    Start, Finish, Error
}
