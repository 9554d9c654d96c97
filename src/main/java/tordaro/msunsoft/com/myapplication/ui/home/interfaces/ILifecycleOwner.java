/*
 * Gives access to a non-null ILifecycle for dispatching and observing.
 */
package tordaro.msunsoft.com.myapplication.ui.home.interfaces;

import android.support.annotation.NonNull;

public interface ILifecycleOwner {

    @NonNull
    ILifecycle obtainLifecycle();

}
