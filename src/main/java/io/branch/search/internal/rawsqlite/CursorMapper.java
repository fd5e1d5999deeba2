package io.branch.search.internal.rawsqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.branch.search.internal.analytics.AnalyticsLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.util.Pair;

/**
 * This is an interface we use to extract and transform data from a cursor automatically.
 * Each row is read into an item, and the collected items are then turned into the result.
 *
 * @param <T> the type each row is read into
 * @param <R> the returned type
 */
public interface CursorMapper<T, R> {

    /**
     * Maps a cursor row to a single object.
     * @param cursor the {@link Cursor} object
     * @return an object extracted from the cursor
     */
    @Nullable T readRow(@NonNull Cursor cursor);

    /**
     * Sometimes we want to transform the generated list into some result type.
     * @param list the list of items
     * @return a list or object depending on your business needs.
     */
    R postProcess(@NonNull List<T> list);

    /**
     * A simple mapper that will return a list of strings given a cursor, reading the first
     * column of each row.
     */
    CursorMapper<String, List<String>> STRING_MAPPER = new CursorMapper<String, List<String>>() {
        // Reads only the first column. A SQL NULL gives null, and RawSQLiteDatabase.query drops
        // null rows, so NULL values never reach the list there.
        @Override
        public String readRow(@NonNull Cursor cursor) {
            return cursor.getString(0);
        }

        @Override
        public List<String> postProcess(@NonNull List<String> list) {
            // Returns the same list instance, unchanged.
            return list;
        }
    };

    /**
     * Maps each row to list of String columns.
     */
    CursorMapper<List<String>, List<List<String>>> ROW_LIST_MAPPER =
            new CursorMapper<List<String>, List<List<String>>>() {
        @Override
        public List<String> readRow(@NonNull Cursor cursor) {
            // A fresh list per row, with one entry per column in column order. NULL columns stay
            // as null entries, so positions line up with columns.
            List<String> list = new ArrayList<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                list.add(cursor.getString(i));
            }
            return list;
        }

        @Override
        public List<List<String>> postProcess(@NonNull List<List<String>> list) {
            return list;
        }
    };

    /**
     * Return the first pair, or a pair of nulls when there are no rows.
     */
    CursorMapper<Pair<String, String>, Pair<String, String>> PAIR_FIRST_MAPPER =
            new CursorMapper<Pair<String, String>, Pair<String, String>>() {
        // The query must return at least two columns; only the first two are read.
        @Override
        public Pair<String, String> readRow(@NonNull Cursor cursor) {
            return new Pair<>(cursor.getString(0), cursor.getString(1));
        }

        @Override
        public Pair<String, String> postProcess(@NonNull List<Pair<String, String>> list) {
            // An empty result gives a pair of nulls rather than null, so callers can read first
            // and second directly. Rows after the first are ignored.
            if (list.size() == 0) return new Pair<>(null, null);
            return list.get(0);
        }
    };

    /**
     * TO_JSON_OBJECT mapper.
     * Turns the resulting key/value rows into a json object.
     */
    CursorMapper<Pair<String, String>, JSONObject> PAIR_TO_JSON_MAPPER =
            new CursorMapper<Pair<String, String>, JSONObject>() {
        @Override
        public @Nullable Pair<String, String> readRow(@NonNull Cursor cursor) {
            // Always returns a pair, despite the annotation.
            return new Pair<>(cursor.getString(0), cursor.getString(1));
        }

        @Override
        public JSONObject postProcess(@NonNull List<Pair<String, String>> list) {
            JSONObject object = new JSONObject();
            for (Pair<String, String> pair: list) {
                try {
                    // A later row with the same key overwrites the earlier one. Putting a null
                    // value removes the key instead of storing it.
                    object.put(pair.first, pair.second);
                } catch (JSONException e) {
                    // A bad pair is logged and skipped, and the remaining pairs are still added.
                    AnalyticsLog.log("QueryAccum.postProcess", "exception in \"TO_JSON_OBJECT\".", e);
                }
            }
            return object;
        }
    };

    /**
     * ROW_TO_JSON_OBJECT mapper.
     * Turns each row into a json object
     */
    CursorMapper<JSONObject, JSONObject> ROW_TO_JSON_MAPPER = new CursorMapper<JSONObject, JSONObject>() {
        @Override
        public JSONObject readRow(@NonNull Cursor cursor) {
            JSONObject object = new JSONObject();
            int cols = cursor.getColumnCount();
            for (int i = 0; i < cols; ++i) {
                // The value is chosen by the cell's own type, so numeric columns stay numeric in
                // the JSON.
                int type = cursor.getType(i);
                String key = cursor.getColumnName(i);
                try {
                    switch (type) {
                        case Cursor.FIELD_TYPE_FLOAT:
                            object.put(key, cursor.getDouble(i));
                            break;

                        case Cursor.FIELD_TYPE_INTEGER:
                            object.put(key, cursor.getLong(i));
                            break;

                        case Cursor.FIELD_TYPE_BLOB:
                        case Cursor.FIELD_TYPE_STRING:
                        case Cursor.FIELD_TYPE_NULL:
                        default:
                            // Everything else is read as a string. For NULL this puts null, which
                            // leaves the key out of the object.
                            object.put(key, cursor.getString(i));
                    }

                } catch (JSONException | SQLiteException e) {
                    // A failing column is logged, and the rest of the row is still filled.
                    AnalyticsLog.log("QueryAccum.create", "exception in \"TO_JSON_ARRAY\".", e);
                }
            }
            return object;
        }
        @Override
        public JSONObject postProcess(@NonNull List<JSONObject> list) {
            JSONObject object = new JSONObject();
            try {
                // The rows are wrapped as {"result": [...]}; no rows gives {"result": []}.
                object.put("result", new JSONArray(list));
            } catch (JSONException e) {
                AnalyticsLog.log("QueryAccum.postProcess", "exception in \"TO_JSON_ARRAY\".", e);
            }
            return object;
        }
    };
}
