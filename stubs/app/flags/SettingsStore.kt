// Stand-in for the Google Measurement SDK's settings store (the SDK's internals are not served):
// the stand-in runtime keeps no settings beyond its defaults.
package app.flags

class SettingsStore
