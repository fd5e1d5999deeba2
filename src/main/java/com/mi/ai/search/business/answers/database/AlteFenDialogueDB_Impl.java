/*
 * Supplies Room's generated plumbing for a database whose only tracked and cleared table is
 * ai_answers: an invalidation tracker, an open delegate built by RoomOpenHelper, table clearing
 * and one DAO. dialogueDao hands out a single AlteFenDao per database object, created on first use
 * under double-checked locking on the volatile field. No type converters, auto-migration specs or
 * auto-migrations are declared.
 */
package com.mi.ai.search.business.answers.database;

import app.settings.RoomOpenHelper;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.altefen.AlteFenDao;

public final class AlteFenDialogueDB_Impl extends AlteFenDialogueDB {
    public volatile AlteFenDao dao;

    @Override
    public final Map getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // The DAO class maps to an empty list, so Room supplies it no type converters.
        hashMap.put(AlteFenDao.class, Collections.emptyList());
        return hashMap;
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    public final List getAutoMigrations(Map map) {
        return new ArrayList();
    }

    @Override
    public final AlteFenDao dialogueDao() {
        AlteFenDao alteFenDao;
        // Lock-free fast path; because the field is volatile, a DAO built by another thread is
        // seen fully constructed here.
        if (this.dao != null) {
            return this.dao;
        }
        synchronized (this) {
            // Checked again under the lock so two threads that both missed the fast path still
            // create only one DAO.
            if (this.dao == null) {
                this.dao = new AlteFenDao(this);
            }
            alteFenDao = this.dao;
        }
        return alteFenDao;
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "ai_answers");
    }

    @Override
    public final RoomOpenDelegate createOpenDelegate() {
        return new RoomOpenHelper(this);
    }

    @Override
    public final void clearAllTables() {
        performClear(false, "ai_answers");
    }
}
