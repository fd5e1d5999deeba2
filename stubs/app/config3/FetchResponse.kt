// Small replacement for Firebase remote config's fetch response (firebase-config is refused by the registry).
package app.config3

import configstore.ConfigValues

class FetchResponse(val values: ConfigValues?)
