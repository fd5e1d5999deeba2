/*
 * Implements a Room database with the single table ai_answers. It supplies the open delegate and
 * an invalidation tracker for that table, clears it on request, and declares no type converters,
 * auto-migration specs or auto-migrations. Callers reach the dialogue DAO through dao(), which
 * lazily creates one shared instance.
 */
package com.mi.appfinder.ui.globalsearch.aisearch.answers.database;

import storage.DatabaseOpenDelegate;
import storage.AiAnswersDialogueDao;

import androidx.room.U_2;
import androidx.room.InvalidationTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AlteFenDialogueDB_Impl extends AlteFenDialogueDB {
    /**
     * volatile, so that the unlocked first read in getDialogueDao sees a fully built DAO published
     * by another thread.
     */
    public volatile AiAnswersDialogueDao dialogueDao;

    @Override
    public final U_2 createOpenDelegate() {
        return new DatabaseOpenDelegate(this);
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // Both maps are empty, so the tracker watches only the ai_answers table itself, with no
        // shadow or view tables.
        HashMap shadowTables = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        return new InvalidationTracker(this, shadowTables, viewTables, "ai_answers");
    }

    @Override
    public final void clearAllTables() {
        super.performClear(false, "ai_answers");
    }

    @Override
    public final Map getRequiredTypeConverters() {
        HashMap converters = new HashMap();
        // The DAO is registered with an empty list, meaning it needs no type converters.
        converters.put(AiAnswersDialogueDao.class, Collections.emptyList());
        return converters;
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    public final List getAutoMigrations(Map specs) {
        return new ArrayList();
    }

    @Override
    public final AiAnswersDialogueDao dao() {
        return getDialogueDao();
    }

    /**
     * Double-checked locking: the fast path returns without locking once set, and the second check
     * inside synchronized makes sure callers racing on first use all receive the same single
     * instance.
     */
    public final AiAnswersDialogueDao getDialogueDao() {
        if (dialogueDao != null) {
            return dialogueDao;
        } else {
            AiAnswersDialogueDao object;
            synchronized(this) {
                if (dialogueDao == null) {
                    dialogueDao = new AiAnswersDialogueDao(this);
                }

                object = dialogueDao;
            }

            return object;
        }
    }
}
