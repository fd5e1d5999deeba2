/*
 * Deferred database write that, when invoked with a SQLiteConnection, hands the stored item list
 * to one of the DAO's two adapters chosen by kind, and always returns null.
 */
package app.settings;

import androidx.sqlite.SQLiteConnection;

import com.mi.appfinder.settings.SettingsDao;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class DaoDispatchAction implements Function1 {
    // 0 inserts the items, anything else runs the delete/update adapter on them
    public final int kind;
    public final SettingsDao dao;
    public final ArrayList items;

    public DaoDispatchAction(SettingsDao settingsDao, ArrayList arrayList, int i) {
        this.kind = i;
        this.dao = settingsDao;
        this.items = arrayList;
    }

    @Override
    public final Object invoke(Object obj) {
        // The adapter fields are cast to the concrete adapter classes, so a DAO holding another
        // adapter type fails here with a ClassCastException.
        switch (this.kind) {
            case 0:
                ((InsertAdapter) this.dao.insertAdapter).insert((SQLiteConnection) obj, this.items);
                return null;
            default:
                ((DeleteUpdateAdapter) this.dao.deleteUpdateAdapter).handleMultiple((SQLiteConnection) obj, this.items);
                return null;
        }
    }
}
