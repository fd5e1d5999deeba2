// Small replacement for Firebase remote config's settings holder (firebase-config is refused by the registry):
// the metadata its settings are written to.
package remoteconfig

class ConfigHelper(val metadata: ConfigMetadata)
