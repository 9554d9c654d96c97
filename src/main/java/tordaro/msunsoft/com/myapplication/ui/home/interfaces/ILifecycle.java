package tordaro.msunsoft.com.myapplication.ui.home.interfaces;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * activity lifecycle
 */

public interface ILifecycle {

    /**
     * Values follow the order in which activity callbacks normally arrive. NONE comes before
     * anything has been dispatched.
     */
    enum State {
        /**
         * Reported before the first dispatchState call.
         */
        NONE,
        ON_CREATE,
        ON_START,
        ON_RESUME,
        ON_PAUSE,
        ON_STOP,
        ON_DESTROY,
        /**
         * This is a memory signal rather than a step in the lifecycle order, so it can be
         * dispatched while the activity is in any other state.
         */
        ON_LOW_MEMORY
    }

    /**
     * add a activity Observer
     *
     * @param observer {@link ILifecycleObserver}
     */
    void addObserver(@NonNull ILifecycleObserver observer);

    /**
     * remove a Activity Observer
     *
     * @param observer {@link ILifecycleObserver}
     */
    void removeObserver(@NonNull ILifecycleObserver observer);

    /**
     * obtain current Activity State
     *
     * @return lifecycle state
     */
    State getCurrentState();

    /**
     * dispatch lifecycle State
     *
     * @param activity {@link Activity#onCreate(Bundle)}
     * @param state    {@link tordaro.msunsoft.com.myapplication.ui.home.interfaces.ILifecycle.State}
     */
    void dispatchState(@NonNull Activity activity, @NonNull State state);

    /**
     * {@link Activity#onSaveInstanceState(Bundle)}
     *
     * @param activity {@link Activity#onSaveInstanceState(Bundle)}
     * @param outState {@link Activity#onSaveInstanceState(Bundle)}
     */
    void onSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState);

    /**
     * {@link Activity#onRestoreInstanceState(Bundle)}
     *
     * @param activity {@link Activity#onRestoreInstanceState(Bundle)}
     * @param state    {@link Activity#onRestoreInstanceState(Bundle)}
     */
    void onRestoredInstanceState(@NonNull Activity activity, @NonNull Bundle state);

    /**
     * {@link Activity#onRequestPermissionsResult(int, String[], int[])}
     *
     * @param activity     {@link Activity}
     * @param requestCode  {@link Activity#onRequestPermissionsResult(int, String[], int[])}
     * @param permissions  {@link Activity#onRequestPermissionsResult(int, String[], int[])}
     * @param grantResults {@link Activity#onRequestPermissionsResult(int, String[], int[])}
     */
    void onRequestPermissionsResult(@NonNull Activity activity,
                                    int requestCode,
                                    @NonNull String[] permissions,
                                    @NonNull int[] grantResults);
}
