package service

/** The key under which the global search's own service is registered in ServiceRegistry. */
interface GlobalSearchService
