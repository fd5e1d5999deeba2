package io.branch.search.internal.sync

import android.os.UserHandle

/**
 * Contains all the logic for processing sync events.
 */
internal class SyncManager {
    /**
     * The current profiles, and the packages that belong to each of them.
     */
    private var profiles = mutableMapOf<Long, ProfileInfo>()

    /**
     * Trigger an [onProfileRemoved] event.
     */
    private fun dispatchProfileRemoved(profileId: Long) = launchCoroutine {
        listeners.fastAsync { onProfileRemoved(profileId) }
    }

    /**
     * Trigger an [onProfileAdded] event for a profile seen for the first time.
     */
    private fun dispatchProfileAdded(
        profileUser: UserHandle,
        apps: ProviderApps
    ) = launchCoroutine {
        listeners.fastAsync {
            onProfileAdded(profileUser, apps)
        }
    }

    /**
     * Trigger an [onProfileAdded] event with the apps added to and removed from the profile.
     */
    private fun dispatchProfileAdded(
        profileUser: UserHandle,
        addedApps: ProviderApps?,
        removedApps: Apps?
    ) = launchCoroutine {
        listeners.fastAsync {
            onProfileAdded(profileUser, addedApps, removedApps)
        }
    }

    /**
     * Triggers an [onPackageRemoved] event.
     */
    private fun dispatchPackageRemoved(packageName: String, user: UserHandle) = launchCoroutine {
        listeners.fastAsync { onPackageRemoved(packageName, user) }
    }

    /**
     * Triggers an [onPackageChanged] event with the current apps of the package.
     */
    private fun dispatchPackageChanged(
        packageName: String,
        user: UserHandle,
        apps: Apps
    ) = launchCoroutine {
        listeners.fastAsync { onPackageChanged(packageName, user, apps) }
    }

    /**
     * Triggers an [onPackageChanged] event with the added and removed apps.
     */
    private fun dispatchPackageChanged(
        packageName: String,
        user: UserHandle,
        added: Apps?,
        removed: Apps?
    ) = launchCoroutine {
        listeners.fastAsync { onPackageChanged(packageName, user, added, removed) }
    }

    /**
     * An event that signals that we want to remove a particular profile, by [profileId].
     */
    private fun onProfileRemoved(profileId: Long) = launchCoroutine {
        Log.i("Handling PROFILE_REMOVED event for $profileId")
        // Dispatches only when the removed profile was known and active: an unknown id gives null
        // and an inactive one gives true, so neither reaches listeners, though the entry is
        // dropped either way.
        if (profiles.remove(profileId)?.status?.isNotActive() == false) {
            dispatchProfileRemoved(profileId)
        }
    }

    /**
     * An event that signals that we want to add a particular user, by [newProfile].
     * Note that even though the name is different, this is an update event.
     */
    private fun onProfileAdded(newProfile: UserHandle) = launchCoroutine {
        Log.i("Handling PROFILE_ADDED event for $newProfile")
        registry.withProfile(newProfile) { profileName, allApps ->
            val profileId = newProfile.getSerialNumber()
            val profile = profiles[profileId]
            if (profile == null) {
                // On first sight the package names are stored, and the full app list goes out as
                // added instead of a diff.
                profiles[profileId] = ProfileInfo.new(
                    profileId = profileId,
                    name = profileName,
                    packages = allApps.map { it.packageName }.toMutableList()
                )
                dispatchProfileAdded(newProfile, allApps)

                // Count apps from the profile.
                dataLogger.count(DataKey.InstalledAppsWork, allApps.size)
            } else {
                // A known but inactive profile is announced to listeners as a user again before
                // its package changes are reported.
                if (profile.status.isNotActive()) {
                    listeners.fastAsync { onUserAdded(newProfile) }
                }

                val providerPackages = allApps.mapAsync { it.packageName }
                // Removed apps are the stored package names absent from the current list, resolved
                // to apps for this profile.
                val removed = profile.packages
                    .filter { existing ->
                        // Keep only the packages that are no longer installed.
                        providerPackages.none { existing == it }
                    }.toApps(newProfile, registry)
                val added = allApps
                    .filterNot { provider ->
                        // Drop the packages that were already known for this profile.
                        profiles[profileId]?.packages?.any {
                            provider.packageName == it
                        } ?: true
                    }
                // Marked active only after the diff, so a later PROFILE_REMOVED dispatches an
                // event for it.
                profile.status = ProviderStatus.Active
                dispatchProfileAdded(newProfile, added, removed)
            }
        }
    }

    /**
     * An event that signals that we want a particular package to be removed for [user].
     */
    private fun onPackageRemoved(packageName: String, user: UserHandle) = launchCoroutine {
        dispatchPackageRemoved(packageName, user)
        Log.i("Package removed: $user, $packageName")
        // Clamped at zero, so a count of 0 stays 0 rather than becoming -1.
        dataLogger.count(
            key = user.appsCountDataKey,
            count = (dataLogger.get(user.appsCountDataKey) - 1).coerceAtLeast(0)
        )
    }

    /**
     * An event that signals that we want to add a particular package for [user].
     */
    private fun onPackageAdded(newPackage: String, user: UserHandle) = launchCoroutine {
        dataLogger.count(
            key = user.appsCountDataKey,
            count = (dataLogger.get(user.appsCountDataKey) + 1).coerceAtLeast(0)
        )

        // We obtain the current package details.
        val allApps = registry.withUser(user) { apps ->
            apps.filter { it.packageName == newPackage }
        }

        // If no app has that package name, the package is treated as removed.
        if (allApps.isEmpty()) {
            dispatchPackageRemoved(newPackage, user)
        } else {
            dispatchPackageChanged(newPackage, user, allApps)
        }
    }

    /**
     * An event that signals that the backing package changed from [oldPackage] to [newPackage].
     * The apps of [newPackage] are reported as added and those of [oldPackage] as removed.
     */
    private fun onPackageChanged(
        currentProfile: UserHandle,
        oldPackage: String?,
        newPackage: String?
    ) = launchCoroutine {
        // Setting or clearing a provider (either side null) dispatches nothing.
        oldPackage ?: return@launchCoroutine
        newPackage ?: return@launchCoroutine

        // We obtain the current package details.
        val (oldApps, newApps) = registry.withUser(currentProfile) { apps ->
            apps.filter { it.packageName == oldPackage } to apps.filter { it.packageName == newPackage }
        }

        // When the new package has no apps nothing is dispatched, so the old package's apps are
        // not reported as removed either.
        if (newApps.isEmpty() && oldPackage != null) {
            return@launchCoroutine
        }

        // The event carries the old package name, with the new package's apps as added and the old
        // one's as removed.
        dispatchPackageChanged(oldPackage, currentProfile, newApps, oldApps)
    }

    /**
     * Called when the default provider changed from [before] to [after].
     */
    fun onLockerProviderChanged(before: String?, after: String?) {
        onPackageChanged(registry.myProfile, before, after)
    }

    /**
     * Notifies the listeners that all icons associated with the [packageName] are removed.
     */
    suspend fun removeIconProvider(packageName: String) {
        // Listeners get a removal of the package, then its current apps as added.
        listeners.fastAsync {
            onPackageRemoved(packageName, registry.myProfile)
            val apps = registry.withUser(registry.myProfile) { apps ->
                apps.filter { it.packageName == packageName }
            }
            onPackageChanged(packageName, registry.myProfile, apps, null)
        }
    }
}
