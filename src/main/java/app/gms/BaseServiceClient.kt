package app.gms

/**
 * A client of a bound Play services service: [getService] is the proxy of the bound service.
 */
open class BaseServiceClient(private val service: Any) {
    fun getService(): Any = service
}
