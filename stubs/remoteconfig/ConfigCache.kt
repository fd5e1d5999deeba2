// Small replacement for Firebase remote config's config cache (firebase-config is refused by the registry):
// the last task that gave a container.
package remoteconfig

import com.google.android.gms.tasks.Task

class ConfigCache {
    var cachedTask: Task<ConfigContainer>? = null
}
