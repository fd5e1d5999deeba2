package app.search.config

/**
 * A batch player's state.
 */
class BatchPlayerState
