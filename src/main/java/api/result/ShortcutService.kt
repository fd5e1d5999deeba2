package api.result

/** Pulls the shortcuts of the given packages (all when null) for one user. */
interface ShortcutService {
    suspend fun pullShortcutData(packages: List<String>?, userSerial: Long): List<Map<String, Any?>>
}
