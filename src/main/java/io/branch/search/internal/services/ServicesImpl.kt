package io.branch.search.internal.services

/**
 * The services LocalInterface is built with.
 */
open class ServicesImpl : Services
