package api

/**
 * What an API call action ends with: a result or an input error, each read back as a map.
 */
abstract class ApiCallOutcome {
    abstract fun toMap(): LinkedHashMap<String, Any?>
}
