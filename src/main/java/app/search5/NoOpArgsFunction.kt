/*
 * A three-argument function whose invoke does nothing, so each shared instance is a no-op; invoke
 * never reads the variant number.
 */
package app.search5

class NoOpArgsFunction(val variant: Int) : (Any?, Any?, Any?) -> Unit {
  // Every variant ignores its arguments.
  override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
  }

  companion object {
    @JvmField
    val ALL_STRING_ARGS = NoOpArgsFunction(0)
    @JvmField
    val LABEL_STRING_ARGS = NoOpArgsFunction(1)
    @JvmField
    val MAP_ARGS = NoOpArgsFunction(2)
  }
}
