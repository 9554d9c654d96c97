/*
 * Defines one callback for each activity lifecycle event, plus callbacks for saving and restoring
 * instance state, low memory and permission results. Every callback receives the activity as a
 * non-null argument. Implementations can be passed to ILifecycle.addObserver.
 * LifecycleObserverAdapter implements every method with an empty body, so a subclass overrides
 * only the events it needs.
 */
package tordaro.msunsoft.com.myapplication.ui.home.interfaces;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface ILifecycleObserver {
    /**
     * savedInstanceState may be null here, unlike the bundles passed to the save and restore
     * callbacks.
     */
    void onCreate(@NonNull Activity activity, @Nullable Bundle savedInstanceState);

    void onStart(@NonNull Activity activity);

    void onResume(@NonNull Activity activity);

    void onPause(@NonNull Activity activity);

    void onStop(@NonNull Activity activity);

    void onDestroy(@NonNull Activity activity);

    void onSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState);

    void onRestoreInstanceState(@NonNull Activity activity, @NonNull Bundle savedInstanceState);

    void onLowMemory(@NonNull Activity activity);

    /**
     * Receives the same request code and arrays that the activity got, and none of the arrays may
     * be null.
     */
    void onRequestPermissionsResult(@NonNull Activity activity, int requestCode,
                                    @NonNull String[] permissions,
                                    @NonNull int[] grantResults);

    /**
     * Every method here is an empty no-op, so extending this class needs no other bodies. Any
     * method added to the interface must also get a body here, because this class is not abstract.
     */
    class LifecycleObserverAdapter implements ILifecycleObserver {


        @Override
        public void onCreate(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

        }

        @Override
        public void onStart(@NonNull Activity activity) {

        }

        @Override
        public void onResume(@NonNull Activity activity) {

        }

        @Override
        public void onPause(@NonNull Activity activity) {

        }

        @Override
        public void onStop(@NonNull Activity activity) {

        }

        @Override
        public void onDestroy(@NonNull Activity activity) {

        }

        @Override
        public void onSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

        }

        @Override
        public void onRestoreInstanceState(@NonNull Activity activity, @NonNull Bundle savedInstanceState) {

        }

        @Override
        public void onLowMemory(@NonNull Activity activity) {

        }

        @Override
        public void onRequestPermissionsResult(@NonNull Activity activity,
                                               int requestCode,
                                               @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {

        }
    }
}
