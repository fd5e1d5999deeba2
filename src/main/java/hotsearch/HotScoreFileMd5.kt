package hotsearch

import app.async.DispatchFunction
import java.io.InputStream

/** Reads the downloaded hot score table (HotScoreRequestApi) and stores its items: DispatchFunction's kind 7. */
object HotScoreFileMd5 : (InputStream) -> Unit {
    override fun invoke(stream: InputStream) {
        DispatchFunction(7).invoke(stream)
    }
}
