// Stand-in for AMap search SDK com.amap.api.services.help.Inputtips: input suggestions from the
// place list instead of the AMap server; the list reaches the listener on the main thread.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    /** AMap result code for success. */
    private static final int CODE_SUCCESS = 1000;

    private final InputtipsQuery mQuery;
    private InputtipsListener mListener;

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    public Inputtips(Context context, InputtipsQuery query) {
        mQuery = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        mListener = listener;
    }

    /** Places of the query's city matching the keyword, best match first. */
    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        // The city always limits the tips here; the AMap SDK only prefers it unless the query sets
        // a city limit.
        for (PlaceList.Place place : PlaceList.match(mQuery.keyword, mQuery.city)) {
            tips.add(new Tip(place.name, place.address, new LatLonPoint(place.latitude, place.longitude)));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetInputtips(tips, CODE_SUCCESS);
                }
            }
        });
    }
}
