/*
 * Offers only binding, execute and close; requery's statement also has executeInsert,
 * executeUpdateDelete and simpleQueryForLong.
 */
package io.requery.android.database.sqlite;

/**
 * Stand-in for requery's SQLiteStatement (see {@link SQLiteDatabase}): hands on to the platform's
 * compiled statement.
 */
public final class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    public void execute() {
        statement.execute();
    }

    public void close() {
        statement.close();
    }
}
