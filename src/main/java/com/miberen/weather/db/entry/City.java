package com.miberen.weather.db.entry;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * A county of the bundled city list, a row of table city. Selected cities have a page of their own.
 */
@Entity(tableName = "city")
public class City implements Serializable {
    @PrimaryKey(autoGenerate = true)
    public Integer id;

    @NonNull
    public String code;

    public String province;

    @ColumnInfo(name = "city_name")
    public String cityName;

    public String county;

    @ColumnInfo(name = "country_en")
    public String countryEn;

    public Double latitude;

    public Double longitude;

    public Integer selected;

    public Integer hot;

    @ColumnInfo(name = "sd")
    public Date selectedDate;

    /**
     * A city of the list, or a located one: it has a code and coordinates to ask the weather for.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(code) && latitude != null && longitude != null
                && !latitude.isNaN() && !longitude.isNaN();
    }

    public boolean selected() {
        return selected != null && selected == 1;
    }

    @Override
    public String toString() {
        return county + " - " + cityName + ", " + province;
    }
}
