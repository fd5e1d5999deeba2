package app.lambda

/** The AI engine's request handler of one feature, picked by kind (5: global search). */
class HandlerGroup(val kind: Int)
