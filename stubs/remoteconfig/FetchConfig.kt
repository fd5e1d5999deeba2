// Firebase remote config's fetch settings (firebase-config is refused by the registry): the shortest time
// between two fetches, 12 hours unless set.
package remoteconfig

class FetchConfig(val minimumFetchIntervalInSeconds: Long = 43200L)
