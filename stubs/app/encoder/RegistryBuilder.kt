// Small replacement for Firebase's JSON encoder registry (firebase-encoders-json is not served): the encoders by type.
package app.encoder

class RegistryBuilder {
    val objectEncoders = HashMap<Class<*>, (Any, JsonEncoder) -> Unit>()
    val valueEncoders = HashMap<Class<*>, (Any) -> String>()
    var fallbackEncoder: ((Any, JsonEncoder) -> Unit)? = null
    var ignoreNullValues = false
}
