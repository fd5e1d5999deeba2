package app.appset

/**
 * The parcel helpers of the app set service calls.
 */
object AppSetParcels {
    @JvmField
    val flag = 0
}
