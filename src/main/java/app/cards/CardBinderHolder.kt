package app.cards

/**
 * Holds the card binder whose cards a posted task refreshes.
 */
class CardBinderHolder(@JvmField var binder: Any?)
