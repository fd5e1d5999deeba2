// Small replacement for Firebase remote config's config storage client (firebase-config is refused by the
// registry): the app-private file its configs are written to.
package configstore

import android.content.Context

class ConfigStore(val fileStore: FileStore) {
    class FileStore(val context: Context, val fileName: String)
}
