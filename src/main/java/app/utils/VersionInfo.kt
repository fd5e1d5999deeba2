package app.utils

/** The camera-extensions version that CommonUtils.getVersion() gives. */
class VersionInfo
