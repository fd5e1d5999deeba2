package adapter

/** One of the engine's own builtin actions, by its kind. */
internal typealias StaticComponent = app.flow.internal.BuiltinAction
