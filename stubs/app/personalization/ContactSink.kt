// Stand-in for Firebase Remote Config's personalization logger (firebase-config is refused by the
// registry): the source it logs arm assignments through (the deferred analytics connector) and the
// choice id logged last per key.
package app.personalization

class ContactSink(@JvmField val source: Source) {
    class Source(@JvmField val value: Any?) {
        @JvmField
        val loggedChoices: MutableMap<String, String> = HashMap()
    }
}
