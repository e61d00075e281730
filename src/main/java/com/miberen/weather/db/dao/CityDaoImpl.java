/*
 * Implements CityDao over the city table: adapters bind City fields to prepared statements for
 * writes, and three query methods map cursor rows back to City objects column by column. Each
 * write runs in its own transaction, so a failure rolls back the whole batch, and a commit marks
 * the city table changed. getSelectedCities wraps its query in a ComputableLiveData that registers
 * an observer on the city table and recomputes whenever it changes, so selection writes reach
 * observers without polling.
 */
package com.miberen.weather.db.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.miberen.weather.db.converter.DateConverter;
import com.miberen.weather.db.entry.City;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CityDaoImpl implements CityDao {
    /**
     * Every adapter and query in this class runs against this one database.
     */
    private final RoomDatabase database;
    /**
     * Reused for every insert; it keeps its compiled statement and binds each City in turn.
     */
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * Deletes by primary key only; other fields of the passed City are ignored.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    /**
     * Each adapter is built once per DAO and caches its compiled statement, so repeated writes
     * reuse it.
     */
    public CityDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<City>(database) {
            @Override
            public String createQuery() {
                // REPLACE means a City whose id already exists overwrites that row entirely, while
                // a null id lets AUTOINCREMENT assign a new one.
                return "INSERT OR REPLACE INTO `city`(`id`,`code`,`province`,`city_name`,`county`,`country_en`,`latitude`,`longitude`,`selected`,`hot`,`sd`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, City value) {
                // Positions are 1-based and follow the column list above, 1 for id through 11 for
                // sd; every boxed field is checked for null first, since unboxing null would
                // throw.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }

                // code is NOT NULL in the table, so binding NULL here makes the insert fail with a
                // constraint error.
                if (value.code == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.code);
                }

                if (value.province == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.province);
                }

                if (value.cityName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.cityName);
                }

                if (value.county == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.county);
                }

                if (value.countryEn == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.countryEn);
                }

                if (value.latitude == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindDouble(7, value.latitude);
                }

                if (value.longitude == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindDouble(8, value.longitude);
                }

                // The repository writes 1 or 0 here, and only rows holding 1 come back from
                // getSelectedCities.
                if (value.selected == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, value.selected);
                }

                if (value.hot == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.hot);
                }

                // A date is stored as its epoch milliseconds, and a null date as NULL.
                Long _tmp = DateConverter.toTimestamp(value.selectedDate);
                if (_tmp == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, _tmp);
                }

            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<City>(database) {
            @Override
            public String createQuery() {
                // A null id matches no row, since id = NULL is never true in SQL.
                return "DELETE FROM `city` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, City value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }

            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<City>(database) {
            @Override
            public String createQuery() {
                // Sets every column including id, and the 12th placeholder selects the row by its
                // id; OR ABORT undoes only this statement on a constraint error and throws.
                return "UPDATE OR ABORT `city` SET `id` = ?,`code` = ?,`province` = ?,`city_name` = ?,`county` = ?,`country_en` = ?,`latitude` = ?,`longitude` = ?,`selected` = ?,`hot` = ?,`sd` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, City value) {
                // Same bind order as the insert for positions 1 to 11, followed by the WHERE id at
                // 12.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }

                if (value.code == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.code);
                }

                if (value.province == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.province);
                }

                if (value.cityName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.cityName);
                }

                if (value.county == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.county);
                }

                if (value.countryEn == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.countryEn);
                }

                if (value.latitude == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindDouble(7, value.latitude);
                }

                if (value.longitude == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindDouble(8, value.longitude);
                }

                // Writing 0 or 1 here is what moves a city into or out of the selected-cities
                // LiveData after the commit.
                if (value.selected == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, value.selected);
                }

                if (value.hot == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.hot);
                }

                Long _tmp = DateConverter.toTimestamp(value.selectedDate);
                if (_tmp == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, _tmp);
                }

                // Position 12 repeats the value at position 1, so an update rewrites id with its
                // own value and never moves a row to another id.
                if (value.id == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, value.id);
                }

            }
        };
    }

    @Override
    public void insertCities(List<City> cities) {
        // One transaction covers the whole list, so either every city is written or, if one insert
        // throws, none are.
        this.database.beginTransaction();

        try {
            this.insertionAdapter.insert(cities);
            this.database.setTransactionSuccessful();
        } finally {
            // Always ends the transaction; if setTransactionSuccessful was not reached, the batch
            // rolls back and the exception propagates.
            this.database.endTransaction();
        }

    }

    @Override
    public void updateCity(City city) {
        this.database.beginTransaction();

        try {
            // handle's affected-row count is ignored, so a City whose id has no row changes
            // nothing and raises no error.
            this.updateAdapter.handle(city);
            this.database.setTransactionSuccessful();
        } finally {
            // Commits or rolls back the single update; a commit marks the city table changed for
            // observers.
            this.database.endTransaction();
        }

    }

    @Override
    public List<City> getAllCities() {
        String _sql = "select * from city";
        // acquire takes a pooled query object with 0 arguments; release in the finally block
        // returns it to the pool after the cursor is closed.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The builder in WeatherDatabase does not allow main-thread queries, so this and the other
        // blocking methods must be called off the main thread.
        Cursor _cursor = this.database.query(_statement);

        List<City> _result;
        try {
            // Column indexes are looked up by name once, before the loop; a missing column throws
            // IllegalArgumentException.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
            int _cursorIndexOfProvince = _cursor.getColumnIndexOrThrow("province");
            int _cursorIndexOfCityName = _cursor.getColumnIndexOrThrow("city_name");
            int _cursorIndexOfCounty = _cursor.getColumnIndexOrThrow("county");
            int _cursorIndexOfCountryEn = _cursor.getColumnIndexOrThrow("country_en");
            int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            int _cursorIndexOfSelected = _cursor.getColumnIndexOrThrow("selected");
            int _cursorIndexOfHot = _cursor.getColumnIndexOrThrow("hot");
            int _cursorIndexOfSelectedDate = _cursor.getColumnIndexOrThrow("sd");
            // getCount presizes the list; an empty table yields an empty list, never null.
            _result = new ArrayList<City>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                City _item = new City();
                // isNull is checked first because getInt on a NULL column returns 0, which would
                // turn a missing id into 0.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getInt(_cursorIndexOfId);
                }

                // getString already returns null for NULL columns, so the text fields need no
                // check.
                _item.code = _cursor.getString(_cursorIndexOfCode);
                _item.province = _cursor.getString(_cursorIndexOfProvince);
                _item.cityName = _cursor.getString(_cursorIndexOfCityName);
                _item.county = _cursor.getString(_cursorIndexOfCounty);
                _item.countryEn = _cursor.getString(_cursorIndexOfCountryEn);
                if (_cursor.isNull(_cursorIndexOfLatitude)) {
                    _item.latitude = null;
                } else {
                    // Coordinates come back as double, the same values WeatherCache joins into its
                    // key.
                    _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                }

                if (_cursor.isNull(_cursorIndexOfLongitude)) {
                    _item.longitude = null;
                } else {
                    _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                }

                if (_cursor.isNull(_cursorIndexOfSelected)) {
                    _item.selected = null;
                } else {
                    _item.selected = _cursor.getInt(_cursorIndexOfSelected);
                }

                if (_cursor.isNull(_cursorIndexOfHot)) {
                    _item.hot = null;
                } else {
                    _item.hot = _cursor.getInt(_cursorIndexOfHot);
                }

                // sd is read as a Long and passed to DateConverter, so NULL becomes a null Date.
                Long _tmp;
                if (_cursor.isNull(_cursorIndexOfSelectedDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfSelectedDate);
                }

                _item.selectedDate = DateConverter.toDate(_tmp);
                // With no ORDER BY, rows arrive in whatever order SQLite returns them.
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    @Override
    public List<City> searchCities(String condition) {
        // Each LIKE uses the term as a prefix, so "Bei" matches "Beijing" in province, city name,
        // county or English country; SQLite LIKE ignores ASCII case, and % or _ inside the term
        // act as wildcards.
        String _sql = "select * from city where province like ? || '%' or city_name like ? || '%' or county like ? || '%' or country_en like ? || '%'";
        // 4 is the number of placeholders; the same term is bound to all four.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        // A null term binds NULL, and NULL || '%' is NULL, so no row matches and the list comes
        // back empty.
        if (condition == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, condition);
        }

        if (condition == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, condition);
        }

        if (condition == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, condition);
        }

        if (condition == null) {
            _statement.bindNull(4);
        } else {
            _statement.bindString(4, condition);
        }

        // Like getAllCities, this blocks the calling thread and must not run on the main thread.
        Cursor _cursor = this.database.query(_statement);

        List<City> _result;
        try {
            // Row mapping below matches getAllCities; a column change must be made in all three
            // query methods.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
            int _cursorIndexOfProvince = _cursor.getColumnIndexOrThrow("province");
            int _cursorIndexOfCityName = _cursor.getColumnIndexOrThrow("city_name");
            int _cursorIndexOfCounty = _cursor.getColumnIndexOrThrow("county");
            int _cursorIndexOfCountryEn = _cursor.getColumnIndexOrThrow("country_en");
            int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            int _cursorIndexOfSelected = _cursor.getColumnIndexOrThrow("selected");
            int _cursorIndexOfHot = _cursor.getColumnIndexOrThrow("hot");
            int _cursorIndexOfSelectedDate = _cursor.getColumnIndexOrThrow("sd");
            _result = new ArrayList<City>(_cursor.getCount());

            // moveToNext returns false at once on an empty result, leaving the empty list.
            while (_cursor.moveToNext()) {
                City _item = new City();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getInt(_cursorIndexOfId);
                }

                _item.code = _cursor.getString(_cursorIndexOfCode);
                _item.province = _cursor.getString(_cursorIndexOfProvince);
                _item.cityName = _cursor.getString(_cursorIndexOfCityName);
                _item.county = _cursor.getString(_cursorIndexOfCounty);
                _item.countryEn = _cursor.getString(_cursorIndexOfCountryEn);
                if (_cursor.isNull(_cursorIndexOfLatitude)) {
                    _item.latitude = null;
                } else {
                    _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                }

                if (_cursor.isNull(_cursorIndexOfLongitude)) {
                    _item.longitude = null;
                } else {
                    _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                }

                if (_cursor.isNull(_cursorIndexOfSelected)) {
                    _item.selected = null;
                } else {
                    _item.selected = _cursor.getInt(_cursorIndexOfSelected);
                }

                if (_cursor.isNull(_cursorIndexOfHot)) {
                    _item.hot = null;
                } else {
                    _item.hot = _cursor.getInt(_cursorIndexOfHot);
                }

                Long _tmp;
                if (_cursor.isNull(_cursorIndexOfSelectedDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfSelectedDate);
                }

                _item.selectedDate = DateConverter.toDate(_tmp);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    /**
     * Only rows with selected = 1 come back, earliest selection first; SQLite sorts NULL sd values
     * before all dates.
     */
    @Override
    public LiveData<List<City>> getSelectedCities() {
        String _sql = "select * from city where selected=1 order by sd asc";
        // The statement is acquired once and reused by every recompute, so it is released in
        // finalize rather than after each query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // ComputableLiveData runs compute on a background executor when the LiveData becomes
        // active, and again after each invalidate.
        return (new ComputableLiveData<List<City>>() {
            // Held here because the tracker keeps only a weak reference; this field keeps the
            // observer alive as long as this LiveData.
            private InvalidationTracker.Observer observer;

            @Override
            protected List<City> compute() {
                // Re-run the query whenever the city table changes
                if (this.observer == null) {
                    // Created only on the first compute, so later recomputes do not register
                    // duplicate observers.
                    this.observer = new InvalidationTracker.Observer("city") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // invalidate schedules a fresh compute, which re-runs the query and
                            // posts the new list.
                            invalidate();
                        }
                    };
                    CityDaoImpl.this.database.getInvalidationTracker().addWeakObserver(this.observer);
                }

                // Runs on the compute thread, so the rule against main-thread queries is met.
                Cursor _cursor = CityDaoImpl.this.database.query(_statement);

                // Mapping matches the other two queries column for column.
                List<City> _result;
                try {
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
                    int _cursorIndexOfProvince = _cursor.getColumnIndexOrThrow("province");
                    int _cursorIndexOfCityName = _cursor.getColumnIndexOrThrow("city_name");
                    int _cursorIndexOfCounty = _cursor.getColumnIndexOrThrow("county");
                    int _cursorIndexOfCountryEn = _cursor.getColumnIndexOrThrow("country_en");
                    int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
                    int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
                    int _cursorIndexOfSelected = _cursor.getColumnIndexOrThrow("selected");
                    int _cursorIndexOfHot = _cursor.getColumnIndexOrThrow("hot");
                    int _cursorIndexOfSelectedDate = _cursor.getColumnIndexOrThrow("sd");
                    _result = new ArrayList<City>(_cursor.getCount());

                    // For two cities selected at 09:00 and 10:00, the 09:00 one comes first, since
                    // sd holds epoch milliseconds sorted ascending.
                    while (_cursor.moveToNext()) {
                        City _item = new City();
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _item.id = null;
                        } else {
                            _item.id = _cursor.getInt(_cursorIndexOfId);
                        }

                        _item.code = _cursor.getString(_cursorIndexOfCode);
                        _item.province = _cursor.getString(_cursorIndexOfProvince);
                        _item.cityName = _cursor.getString(_cursorIndexOfCityName);
                        _item.county = _cursor.getString(_cursorIndexOfCounty);
                        _item.countryEn = _cursor.getString(_cursorIndexOfCountryEn);
                        if (_cursor.isNull(_cursorIndexOfLatitude)) {
                            _item.latitude = null;
                        } else {
                            _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                        }

                        if (_cursor.isNull(_cursorIndexOfLongitude)) {
                            _item.longitude = null;
                        } else {
                            _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                        }

                        if (_cursor.isNull(_cursorIndexOfSelected)) {
                            _item.selected = null;
                        } else {
                            _item.selected = _cursor.getInt(_cursorIndexOfSelected);
                        }

                        if (_cursor.isNull(_cursorIndexOfHot)) {
                            _item.hot = null;
                        } else {
                            _item.hot = _cursor.getInt(_cursorIndexOfHot);
                        }

                        Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfSelectedDate)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfSelectedDate);
                        }

                        _item.selectedDate = DateConverter.toDate(_tmp);
                        _result.add(_item);
                    }
                } finally {
                    // Only the cursor is closed; the statement stays open for the next compute.
                    _cursor.close();
                }

                // Each compute returns a new list, so observers receive a fresh object after every
                // table change.
                return _result;
            }

            @Override
            protected void finalize() {
                // Returns the pooled statement once this object is garbage-collected.
                _statement.release();
            }
        }).getLiveData();
    }
}
