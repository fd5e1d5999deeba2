/*
 * Fills a database from one bundle action as a database callback. execute runs the action's raw
 * SQL statements once per row of bound values, then upserts rows into internal_versions and
 * internal_queries, rewrites the internal_setup_teardown rows for each id, and finally updates
 * workflows. The workflow registrar is the only state shared across the callbacks: onFinished and
 * onRollback use it, and it exists only when the action lists workflows.
 */
package io.branch.search.internal.rawsqlite;

import android.content.ContentValues;
import android.database.SQLException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.workflow.WorkflowsRegistry;
import io.branch.search.internal.rawsqlite.bundle.BundleAction;
import io.branch.search.internal.rawsqlite.bundle.Category;
import io.branch.search.internal.rawsqlite.bundle.Statement;
import io.branch.search.internal.rawsqlite.bundle.Stmt;
import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Writes the data of a bundle action to a freshly created database.
 */
public class BundleDatabaseWriter implements DatabaseCallback {

    @NonNull public final BundleAction action;
    @Nullable public final WorkflowRegistrar workflowRunner;

    public BundleDatabaseWriter(@NonNull BundleAction action, @NonNull WorkflowsRegistry config) {
        this.action = action;
        // Null when the action has no workflows, so each of the three callbacks checks for null
        // before using it.
        this.workflowRunner = action.getWorkflows().isEmpty() ? null : new WorkflowRegistrar(action.getWorkflows(), config);
    }

    @Override
    public void onFinished() {
        // Unused workflow files are deleted only when a registrar exists.
        if (workflowRunner != null) {
            workflowRunner.deleteUnusedWorkflowFiles();
        }
    }

    @Override
    public void execute(@NonNull SQLiteDatabase db) throws IOException {
        // execute actual bundle statements
        for (final Stmt statement : action.getActionStatements()) {
            // A statement with empty SQL or no value rows is skipped entirely and is never
            // compiled.
            if (!TextUtils.isEmpty(statement.getStmt()) && statement.getStmt() != null && statement.getValues() != null) {
                // The statement is compiled once and reused for every row of values.
                final SQLiteStatement sqLiteStatement = db.compileStatement(statement.getStmt());
                try {
                // Each inner list is one row, and each row runs execute once, so a statement with
                // three rows runs three times.
                for (List<Object> params : statement.getValues()) {
                    // Clearing first stops a shorter row from reusing a value bound for an
                    // earlier, longer row.
                    sqLiteStatement.clearBindings();
                    // SQLite bind indexes start at 1, so param i-1 goes to slot i; for [\"a\", 5],
                    // \"a\" binds to 1 and 5 to 2.
                    for (int i = 1, len = 1 + params.size(); i < len; i++) {
                        Object object = params.get(i - 1);
                        if (object == null) {
                            sqLiteStatement.bindNull(i);
                        } else if (object instanceof Double) {
                            sqLiteStatement.bindDouble(i, (double) object);
                        } else if (object instanceof Long) {
                            sqLiteStatement.bindLong(i, (long) object);
                        } else if (object instanceof Integer) {
                            // An Integer is widened and bound as a long, the same as a Long.
                            sqLiteStatement.bindLong(i, (int) object);
                        } else if (object instanceof String) {
                            sqLiteStatement.bindString(i, (String) object);
                        } else {
                            // Any other type, such as Boolean or Float, aborts the whole execute;
                            // the finally block still closes the statement.
                            throw new SQLException("Unknown type for param");
                        }
                    }
                    sqLiteStatement.execute();
                }
                } finally {
                    // Runs even when a bind or execute throws, so the compiled statement is always
                    // released.
                    sqLiteStatement.clearBindings();
                    sqLiteStatement.close();
                }
            }
        }

        // write internal versions
        for (Map.Entry<String, String> iVer : action.getVersions().entrySet()) {
            ContentValues container = new ContentValues();
            container.put("id", iVer.getKey());
            container.put("version", iVer.getValue());
            // CONFLICT_REPLACE overwrites a row that has the same key, and a -1 result means the
            // insert failed, which aborts execute.
            long insertId = db.insertWithOnConflict("internal_versions", null, container, SQLiteDatabase.CONFLICT_REPLACE);
            if (insertId == -1) {
                throw new RuntimeException("Failed to insert version " + container);
            }
        }

        // write internal queries
        for (Map.Entry<String, Map<String, Object>> visionEntries : action.getQueries().entrySet()) {
            ContentValues container = new ContentValues();
            container.put("id", visionEntries.getKey());
            Map<String, Object> vision = visionEntries.getValue();
            // The cast requires the query value to be a String; any other type throws
            // ClassCastException.
            container.put("query", (String) vision.get("query"));
            // A missing binds value is stored as an empty string, not as NULL.
            container.put("binds", vision.get("binds") == null ? "" : (String) vision.get("binds"));
            long insertId = db.insertWithOnConflict("internal_queries", null, container, SQLiteDatabase.CONFLICT_REPLACE);
            if (insertId == -1) {
                throw new RuntimeException("Failed to insert internal query " + container);
            }
        }

        // write tear down queries
        for (Map.Entry<String, Category> tearDownEntries : action.getTearDownQueries().entrySet()) {
            // The existing rows for this id are deleted first, so statements dropped from the
            // category do not remain.
            db.execSQL("DELETE FROM internal_setup_teardown WHERE id = ?", new String[]{tearDownEntries.getKey()});
            if (tearDownEntries.getValue().getStatements() != null) {
                for (Statement item : tearDownEntries.getValue().getStatements()) {
                    ContentValues container = new ContentValues();
                    container.put("id", tearDownEntries.getKey());
                    container.put("phase", item.getPhase());
                    container.put("position", item.getOrder());
                    container.put("query", item.getQuery());
                    container.put("binds", item.getBinds() != null ? item.getBinds() : "");
                    // The boolean is stored as 1 or 0.
                    container.put("repeat_binds", item.getRepeatBinds() ? 1 : 0);
                    long insertId = db.insertWithOnConflict("internal_setup_teardown", null, container, SQLiteDatabase.CONFLICT_REPLACE);
                    if (insertId == -1) {
                        throw new RuntimeException("Failed to insert teardown query " + container);
                    }
                }
            }
        }
        // Workflows are updated only after every row is written, so any earlier exception skips
        // this step.
        if (workflowRunner != null) {
            workflowRunner.updateWorkflows();
        }
    }

    @Override
    public void onRollback(@NonNull SQLiteDatabase db) throws IOException {
        if (workflowRunner != null) {
            // Called from onRollback whenever workflows exist.
            workflowRunner.rollback();
        }
    }
}
