/*
 * Immutable shortcut row keyed by package, user and shortcut id, carrying a hashed id, name, rank
 * and dynamic flag. It writes itself into ContentValues for local_entities with a one-element JSON
 * linking array, and compares only by its three key fields.
 */
package io.branch.search.internal.sqlite;

import android.content.ContentValues;

import io.branch.search.internal.AppInfo;
import io.branch.search.internal.analytics.AnalyticsLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalShortcut implements RowEntity {

  public final String packageName;
  public final Long userId;
  public final String shortcutId;

  public final String hashedShortcutId;
  public final String name;
  public final int rank;
  public final boolean isDynamic;

  /**
   * Column definitions without the CREATE TABLE wrapper; the primary key is the three fields
   * equals and hashCode use.
   */
  public static String CREATE_SQL =
      "`package_name` TEXT NOT NULL, "
          + "`user_id` INTEGER NOT NULL, "
          + "`shortcut_id` TEXT NOT NULL, "
          + "`hashed_shortcut_id` TEXT NOT NULL, "
          + "`is_dynamic` BOOLEAN NOT NULL, "
          + "`name` TEXT NOT NULL, "
          + "`rank` INTEGER NOT NULL, "
          + "`linking` TEXT NOT NULL, "
          + "PRIMARY KEY(`package_name`, `user_id`, `shortcut_id`)";

  /**
   * Derives hashedShortcutId from shortcutId via AppInfo.hash; the seven-argument form keeps a
   * stored hash unchanged, as the DAO reads do.
   */
  public LocalShortcut(String packageName, Long userId, String shortcutId, String name, int rank, boolean isDynamic) {
    this(packageName, userId, shortcutId, AppInfo.hash(shortcutId), name, rank, isDynamic);
  }

  public LocalShortcut(String packageName, Long userId, String shortcutId, String hashedShortcutId, String name, int rank, boolean isDynamic) {
    this.packageName = packageName;
    this.userId = userId;
    this.shortcutId = shortcutId;
    this.hashedShortcutId = hashedShortcutId;
    this.name = name;
    this.rank = rank;
    this.isDynamic = isDynamic;
  }

  @Override
  public LocalTable getTable() {
    return LocalTable.local_entities;
  }

  @Override
  public void toContentValues(ContentValues values) {
    values.put("package_name", packageName);
    values.put("user_id", userId);
    values.put("shortcut_id", shortcutId);
    values.put("hashed_shortcut_id", hashedShortcutId);
    values.put("is_dynamic", isDynamic);
    values.put("name", name);
    values.put("rank", rank);
    values.put("linking", toJsonArray().toString());
  }

  /**
   * Builds a one-element array of id, dynamic flag and user; on JSONException it logs and returns
   * an empty array, so linking still gets a value.
   */
  public JSONArray toJsonArray() {
    try {
      JSONObject obj = new JSONObject();
      obj.put("@type", "shortcut");
      obj.put("id", shortcutId);
      obj.put("isDynamic", isDynamic);
      obj.put("user", userId);
      JSONArray array = new JSONArray();
      array.put(obj);
      return array;
    } catch (JSONException e) {
      AnalyticsLog.log("LocalShortcut.createShortcutHandler", e);
      return new JSONArray();
    }
  }


  /**
   * Joins package, hashed id and user with colons: pkg, h1 and 10 give pkg:h1:10; a null userId
   * appears as null.
   */
  public String getKey() {
    return packageName + ":" +hashedShortcutId + ":" + userId;
  }

  /**
   * Ignores hashed id, name, rank and flag, and dereferences the other object's key fields, so
   * those must be non-null; hashCode maps nulls to 0.
   */
  @Override
  public boolean equals(Object obj) {
    return obj instanceof LocalShortcut
        && ((LocalShortcut) obj).packageName.equals(packageName)
        && ((LocalShortcut) obj).userId.equals(userId)
        && ((LocalShortcut) obj).shortcutId.equals(shortcutId);
  }

  @Override
  public int hashCode() {
    int result = packageName == null ? 0 : packageName.hashCode();
    result = 31 * result + (userId == null ? 0 : userId.hashCode());
    result = 31 * result + (shortcutId == null ? 0 : shortcutId.hashCode());
    return result;
  }
}
