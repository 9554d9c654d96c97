/*
 * Supplies a non-null IBottomCallback for reading and updating the bottom collapse state.
 */
package tordaro.msunsoft.com.myapplication.ui.home.interfaces;

import android.support.annotation.NonNull;

public interface IObtainBottomCallback {

    @NonNull
    IBottomCallback obtain();

}
