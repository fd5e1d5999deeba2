package app.async

import androidx.activity.result.f_2
import app.convert.CallbackTask
import io.branch.search.internal.N_2
import io.branch.search.internal.rawsqlite.BundleUpdateService
import io.branch.search.internal.rawsqlite.p_2
import io.branch.search.internal.services.c_2

/**
 * Branch SDK and AndroidX lambdas run as DispatchFunction's selectors 0 to 3
 * (a bundle update, a raw SQLite read, a collection's iterator, an activity result launcher's lambda); nothing in the
 * project creates those selectors. Kept here whole, left out of the build.
 */
class DispatchFunctionLib(val selector: Int) : (Any?) -> Any? {
  override  fun invoke(x: Any?): Any? {
    return when (this.selector) {
      0 -> return BundleUpdateService.a(x as c_2)
      1 -> return p_2.a(x as N_2)
      2 -> return (x as CallbackTask).iterator()
      3 -> return f_2.m.invoke()
      else -> null
    }
  }
}
