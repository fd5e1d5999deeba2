// Stand-in for the ad SDK's banner loader callback (ad services are not rebuilt): told the ad's placement id.
package placement

interface PlacementCallback {
    fun onPlacementId(placementId: String)
}
