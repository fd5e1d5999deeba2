// Small replacement for Firebase's JSON encoder (firebase-encoders-json is not served): writes a value as
// JSON, through its registered encoder where one exists.
package app.encoder

import org.json.JSONObject
import java.io.Writer

class JsonEncoder(
    val writer: Writer,
    val objectEncoders: Map<Class<*>, (Any, JsonEncoder) -> Unit>,
    val valueEncoders: Map<Class<*>, (Any) -> String>,
    val fallbackEncoder: ((Any, JsonEncoder) -> Unit)?,
    val ignoreNullValues: Boolean
) {
    fun encodeBatch(body: Any?) {
        if (body == null) {
            if (!ignoreNullValues) writer.write("null")
            return
        }
        val objectEncoder = objectEncoders[body.javaClass]
        val valueEncoder = valueEncoders[body.javaClass]
        when {
            objectEncoder != null -> objectEncoder(body, this)
            valueEncoder != null -> writer.write(JSONObject.quote(valueEncoder(body)))
            fallbackEncoder != null -> fallbackEncoder.invoke(body, this)
            else -> writer.write(JSONObject.wrap(body)?.toString() ?: "null")
        }
    }

    fun finish() {
        writer.flush()
    }
}
