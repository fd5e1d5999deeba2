/*
 * A SearchRequests target holding an intent URI, tagged by its idHash.
 */
package app.search3

data class StandardIntent(
	val intentUri: String,
	val idHash: String
) : SearchRequests() {

	override fun getTag(): String {
		return idHash
	}

}
