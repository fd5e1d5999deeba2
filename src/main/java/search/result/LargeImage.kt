/*
 * An image variant holding a Url plus an aspectRatio float.
 */
package search.result

internal data class LargeImage(
	val url: Url,
	val aspectRatio: Float
) : PseudoImage()
