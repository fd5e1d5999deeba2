// Small replacement for Firebase remote config's config container (firebase-config is refused by the
// registry): the configs as JSON.
package configstore

import org.json.JSONObject

class ConfigValues(val json: JSONObject)
