package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation): a device fix with
 * an error code (0 = a fix) and the address and city of the nearest known place.
 */
public class AMapLocation extends Location {

    public static final int LOCATION_SUCCESS = 0;
    /** No location permission. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /** No provider gave a fix. */
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

    private final int errorCode;
    private final String address;
    private final String city;

    AMapLocation(Location fix, int errorCode, String address, String city) {
        super(fix);
        this.errorCode = errorCode;
        this.address = address;
        this.city = city;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }
}
