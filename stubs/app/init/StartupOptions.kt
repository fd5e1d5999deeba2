// Stand-in for the Google Measurement SDK's start-up options (the SDK's internals are not served):
// what the upload service is started with.
package app.init

class StartupOptions(@JvmField val appId: String? = null)
