package app.lambda

/** The AI engine's result callback of one feature, picked by kind (5: global search). */
class CallbackGroup(val kind: Int)
