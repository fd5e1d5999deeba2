/*
 * Abstract shortcut store: replaceForUser composes deleteForUser then insertAll, and
 * createObservable gives a factory the local_entities table name with getAll as row source.
 */
package io.branch.search.internal.sqlite;

import java.util.List;

public abstract class BaseShortcutDao {

  // Replaces all shortcuts of the given user with the supplied list.
  public void replaceForUser(List<LocalShortcut> shortcuts, Long userId) {
    // Unboxing a null userId throws NullPointerException before any row is deleted.
    deleteForUser(userId);
    insertAll(shortcuts);
  }

  public TableWriter createObservable(SyncObservableProviderFactory factory) {
    return factory.createProvider("local_entities",
        this::getAll
    );
  }

  public abstract List<LocalShortcut> getAll();

  public abstract void insertAll(List<LocalShortcut> entries);

  public abstract List<LocalShortcut> getByPackages(List<String> packages);

  public abstract void deleteByPackage(String pkg, long userId);

  public abstract void deleteForUser(long userId);
}
