// Stand-in for Firebase's library version entry (firebase-common 20.0.0 has only an abstract one): a name
// and its version, as the user agent lists them.
package versions

data class LibraryVersion(val libraryName: String, val version: String) {
    companion object {
        /** The value as the user agent can carry it: spaces and slashes become underscores. */
        @JvmStatic
        fun safeValue(value: String): String = value.replace(' ', '_').replace('/', '_')
    }
}
