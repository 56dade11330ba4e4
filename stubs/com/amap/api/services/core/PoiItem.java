package com.amap.api.services.core;

/** Stand-in for the AMap SDK (com.amap.api.services.core.PoiItem): one point of interest; toString() is its name. */
public class PoiItem {

    private final String title;
    private final String typeDes;
    private final LatLonPoint latLonPoint;
    private final String cityName;
    private final String snippet;

    /**
     * AMap's PoiItem is built from an id, point, title and snippet, with no type or city arguments
     * as here.
     */
    public PoiItem(String title, String typeDes, LatLonPoint latLonPoint, String cityName, String snippet) {
        this.title = title;
        this.typeDes = typeDes;
        this.latLonPoint = latLonPoint;
        this.cityName = cityName;
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeDes() {
        return typeDes;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getCityName() {
        return cityName;
    }

    /** The address. */
    public String getSnippet() {
        return snippet;
    }

    @Override
    public String toString() {
        return title;
    }
}
