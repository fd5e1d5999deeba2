// Firebase remote config's throttled-fetch error (firebase-config is refused by the registry).
package configerrors

class ThrottledException : Exception("Fetch was throttled.")
