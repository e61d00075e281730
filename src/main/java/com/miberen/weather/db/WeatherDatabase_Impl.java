/*
 * Supplies the concrete database behind WeatherDatabase: it creates, opens and checks the single
 * city table and hands out one CityDaoImpl per database object. createOpenHelper wires a
 * RoomOpenHelper at schema version 1 whose delegate creates tables, forwards lifecycle callbacks
 * and checks the table after a migration. The identity hash stored in room_master_table is
 * compared on open with the one passed to RoomOpenHelper. createInvalidationTracker watches the
 * city table, which is what lets the DAO's LiveData query refresh after writes.
 */
package com.miberen.weather.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.miberen.weather.db.dao.CityDao;
import com.miberen.weather.db.dao.CityDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class WeatherDatabase_Impl extends WeatherDatabase {
  /**
   * volatile so the unlocked read in cityDao sees a fully built DAO created by another thread.
   */
  private volatile CityDao _cityDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column order and types must match the SQL in CityDaoImpl and the expected TableInfo in
        // validateMigration; sd holds the selection time as epoch milliseconds.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `city` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `code` TEXT NOT NULL, `province` TEXT, `city_name` TEXT, `county` TEXT, `country_en` TEXT, `latitude` REAL, `longitude` REAL, `selected` INTEGER, `hot` INTEGER, `sd` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the schema hash, which must equal the hash passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"43c7d0f3c7df9c23f3c3f37baac8cf4b\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the city table is dropped; room_master_table is rewritten by the INSERT OR REPLACE
        // in createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `city`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference and invalidation tracker are set before any registered callback
        // runs, so callbacks may already query.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column gives name, type, whether it is NOT NULL and its primary-key position, so id
        // is key column 1 and only code is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsCity = new HashMap<String, TableInfo.Column>(11);
        _columnsCity.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsCity.put("code", new TableInfo.Column("code", "TEXT", true, 0));
        _columnsCity.put("province", new TableInfo.Column("province", "TEXT", false, 0));
        _columnsCity.put("city_name", new TableInfo.Column("city_name", "TEXT", false, 0));
        _columnsCity.put("county", new TableInfo.Column("county", "TEXT", false, 0));
        _columnsCity.put("country_en", new TableInfo.Column("country_en", "TEXT", false, 0));
        _columnsCity.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0));
        _columnsCity.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0));
        _columnsCity.put("selected", new TableInfo.Column("selected", "INTEGER", false, 0));
        _columnsCity.put("hot", new TableInfo.Column("hot", "INTEGER", false, 0));
        _columnsCity.put("sd", new TableInfo.Column("sd", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCity = new TableInfo("city", _columnsCity, _foreignKeysCity, _indicesCity);
        final TableInfo _existingCity = TableInfo.read(_db, "city");
        // Any difference in columns, foreign keys or indices throws here, so the app never runs
        // against a table shaped differently from this one.
        if (! _infoCity.equals(_existingCity)) {
          throw new IllegalStateException("Migration didn't properly handle city(com.miberen.weather.db.entry.City).\n"
                  + " Expected:\n" + _infoCity + "\n"
                  + " Found:\n" + _existingCity);
        }
      }
    }, "43c7d0f3c7df9c23f3c3f37baac8cf4b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "city");
  }

  @Override
  public CityDao cityDao() {
    // The first check skips locking once the DAO exists; the second check inside the lock keeps
    // two threads from each building a DAO.
    if (_cityDao != null) {
      return _cityDao;
    } else {
      synchronized(this) {
        if(_cityDao == null) {
          _cityDao = new CityDaoImpl(this);
        }
        return _cityDao;
      }
    }
  }
}
