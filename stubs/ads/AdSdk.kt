// Stand-in for the ad SDK's entry point that the zero page's banner row asks for its ad loader (ad services are not rebuilt).
package ads

class AdSdk {
    /** The banner ad loader; the stand-in has none, so no placement id is handed on. */
    fun loader(): Any? = null

    companion object {
        @JvmStatic
        val instance = AdSdk()
    }
}
