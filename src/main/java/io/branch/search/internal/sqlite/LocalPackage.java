/*
 * One record of an app for a user: its labels, whether it is installed, and its install and
 * uninstall history. Identity is the package name plus the user id, so equals, hashCode and list
 * lookups such as indexOf in LocalPackageDao.syncInstalled treat two snapshots of the same app as
 * one entry. toContentValues turns the record into a local_packages row and adds normalized search
 * forms of both names.
 */
package io.branch.search.internal.sqlite;

import android.content.ContentValues;

import app.text2.TextNormalizer;

import java.util.Objects;

public class LocalPackage implements RowEntity {
    public final long firstInstalledDate;
    public final long installedDate;
    public final boolean isInstalled;
    public final String label;
    public final String packageName;
    public final String relabeledName;
    public final long uninstallCount;
    public final long uninstalledDate;
    public final Long userId;

    @Override
    public LocalTable getTable() {
        return LocalTable.local_packages;
    }

    public LocalPackage(String packageName, Long userId, String label, String relabeledName, boolean isInstalled, long firstInstalledDate, long installedDate, long uninstalledDate, long uninstallCount) {
        this.packageName = packageName;
        this.userId = userId;
        this.label = label;
        this.relabeledName = relabeledName;
        this.isInstalled = isInstalled;
        this.firstInstalledDate = firstInstalledDate;
        this.installedDate = installedDate;
        this.uninstalledDate = uninstalledDate;
        this.uninstallCount = uninstallCount;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the name and the user id are compared; a null packageName or userId on the other
        // object throws NullPointerException.
        if ((obj instanceof LocalPackage) && ((LocalPackage) obj).packageName.equals(this.packageName) && ((LocalPackage) obj).userId.equals(this.userId)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return Objects.hash(this.packageName, this.userId);
    }

    @Override
    public String toString() {
        // The three date fields print with a Seconds suffix, installedDate as
        // latestInstalledDateSeconds and uninstalledDate as latestUninstalledDateSeconds.
        return "LocalPackage{name='" + this.packageName + "', userId=" + this.userId + ", label='" + this.label + "', relabeledName='" + this.relabeledName + "', isInstalled=" + this.isInstalled + ", firstInstalledDateSeconds=" + this.firstInstalledDate + ", latestInstalledDateSeconds=" + this.installedDate + ", latestUninstalledDateSeconds=" + this.uninstalledDate + ", uninstallCount=" + this.uninstallCount + '}';
    }

    @Override
    public void toContentValues(ContentValues out) {
        out.put("package_name", this.packageName);
        // userId is a boxed Long, so a null value is stored as SQL NULL.
        out.put("user_id", this.userId);
        out.put("original_name", this.label);
        // Each name is stored in two normalized forms; the second argument, true or false, selects
        // which form goes under the normalized_ and case_sensitive_normalized_ columns.
        out.put("normalized_name", TextNormalizer.toSearchText(this.label, true));
        out.put("case_sensitive_normalized_name", TextNormalizer.toSearchText(this.label, false));
        out.put("relabeled_name", this.relabeledName);
        out.put("normalized_relabeled_name", TextNormalizer.toSearchText(this.relabeledName, true));
        out.put("case_sensitive_normalized_relabeled_name", TextNormalizer.toSearchText(this.relabeledName, false));
        // Boolean and long fields are boxed because ContentValues.put takes object types.
        out.put("is_installed", Boolean.valueOf(this.isInstalled));
        out.put("first_installed_date", Long.valueOf(this.firstInstalledDate));
        out.put("installed_date", Long.valueOf(this.installedDate));
        out.put("uninstalled_date", Long.valueOf(this.uninstalledDate));
        out.put("uninstall_count", Long.valueOf(this.uninstallCount));
    }
}
