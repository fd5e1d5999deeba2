/*
 * Holds one mutable reference, null at first, which Java code reads as a plain field.
 */
package app.delegates

class ServiceHolder {
    @JvmField
    var target: Any? = null

    constructor()
}
