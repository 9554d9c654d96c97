// Stand-in for AMap search SDK com.amap.api.services.geocoder.GeocodeSearch: geocode and reverse
// geocode over the place list instead of the AMap server; results reach the listener on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    /** AMap result code for success. */
    private static final int CODE_SUCCESS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener mListener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    /** Places whose city, district, name or address match the location name, in the query's city. */
    public void getFromLocationNameAsyn(GeocodeQuery query) {
        final List<GeocodeAddress> list = new ArrayList<>();
        // Matching runs on the calling thread and the first call reads the place file there; the
        // AMap SDK runs the whole search off that thread.
        for (PlaceList.Place place : PlaceList.match(query.locationName, query.city)) {
            list.add(new GeocodeAddress(place.fullAddress(), new LatLonPoint(place.latitude, place.longitude)));
        }
        final GeocodeResult result = new GeocodeResult(list);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGeocodeSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    /** The area of the nearest place; its street address and name only within the query radius. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        PlaceList.Place place = PlaceList.nearest(point.getLatitude(), point.getLongitude());
        boolean detail = place != null && PlaceList.distance(point.getLatitude(), point.getLongitude(),
                place.latitude, place.longitude) <= query.radius;
        // Outside the covered cities the answer is still code 1000 with empty fields; the AMap
        // server names the area of any point.
        final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(place, detail));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRegeocodeSearched(result, CODE_SUCCESS);
                }
            }
        });
    }
}
