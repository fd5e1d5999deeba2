package service

/** The host's common services, registered in ServiceRegistry.services under this interface. */
interface ICommonService
