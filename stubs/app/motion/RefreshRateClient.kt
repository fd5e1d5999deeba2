// Stand-in for miuix's refresh-rate client (a view or window asking for a display rate).
package app.motion

interface RefreshRateClient
