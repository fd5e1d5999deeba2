package model

/**
 * The state of one AI answer. The answer list branches on the ordinal, so the order stays.
 */
enum class AnswerStatus {
    WAITING, TYPING, STOP, MANUAL_STOP, ERROR, NETWORK_ERROR
}
