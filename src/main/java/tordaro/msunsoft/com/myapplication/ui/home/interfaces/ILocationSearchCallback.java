/*
 * Reports a geocoding search as a non-null list of matching addresses, or a failure with no
 * details.
 */
package tordaro.msunsoft.com.myapplication.ui.home.interfaces;

import android.support.annotation.NonNull;

import com.amap.api.services.geocoder.GeocodeAddress;

import java.util.List;

public interface ILocationSearchCallback {

    void searchSuccess(@NonNull List<GeocodeAddress> list);

    void searchFail();
}
