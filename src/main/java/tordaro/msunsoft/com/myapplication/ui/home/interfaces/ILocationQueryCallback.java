/*
 * Reports the outcome of a reverse geocoding query: the query with its resolved address on
 * success, or a failure with no details.
 */
package tordaro.msunsoft.com.myapplication.ui.home.interfaces;

import android.support.annotation.NonNull;

import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;

public interface ILocationQueryCallback {

    void onQuerySuccess(@NonNull RegeocodeQuery query, @NonNull RegeocodeAddress regeocodeAddress);

    void onQueryFail();
}
