/*
 * Holds one city record returned by a lookup: an id and source type, the name, country and up to
 * three admin levels with their ids, coordinates, and a flag for whether it came from the device
 * location. Fields are filled through setters and read through getters. getFullName builds a
 * display label, copyFrom copies another record's values into this one, and toString prints every
 * field except the location flag.
 */
package com.bravimex.weather3.core.data;

import android.text.TextUtils;

public class CityInfo {
    private String id;
    private String mSourceType;
    private String name;
    private String country;
    private String countryID;
    private String admin1;
    private String admin1ID;
    private String admin2;
    private String admin2ID;
    private String admin3;
    private String admin3ID;
    private String latitude;
    private String longitude;
    /**
     * Not copied by copyFrom and not printed by toString.
     */
    private boolean isLocated;

    public boolean isLocated() {
        return isLocated;
    }

    public void setIsLocated(boolean isLocated) {
        this.isLocated = isLocated;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Has no getter; it is read only by copyFrom and toString.
     */
    public void setSourceType(String sourceType) {
        this.mSourceType = sourceType;
    }

    public String getName() {
        return name;
    }

    /**
     * Appends name, admin1 and country in that order and skips any that TextUtils.isEmpty reports
     * as null or empty. For example, "Paris", "Ile-de-France", "France" gives "Paris ,
     * Ile-de-France , France", and "Paris" with no admin1 gives "Paris , France". A separator
     * follows name and admin1 whenever they are present, so with no country, "Paris" gives "Paris
     * , ".
     */
    public String getFullName() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            builder.append(name);
            builder.append(" , ");
        }
        if (!TextUtils.isEmpty(admin1)) {
            builder.append(admin1 );
            builder.append(" , ");
        }
        if (!TextUtils.isEmpty(country)) {
            builder.append(country);
        }
        return builder.toString();
    }

    /**
     * Returns the same field as getId.
     */
    public String getCityId() {
        return id;
    }

    public void setName(String cityName) {
        name = cityName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryID(String countryID) {
        this.countryID = countryID;
    }

    public void setAdmin1(String admin1) {
        this.admin1 = admin1;
    }

    public void setAdmin1ID(String admin1ID) {
        this.admin1ID = admin1ID;
    }

    public void setAdmin2(String admin2) {
        this.admin2 = admin2;
    }

    public void setAdmin2ID(String admin2ID) {
        this.admin2ID = admin2ID;
    }

    public void setAdmin3(String admin3) {
        this.admin3 = admin3;
    }

    public void setAdmin3ID(String admin3ID) {
        this.admin3ID = admin3ID;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getId() {
        return id;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryID() {
        return countryID;
    }

    public String getAdmin1() {
        return admin1;
    }

    public String getAdmin1ID() {
        return admin1ID;
    }

    public String getAdmin2() {
        return admin2;
    }

    public String getAdmin2ID() {
        return admin2ID;
    }

    public String getAdmin3() {
        return admin3;
    }

    public String getAdmin3ID() {
        return admin3ID;
    }

    /**
     * Copies all thirteen string fields by reference, which is harmless because Java strings are
     * immutable. isLocated is not copied, so the target keeps its own flag. A null argument throws
     * NullPointerException.
     */
    public void copyFrom(CityInfo cityInfo) {
        id = cityInfo.id;
        mSourceType = cityInfo.mSourceType;
        name = cityInfo.name;
        country = cityInfo.country;
        countryID = cityInfo.countryID;
        admin1 = cityInfo.admin1;
        admin1ID = cityInfo.admin1ID;
        admin2 = cityInfo.admin2;
        admin2ID = cityInfo.admin2ID;
        admin3 = cityInfo.admin3;
        admin3ID = cityInfo.admin3ID;
        latitude = cityInfo.latitude;
        longitude = cityInfo.longitude;
    }

    /**
     * Null fields print as "null", for example "name = null; ".
     */
    @Override
    public String toString() {
        String data = "id = " + id + "; " + "SourceType = " + mSourceType + "; "
                + "name = " + name + "; " + "country = " + country + "; "
                + "countryID = " + countryID + "; " + "admin1 = " + admin1 + "; "
                + "admin1ID = " + admin1ID + "; " + "admin2 = " + admin2 + "; "
                + "admin2ID = " + admin2ID + "; " + "admin3 = " + admin3 + "; "
                + "admin3ID = " + admin3ID + "; " + "latitude = " + latitude + "; "
                + "longitude = " + longitude;
        return "" + data;
    }
}
