// Stand-in for Firebase Remote Config's fetched config container (firebase-config is refused by the
// registry): the config values and the personalization metadata per key.
package app.configs

import org.json.JSONObject

class FetchedConfig(@JvmField val configs: JSONObject, @JvmField val personalizationMetadata: JSONObject)
