package io.branch.search.internal.services

/**
 * The job services of the local side of the search core, as LocalInterface.getServices hands
 * them out.
 */
interface Services
