package json

import android.text.TextUtils
import com.google.gson.Gson

/**
 * The JSON and string helpers of the configs: one shared Gson.
 */
object ConfigStringUtil {
    @JvmField
    val gson = Gson()

    /** null when the text is not JSON of that type. */
    @JvmStatic
    fun <T> fromJson(type: Class<T>, json: String?): T? =
        try {
            gson.fromJson(json, type)
        } catch (e: Exception) {
            null
        }

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun stringify(value: Any?): String = toJson(value)

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = TextUtils.isEmpty(text)
}
