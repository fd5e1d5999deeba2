package com.mi.appfinder.strategy.local.recall.vocabulay.db;

import K1.j;
import K1.l_2;
import K1.m_2;

import ads_mobile_sdk.X4_2;

import androidx.room.Q_2;
import androidx.room.S_2;
import androidx.room.r_2;

import com.bumptech.glide.c_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database for the single vocabulary table. Schema creation, schema validation and DAO access
 * live here.
 */
public final class VocabularyDataBase_Impl extends VocabularyDataBase {
   private volatile VocabularyDao _vocabularyDao;

   @Override
   public S_2 createOpenDelegate() {
      final S_2 _openDelegate = new S_2(4, "d142cc82b88c5d84f6768701971491ae", "90a067e8d2772de99fda2d7d3cc95843") {
         @Override
         public void createAllTables(M1.a connection) {
            // Rows are unique per (ow, t) pair, and rw is the only nullable column. The validation
            // below expects exactly these columns, defaults and nullability.
            c_2.c("CREATE TABLE IF NOT EXISTS `vocabulary` (`ow` TEXT NOT NULL DEFAULT '', `rw` TEXT DEFAULT '', `t` TEXT NOT NULL DEFAULT '', `priority` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`ow`, `t`))", connection);
            c_2.c("CREATE INDEX IF NOT EXISTS `index_vocabulary_ow` ON `vocabulary` (`ow`)", connection);
            c_2.c("CREATE INDEX IF NOT EXISTS `index_vocabulary_t` ON `vocabulary` (`t`)", connection);
            c_2.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", connection);
            // This stored hash equals the first hash passed to the delegate above, so a schema
            // change must update both together.
            c_2.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd142cc82b88c5d84f6768701971491ae')", connection);
         }

         @Override
         public void dropAllTables(M1.a connection) {
            c_2.c("DROP TABLE IF EXISTS `vocabulary`", connection);
         }

         @Override
         public void onCreate(M1.a connection) {
         }

         @Override
         public void onOpen(M1.a connection) {
            VocabularyDataBase_Impl.this.internalInitInvalidationTracker(connection);
         }

         @Override
         public void onPreMigrate(M1.a connection) {
            B.c_2.i(connection);
         }

         @Override
         public void onPostMigrate(M1.a connection) {
         }

         @Override
         public Q_2 onValidateSchema(M1.a connection) {
            // These entries must stay in step with the CREATE TABLE statement; any difference in
            // type, default or nullability fails validation.
            final HashMap<String, j> columns = new HashMap<>(4);
            columns.put("ow", new j(1, "ow", "TEXT", "''", true, 1));
            columns.put("rw", new j(0, "rw", "TEXT", "''", false, 1));
            columns.put("t", new j(2, "t", "TEXT", "''", true, 1));
            // Adds the "priority" column and returns the (empty) foreign key set
            final HashSet foreignKeys = X4_2.s(columns, "priority", new j(0, "priority", "INTEGER", "0", true, 1), 0);
            final HashSet<l_2> indices = new HashSet<>(2);
            indices.add(new l_2("index_vocabulary_ow", false, Arrays.asList("ow"), Arrays.asList("ASC")));
            indices.add(new l_2("index_vocabulary_t", false, Arrays.asList("t"), Arrays.asList("ASC")));
            final m_2 expected = new m_2("vocabulary", columns, foreignKeys, indices);
            final m_2 found = T3.a.s("vocabulary", connection);
            // A mismatch is reported with both table descriptions in the message rather than
            // thrown here.
            return !expected.equals(found) ? new Q_2(false, X4_2.l("vocabulary(com.mi.appfinder.strategy.local.recall.vocabulay.db.bean.VocabularyBean).\n Expected:\n", expected, "\n Found:\n", found)) : new Q_2(true, null);
         }
      };
      return _openDelegate;
   }

   @Override
   public void clearAllTables() {
      // Only the tables listed here are cleared. A new table must be added here and to the
      // invalidation tracker below.
      super.performClear(false, new String[]{"vocabulary"});
   }

   @Override
   public r_2 createInvalidationTracker() {
      Map hashMap = new HashMap(0);
      Map hashMap2 = new HashMap(0);
      return new r_2(this, hashMap, hashMap2, "vocabulary");
   }

   @Override
   public List<I1.a> getAutoMigrations(Map<Class<Object>, Object> _autoMigrationSpecsMap) {
      return new ArrayList();
   }

   @Override
   public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
      return new HashSet();
   }

   @Override
   public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
      HashMap<Class<?>, List<Class<?>>> hashMap = new HashMap<>();
      hashMap.put(VocabularyDao.class, VocabularyDao_Impl.getRequiredConverters());
      return hashMap;
   }

   @Override
   public VocabularyDao vocabularyDao() {
      VocabularyDao vocabularyDao;
      if (this._vocabularyDao != null) {
         vocabularyDao = this._vocabularyDao;
         return vocabularyDao;
      } else {
         synchronized (this) {
            vocabularyDao = this._vocabularyDao;
            // Re-check under the lock, since another thread may have created the DAO after the
            // unlocked read.
            if (this._vocabularyDao == null) {
               VocabularyDao_Impl vocabularyDao_Impl = new VocabularyDao_Impl(this);
               this._vocabularyDao = vocabularyDao_Impl;
            }

            vocabularyDao = this._vocabularyDao;
         }

         return vocabularyDao;
      }
   }
}
