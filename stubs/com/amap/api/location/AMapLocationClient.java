/*
 * Serves location requests from the device LocationManager and a local POI lookup in place of
 * AMap's own positioning and reverse geocoding, and ignores the options and privacy calls AMap
 * acts on.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.List;

/**
 * Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClient). The fix comes
 * from the device through {@link LocationManager}: the latest known fix of the enabled providers,
 * else the first one they report. Instead of the map server's reverse geocoding, the address and
 * city are those of the nearest place in the POI data file within {@link #ADDRESS_RADIUS} metres.
 * The listener is answered once, on the main looper.
 */
public class AMapLocationClient {

    static final int ADDRESS_RADIUS = 5000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private LocationListener pending;

    /**
     * Never throws here, while AMap's constructor throws unless updatePrivacyShow and
     * updatePrivacyAgree have been called with consent first.
     */
    public AMapLocationClient(Context context) throws Exception {
        this.context = context;
    }

    public static void updatePrivacyAgree(Context context, boolean agree) {
    }

    public static void updatePrivacyShow(Context context, boolean contains, boolean show) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Options are ignored: AMap by default keeps sending fixes at an interval until stopLocation,
     * while this stub answers one fix.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            List<String> providers = manager.getProviders(true);
            Location latest = null;
            for (String provider : providers) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (latest == null || fix.getTime() > latest.getTime())) {
                    latest = fix;
                }
            }
            if (latest != null) {
                deliver(latest, AMapLocation.LOCATION_SUCCESS);
            } else if (providers.isEmpty()) {
                deliver(new Location("lbs"), AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES);
            } else {
                pending = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location fix) {
                        stopLocation();
                        deliver(fix, AMapLocation.LOCATION_SUCCESS);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
                for (String provider : providers) {
                    manager.requestLocationUpdates(provider, 0L, 0f, pending, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            deliver(new Location("lbs"), AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        }
    }

    public void stopLocation() {
        if (pending != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(pending);
            pending = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location fix, int errorCode) {
        String address = "";
        String city = "";
        if (errorCode == AMapLocation.LOCATION_SUCCESS) {
            try {
                PoiSearch.Query query = new PoiSearch.Query("", "", "");
                query.setPageSize(1);
                PoiSearch search = new PoiSearch(context, query);
                search.setBound(new PoiSearch.SearchBound(
                        new LatLonPoint(fix.getLatitude(), fix.getLongitude()), ADDRESS_RADIUS));
                PoiResult nearest = search.searchPOI();
                if (!nearest.getPois().isEmpty()) {
                    PoiItem place = nearest.getPois().get(0);
                    address = place.getSnippet();
                    city = place.getCityName();
                }
            } catch (AMapException e) {
                // no place data: the fix comes without an address
            }
        }
        AMapLocation location = new AMapLocation(fix, errorCode, address, city);
        handler.post(() -> {
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        });
    }
}
