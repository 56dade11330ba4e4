package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the AMap POI search (com.amap.api.services.poisearch.PoiSearch). The map server is
 * replaced by the data file pois.txt beside this class (name|type|latitude|longitude|city|address):
 * a search keeps the POIs within the bound's radius whose type holds one of the query's types and
 * whose name or type holds one of its keywords, nearest first, and answers the requested page.
 */
public class PoiSearch {

    /** The answer code of a successful search. */
    public static final int CODE_SUCCESS = 1000;

    private static List<PoiItem> allPois;

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) throws AMapException {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Searches on the main looper's next turn and answers the listener set by then. */
    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(() -> {
            PoiResult result = null;
            int code = CODE_SUCCESS;
            try {
                result = searchPOI();
            } catch (AMapException e) {
                code = 1900;
            }
            if (listener != null) {
                listener.onPoiSearched(result, code);
            }
        });
    }

    public PoiResult searchPOI() throws AMapException {
        List<String> types = terms(query.types);
        List<String> keywords = terms(query.keywords);
        ArrayList<PoiItem> found = new ArrayList<>();
        for (PoiItem poi : pois()) {
            if (bound != null && distance(bound.center, poi) > bound.radius) {
                continue;
            }
            if (!types.isEmpty() && !containsAny(poi.getTypeDes(), types)) {
                continue;
            }
            if (!keywords.isEmpty() && !containsAny(poi.getTitle() + poi.getTypeDes(), keywords)) {
                continue;
            }
            found.add(poi);
        }
        if (bound != null) {
            found.sort(Comparator.comparingDouble(poi -> distance(bound.center, poi)));
        }
        int from = Math.min(found.size(), (query.pageNum - 1) * query.pageSize);
        int to = Math.min(found.size(), from + query.pageSize);
        int pageCount = (found.size() + query.pageSize - 1) / query.pageSize;
        return new PoiResult(new ArrayList<>(found.subList(from, to)), pageCount);
    }

    private static float distance(LatLonPoint center, PoiItem poi) {
        return AMapUtils.calculateLineDistance(new LatLng(center.getLatitude(), center.getLongitude()),
                new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude()));
    }

    private static List<String> terms(String list) {
        List<String> terms = new ArrayList<>();
        for (String term : (list == null ? "" : list).split("\\|")) {
            if (!TextUtils.isEmpty(term.trim())) {
                terms.add(term.trim());
            }
        }
        return terms;
    }

    private static boolean containsAny(String text, List<String> terms) {
        for (String term : terms) {
            if (text.contains(term)) {
                return true;
            }
        }
        return false;
    }

    private static synchronized List<PoiItem> pois() throws AMapException {
        if (allPois == null) {
            List<PoiItem> list = new ArrayList<>();
            try (InputStream in = PoiSearch.class.getResourceAsStream("pois.txt")) {
                if (in == null) {
                    throw new AMapException("no POI data");
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] f = line.split("\\|");
                    if (line.startsWith("#") || f.length < 6) {
                        continue;
                    }
                    list.add(new PoiItem(f[0], f[1], new LatLonPoint(Double.parseDouble(f[2]),
                            Double.parseDouble(f[3])), f[4], f[5]));
                }
            } catch (IOException e) {
                throw new AMapException(e.getMessage());
            }
            allPois = list;
        }
        return allPois;
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    /**
     * What to search: keywords and types are lists joined by "|"; pages count from 1. As with
     * AMap's default, the city only ranks answers there, and a search within a bound ignores it.
     */
    public static class Query {

        final String keywords;
        final String types;
        int pageSize = 20;
        int pageNum = 1;

        public Query(String keywords, String types, String city) {
            this.keywords = keywords;
            this.types = types;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = Math.max(1, pageSize);
        }

        public void setPageNum(int pageNum) {
            this.pageNum = Math.max(1, pageNum);
        }
    }

    /** A circle around a point, radius in metres. */
    public static class SearchBound {

        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }
}
