/*
 * Room open delegate shared by three databases. Each constructor passes a schema version and two
 * identity hashes to the base class and fixes kind, and every callback then switches on kind to
 * act on the settings, AI answers or history table. Room invokes these callbacks while opening the
 * database. The column descriptions in onValidateSchema must match exactly the tables that
 * createAllTables makes. The first hash given to the base class is also the one createAllTables
 * writes into room_master_table, so the two must change together.
 */
package app.settings;

import ads_mobile_sdk.MessageBuilders;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLiteConnection;

import com.mi.ai.search.business.answers.database.AlteFenDialogueDB_Impl;
import com.mi.appfinder.settings.SettingsDataBase_Impl;
import com.mi.appfinder.ui.globalsearch.zeroPage.history.HistoryDataBase_Impl;

import java.util.HashMap;
import java.util.HashSet;

public final class RoomOpenHelper extends RoomOpenDelegate {
    // 0 settings database, 1 AI answers database, else history database
    public final int kind;
    /**
     * Holds the concrete database passed in; onOpen casts it back to the type matching kind to
     * reach its invalidation tracker.
     */
    public final RoomDatabase database;

    public RoomOpenHelper(AlteFenDialogueDB_Impl impl) {
        super(1, "6e8a7ff7b6cc3810bb48f2c62bf9754a", "61ceab2eaee229a6af70271e92d267d5");
        this.kind = 1;
        this.database = impl;
    }

    public RoomOpenHelper(SettingsDataBase_Impl impl) {
        super(1, "e2f1a00595c65b12dc8102f1e6b667e9", "58b83cc400f5243319e22a57128e4484");
        this.kind = 0;
        this.database = impl;
    }

    public RoomOpenHelper(HistoryDataBase_Impl impl) {
        // The history database is at version 3, and the other two are at version 1.
        super(3, "0e855ee0b82c422beed00895611fc92f", "4676a1a91ae4e6f8f67a3991777f712d");
        this.kind = 2;
        this.database = impl;
    }

    private final void onCreateSettings(SQLiteConnection db2) {

    }

    private final void onCreateAlteFen(SQLiteConnection db2) {

    }

    private final void onCreateHistory(SQLiteConnection db2) {

    }

    private final void onPostMigrateSettings(SQLiteConnection db2) {

    }

    private final void onPostMigrateAlteFen(SQLiteConnection db2) {

    }

    private final void onPostMigrateHistory(SQLiteConnection db2) {

    }

    @Override
    public final void createAllTables(SQLiteConnection connection) {
        switch (this.kind) {
            case 0:
                // Text columns default to ''; onValidateSchema expects those same defaults.
                com.bumptech.glide.c_2.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT DEFAULT '', `path` TEXT DEFAULT '', `resource` TEXT DEFAULT '', `intent` TEXT DEFAULT '')", connection);
                // Room's master table holds one row, id 42, with the identity hash, and INSERT OR
                // REPLACE keeps that single row current when it already exists.
                com.bumptech.glide.c_2.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", connection);
                // This hash equals the first hash passed to the base class in the settings
                // constructor.
                com.bumptech.glide.c_2.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e2f1a00595c65b12dc8102f1e6b667e9')", connection);
                return;
            case 1:
                // The AI answers table quotes `like` and `index`, which are SQL keywords.
                com.bumptech.glide.c_2.execSQL("CREATE TABLE IF NOT EXISTS `ai_answers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `question` TEXT NOT NULL, `result` TEXT, `related_questions` TEXT, `additionalQuestion` TEXT, `like` INTEGER NOT NULL, `notLike` INTEGER NOT NULL, `source` TEXT, `isReported` INTEGER NOT NULL, `startReadTime` INTEGER NOT NULL, `sessionId` TEXT, `index` INTEGER NOT NULL, `time` INTEGER NOT NULL, `fileList` TEXT, `fileType` TEXT)", connection);
                com.bumptech.glide.c_2.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", connection);
                // Same master-table row, carrying the AI answers constructor's first hash.
                com.bumptech.glide.c_2.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6e8a7ff7b6cc3810bb48f2c62bf9754a')", connection);
                return;
            default:
                // _id has no NOT NULL, matching the notNull false that onValidateSchema expects
                // for it.
                com.bumptech.glide.c_2.execSQL("CREATE TABLE IF NOT EXISTS `history_info` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `keyword` TEXT, `time` INTEGER)", connection);
                com.bumptech.glide.c_2.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", connection);
                com.bumptech.glide.c_2.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0e855ee0b82c422beed00895611fc92f')", connection);
                return;
        }
    }

    @Override
    public final void dropAllTables(SQLiteConnection connection) {
        switch (this.kind) {
            case 0:
                // Only the entity table is dropped; room_master_table stays and is refreshed by
                // the next createAllTables.
                com.bumptech.glide.c_2.execSQL("DROP TABLE IF EXISTS `settings`", connection);
                return;
            case 1:
                com.bumptech.glide.c_2.execSQL("DROP TABLE IF EXISTS `ai_answers`", connection);
                return;
            default:
                com.bumptech.glide.c_2.execSQL("DROP TABLE IF EXISTS `history_info`", connection);
                return;
        }
    }

    @Override
    public final void onCreate(SQLiteConnection connection) {
        switch (this.kind) {
        }
    }

    @Override
    public final void onOpen(SQLiteConnection connection) {
        // Each branch casts database to the class its kind came from, and the constructors pair
        // the two, so the casts hold for every instance built here.
        switch (this.kind) {
            case 0:
                ((SettingsDataBase_Impl) this.database).getInvalidationTracker().internalInit$room_runtime_release(connection);
                return;
            case 1:
                ((AlteFenDialogueDB_Impl) this.database).getInvalidationTracker().internalInit$room_runtime_release(connection);
                return;
            default:
                ((HistoryDataBase_Impl) this.database).getInvalidationTracker().internalInit$room_runtime_release(connection);
                return;
        }
    }

    @Override
    public final void onPostMigrate(SQLiteConnection connection) {
        switch (this.kind) {
        }
    }

    @Override
    public final void onPreMigrate(SQLiteConnection connection) {
        // Every branch makes the same call, dropping FTS sync triggers before migration runs.
        switch (this.kind) {
            case 0:
                DBUtil.dropFtsSyncTriggers(connection);
                return;
            case 1:
                DBUtil.dropFtsSyncTriggers(connection);
                return;
            default:
                DBUtil.dropFtsSyncTriggers(connection);
                return;
        }
    }

    @Override
    public final RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
        switch (this.kind) {
            case 0:
                // Capacity 5 equals the settings column count. Each Column gives the name, the SQL
                // type, whether it is NOT NULL, its primary key position (1 for id, 0 otherwise)
                // and its default text.
                HashMap hashMap = new HashMap(5);
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                // The default must be written exactly as in the CREATE statement, quotes included,
                // or validation fails.
                hashMap.put("title", new TableInfo.Column("title", "TEXT", false, 0, "''", 1));
                hashMap.put("path", new TableInfo.Column("path", "TEXT", false, 0, "''", 1));
                hashMap.put("resource", new TableInfo.Column("resource", "TEXT", false, 0, "''", 1));
                HashSet foreignKeys = MessageBuilders.s(hashMap, "intent", new TableInfo.Column("intent", "TEXT", false, 0, "''", 1), 0);
                // No indices are expected, matching a table created without any.
                HashSet indices = new HashSet(0);
                TableInfo expected = new TableInfo("settings", hashMap, foreignKeys, indices);
                // TableInfo.read reads the live table's definition so it can be compared with the
                // expected one.
                TableInfo found = TableInfo.read(connection, "settings");
                // equals compares columns, foreign keys and indices, so an extra or changed column
                // in the live table also fails the check.
                if (expected.equals(found)) {
                    return new RoomOpenDelegate.ValidationResult(true, null);
                }
                // On a mismatch the result carries false and a message naming the table and entity
                // class, with both descriptions side by side.
                return new RoomOpenDelegate.ValidationResult(false, MessageBuilders.l("settings(com.mi.appfinder.settings.bean.SettingsBean).\n Expected:\n", expected, "\n Found:\n", found));
            case 1:
                // There are 15 slots, one per ai_answers column, and the NOT NULL flags here
                // mirror the CREATE statement, for example true for question and false for result.
                HashMap hashMap2 = new HashMap(15);
                hashMap2.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap2.put("question", new TableInfo.Column("question", "TEXT", true, 0, null, 1));
                hashMap2.put("result", new TableInfo.Column("result", "TEXT", false, 0, null, 1));
                hashMap2.put("related_questions", new TableInfo.Column("related_questions", "TEXT", false, 0, null, 1));
                hashMap2.put("additionalQuestion", new TableInfo.Column("additionalQuestion", "TEXT", false, 0, null, 1));
                hashMap2.put("like", new TableInfo.Column("like", "INTEGER", true, 0, null, 1));
                hashMap2.put("notLike", new TableInfo.Column("notLike", "INTEGER", true, 0, null, 1));
                hashMap2.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, 1));
                hashMap2.put("isReported", new TableInfo.Column("isReported", "INTEGER", true, 0, null, 1));
                hashMap2.put("startReadTime", new TableInfo.Column("startReadTime", "INTEGER", true, 0, null, 1));
                hashMap2.put("sessionId", new TableInfo.Column("sessionId", "TEXT", false, 0, null, 1));
                // The key is the unquoted name index, even though the CREATE statement quotes it.
                hashMap2.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, 1));
                hashMap2.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
                hashMap2.put("fileList", new TableInfo.Column("fileList", "TEXT", false, 0, null, 1));
                HashSet foreignKeys2 = MessageBuilders.s(hashMap2, "fileType", new TableInfo.Column("fileType", "TEXT", false, 0, null, 1), 0);
                HashSet indices2 = new HashSet(0);
                TableInfo expected2 = new TableInfo("ai_answers", hashMap2, foreignKeys2, indices2);
                TableInfo found2 = TableInfo.read(connection, "ai_answers");
                if (expected2.equals(found2)) {
                    return new RoomOpenDelegate.ValidationResult(true, null);
                }
                return new RoomOpenDelegate.ValidationResult(false, MessageBuilders.l("ai_answers(com.mi.ai.search.business.answers.bean.AlteFenTableBean).\n Expected:\n", expected2, "\n Found:\n", found2));
            default:
                // Three history columns, where _id is at primary key position 1 yet has notNull
                // false, as created without NOT NULL.
                HashMap hashMap3 = new HashMap(3);
                hashMap3.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                hashMap3.put("keyword", new TableInfo.Column("keyword", "TEXT", false, 0, null, 1));
                HashSet foreignKeys3 = MessageBuilders.s(hashMap3, "time", new TableInfo.Column("time", "INTEGER", false, 0, null, 1), 0);
                HashSet indices3 = new HashSet(0);
                TableInfo expected3 = new TableInfo("history_info", hashMap3, foreignKeys3, indices3);
                TableInfo found3 = TableInfo.read(connection, "history_info");
                // Same comparison as the settings branch, made against history_info.
                if (expected3.equals(found3)) {
                    return new RoomOpenDelegate.ValidationResult(true, null);
                }
                return new RoomOpenDelegate.ValidationResult(false, MessageBuilders.l("history_info(com.mi.appfinder.ui.globalsearch.zeroPage.history.History).\n Expected:\n", expected3, "\n Found:\n", found3));
        }
    }
}
