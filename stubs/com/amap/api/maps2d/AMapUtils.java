package com.amap.api.maps2d;

import android.location.Location;

import com.amap.api.maps2d.model.LatLng;

/** Stand-in for the AMap SDK (com.amap.api.maps2d.AMapUtils): distances on the earth, computed by the framework. */
public class AMapUtils {

    /** The distance between two points in metres. */
    public static float calculateLineDistance(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }
}
