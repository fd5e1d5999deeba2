package app.persistence;

/**
 * Work done on an open database (a SQLiteDatabase), returning its result.
 */
public interface DbFunction {
    Object apply(Object db);
}
