/*
 * Stand-in for libjsijni, the native library that app.finder3.AppFinderHelper loads with
 * System.loadLibrary("jsijni"). No registry serves it; this empty library only lets that load
 * succeed on the build machine (the build compiles it into ${build.dir}/native for the tests).
 * It holds no native methods, since the app's code declares none.
 */
