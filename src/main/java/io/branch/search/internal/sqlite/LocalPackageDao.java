/*
 * Keeps the local_packages records of each user's apps in step with what is installed. Single
 * events arrive through upsert, markInstalled and markUninstalled, which read the stored row and
 * write a changed copy back through insert. syncInstalled compares a full installed list with one
 * user's stored rows, writes back the missing ones as uninstalled, edits the list in place, then
 * stores it with one insertAll. clearStaleUsers deletes the rows of users absent from a given
 * list.
 */
package io.branch.search.internal.sqlite;

import android.util.Log;


import io.branch.search.internal.analytics.AnalyticsLog;
import io.branch.search.internal.logger.api.BranchLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public abstract class LocalPackageDao {
    public abstract LocalPackage getPackage(String packageName, long userId);

    public abstract List<LocalPackage> getAll();

    public abstract List<LocalPackage> getAllRecords();

    public abstract List<LocalPackage> getByUser(Long userId);

    public abstract void insert(LocalPackage localPackage);

    public abstract void insertAll(List<LocalPackage> packages);

    public abstract void deleteForUser(long userId);

    public void upsert(LocalPackage localPackage, long userId) {
        // The lookup uses the userId argument, not localPackage.userId.
        LocalPackage existing = getPackage(localPackage.packageName, userId);
        if (existing != null) {
            // An existing row only has its installed flag and date updated, so the stored labels
            // are kept and the new labels are dropped.
            markInstalled(existing, localPackage.installedDate);
        } else {
            insert(localPackage);
        }
    }

    public void markInstalled(LocalPackage localPackage, long installedDate) {
        if (localPackage != null) {
            // A package already installed is left as it is, and only a log line is written.
            if (localPackage.isInstalled) {
                AnalyticsLog.log("LocalPackageDAO", "invoked markInstalled(...) but the package is already marked as installed");
                return;
            }
            // The first-install date, the uninstall date and the uninstall count carry over; only
            // the flag and the installed date change.
            insert(new LocalPackage(localPackage.packageName, localPackage.userId, localPackage.label, localPackage.relabeledName, true, localPackage.firstInstalledDate, installedDate, localPackage.uninstalledDate, localPackage.uninstallCount));
            return;
        }
        AnalyticsLog.log("LocalPackageDAO", "invoked markInstalled(...) but the package does not exist");
    }

    public void markInstalled(String packageName, long userId, long installDate) {
        LocalPackage pkg = getPackage(packageName, userId);
        if (pkg != null) {
            if (pkg.isInstalled) {
                AnalyticsLog.log("LocalPackageDAO", "invoked markInstalled(...) but the package is already marked as installed");
                return;
            }
            insert(new LocalPackage(pkg.packageName, pkg.userId, pkg.label, pkg.relabeledName, true, pkg.firstInstalledDate, installDate, pkg.uninstalledDate, pkg.uninstallCount));
            return;
        }
        AnalyticsLog.log("LocalPackageDAO", "invoked markInstalled(...) but the package does not exist");
    }

    public void markUninstalled(String packageName, long userId, long uninstalledDate) {
        LocalPackage pkg = getPackage(packageName, userId);
        if (pkg != null) {
            if (pkg.isInstalled) {
                // The count goes up by one: a row with count 2 is written back with 3 and the
                // given uninstall date.
                insert(new LocalPackage(pkg.packageName, pkg.userId, pkg.label, pkg.relabeledName, false, pkg.firstInstalledDate, pkg.installedDate, uninstalledDate, pkg.uninstallCount + 1));
                return;
            }
            AnalyticsLog.log("LocalPackageDAO", "invoked markUninstalled(...) but the package is already marked as uninstalled");
            return;
        }
        AnalyticsLog.log("LocalPackageDAO", "invoked markUninstalled(...) but the package does not exist");
    }

    public void syncInstalled(List<LocalPackage> installedPackages, Long userId, long syncTimestamp) {
        // installedPackages is edited in place, with entries replaced or removed, so it must be a
        // mutable list; each stored row is found in it by package name and user id.
        for (LocalPackage localPackage : getByUser(userId)) {
            int i = installedPackages.indexOf(localPackage);
            // A stored package missing from the list is written back as uninstalled at
            // syncTimestamp, with one more uninstall counted.
            if (i == -1) {
                BranchLogger.logDebug("LocalPackageDAO", "Package " + localPackage.packageName + " no longer installed.");
                LocalPackage localPackage2 = new LocalPackage(localPackage.packageName, localPackage.userId, localPackage.label, localPackage.relabeledName, false, localPackage.firstInstalledDate, localPackage.installedDate, syncTimestamp, localPackage.uninstallCount + 1);
                String str = "JORDAN";
                StringBuilder sb = new StringBuilder();
                sb.append("Uninstalling (inserting) into local_packages: ");
                sb.append(localPackage2);
                Log.e(str, sb.toString());
                insert(localPackage2);
            } else if (!localPackage.isInstalled) {
                LocalPackage pkg = installedPackages.get(i);
                // A package stored as uninstalled but present now keeps its fresh labels and
                // install date, is flagged installed, and carries over the stored first-install
                // date, uninstall date and count.
                installedPackages.set(i, new LocalPackage(pkg.packageName, pkg.userId, pkg.label, pkg.relabeledName, true, localPackage.firstInstalledDate, pkg.installedDate, localPackage.uninstalledDate, localPackage.uninstallCount));
            } else if ((installedPackages.get(i).relabeledName == null || localPackage.relabeledName != null) && (localPackage.relabeledName == null || installedPackages.get(i).relabeledName != null) && (localPackage.relabeledName == null || localPackage.relabeledName.equals(installedPackages.get(i).relabeledName)) && localPackage.label.equals(installedPackages.get(i).label)) {
                // Nothing changed for this package, so it is not written again.
                installedPackages.remove(i);
            } else {
                // Reached when the label or the relabeled name differs, with null against non-null
                // counting as a difference; the new names are taken, and the stored dates and
                // count are kept.
                LocalPackage pkg2 = installedPackages.get(i);
                installedPackages.set(i, new LocalPackage(localPackage.packageName, localPackage.userId, pkg2.label, pkg2.relabeledName, true, localPackage.firstInstalledDate, localPackage.installedDate, localPackage.uninstalledDate, localPackage.uninstallCount));
            }
        }
        // The list now holds new, reinstalled and relabeled packages, while unchanged ones were
        // removed above and are not written again.
        insertAll(installedPackages);
    }

    public TableWriter observeAll(SyncObservableProviderFactory factory) {
        // Hands the factory the table name, with getAll as the source of rows for the returned
        // writer.
        return factory.createProvider("local_packages", this::getAll);
    }

    public void clearStaleUsers(List<Long> userIds) {
        HashSet<Long> staleUserIds = new HashSet<>();
        for (LocalPackage pkg : getAll()) {
            // Collected into a set so each stale user is deleted once, however many packages it
            // has.
            if (!userIds.contains(pkg.userId)) {
                staleUserIds.add(pkg.userId);
            }
        }
        Iterator<Long> it = staleUserIds.iterator();
        while (it.hasNext()) {
            Long userId = it.next();
            BranchLogger.logDebug("LocalPackageDAO", "clearPackagesForStaleUser Id: " + userId);
            deleteForUser(userId.longValue());
        }
    }
}
