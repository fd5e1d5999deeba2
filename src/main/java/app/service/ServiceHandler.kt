package app.service

/** A handler registered for one service type. */
interface ServiceHandler
