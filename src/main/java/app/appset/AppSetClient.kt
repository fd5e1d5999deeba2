package app.appset

import app.gms.BaseServiceClient

/**
 * The app set id client, bound to the app set service.
 */
class AppSetClient(service: AppSetServiceProxy) : BaseServiceClient(service)
