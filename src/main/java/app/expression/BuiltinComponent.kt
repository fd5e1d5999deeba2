package app.expression

/** A step the engine itself provides (the builtin actions); a workflow update never unregisters it. */
interface BuiltinComponent
