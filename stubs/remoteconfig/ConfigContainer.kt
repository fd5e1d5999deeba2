// Small replacement for Firebase remote config's fetched config (firebase-config is refused by the registry):
// the values and when they were fetched.
package remoteconfig

import java.util.Date

class ConfigContainer(val configs: Map<String, String>, val fetchTime: Date = Date())
