/*
 * An okio Timeout that ignores every deadline and timeout request and never throws when checked.
 */
package bytestring

import java.util.concurrent.TimeUnit
import okio.Timeout

class NoOpTimeout : Timeout() {
  override fun deadlineNanoTime(deadlineNanoTime: Long): Timeout = this

  override fun timeout(timeoutNanos: Long, unit: TimeUnit): Timeout = this

  override fun throwIfReached() {
  }
}
