/*
 * Runs as a headless fragment inside a BaseLifecycleActivity and turns its own framework callbacks
 * into lifecycle events for that activity. Each callback checks that the host implements
 * ILifecycleOwner and, if it does, forwards the matching state, saved-state bundle or permission
 * result to the object from obtainLifecycle(). init attaches the fragment, and the tag lookup
 * keeps repeated calls from adding a second one. In onActivityCreated the saved bundle is parked
 * in the activity's intent under the ON_CREATE name, so the lifecycle can pass it to observers as
 * their onCreate argument.
 */
package tordaro.msunsoft.com.myapplication.ui.home.base.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import tordaro.msunsoft.com.myapplication.ui.home.base.BaseLifecycleActivity;
import tordaro.msunsoft.com.myapplication.ui.home.interfaces.ILifecycle;
import tordaro.msunsoft.com.myapplication.ui.home.interfaces.ILifecycleOwner;

public final class LifecycleFragment extends Fragment {

    /**
     * One tag serves both the lookup and the add, so at most one instance is attached through
     * init.
     */
    private static final String TAG_INSTANCE = "tag_lifecycle_custom_home";

    /**
     * 使用Fragment实现Activity生命周期的分发的目的
     *
     * @param activity
     */
    public static void init(BaseLifecycleActivity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // When a fragment with this tag is already attached, init adds nothing, so calling it
        // twice is harmless.
        Fragment fragment = fragmentManager.findFragmentByTag(TAG_INSTANCE);
        if (fragment == null) {
            fragmentManager.beginTransaction().add(new LifecycleFragment(), TAG_INSTANCE).commit();
            // Runs the queued add at once instead of on a later main-thread pass, so the fragment
            // is attached and a tag lookup finds it when init returns.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Fragment的生命周期会在fragment对应的Activity在onCreat中执行比较早。故在此通知Activity的声明周期回调，状态值和onCreate一致
     * 同时，在此方法中可以处理一些需要生命周期在OnCreate之后执行的任务
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        if(activity instanceof ILifecycleOwner) {
            if(activity.getIntent() != null) {
                // The bundle, null on a first launch, is stored under the ON_CREATE key;
                // LifecycleImpl reads it while dispatching ON_CREATE and then removes it from the
                // intent.
                activity.getIntent().putExtra(ILifecycle.State.ON_CREATE.name(), savedInstanceState);
            }

            ILifecycleOwner owner = (ILifecycleOwner) activity;
            // ON_CREATE is dispatched before the restore call, so observers have set up in
            // onCreate before they receive saved state.
            owner.obtainLifecycle().dispatchState(activity, ILifecycle.State.ON_CREATE);
            // On a first launch there is nothing to restore, so the restore call is skipped.
            if(savedInstanceState != null) {
                owner.obtainLifecycle().onRestoredInstanceState(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        // A host that does not implement ILifecycleOwner is ignored silently, here and in every
        // callback below.
        if(activity instanceof ILifecycleOwner) {
            ((ILifecycleOwner) activity).obtainLifecycle().dispatchState(activity, ILifecycle.State.ON_START);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if(activity instanceof ILifecycleOwner) {
            ((ILifecycleOwner) activity).obtainLifecycle().dispatchState(activity, ILifecycle.State.ON_RESUME);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Activity activity = getActivity();
        if(activity instanceof ILifecycleOwner) {
            ((ILifecycleOwner) activity).obtainLifecycle().dispatchState(activity, ILifecycle.State.ON_PAUSE);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        Activity activity = getActivity();
        if(activity instanceof ILifecycleOwner) {
            ((ILifecycleOwner) activity).obtainLifecycle().dispatchState(activity, ILifecycle.State.ON_STOP);
        }

    }

    /**
     * Activity 的onDestory回调
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Activity activity = getActivity();
        if(activity instanceof ILifecycleOwner) {
            ((ILifecycleOwner) activity).obtainLifecycle().dispatchState(activity, ILifecycle.State.ON_DESTROY);
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Activity activity = getActivity();
        // Low memory is sent as a state, so it also becomes the lifecycle's current state.
        if(activity instanceof ILifecycleOwner) {
            ((ILifecycleOwner) activity).obtainLifecycle().dispatchState(activity, ILifecycle.State.ON_LOW_MEMORY);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Activity activity = getActivity();
        // Observers write into the same outState that the framework saves for this fragment.
        if(activity instanceof ILifecycleOwner) {
            ((ILifecycleOwner) activity).obtainLifecycle().onSaveInstanceState(activity, outState);
        }

    }

    /**
     * Activity的onRestoreInstanceState回调方法
     *
     * @param savedInstanceState
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Activity activity = getActivity();
        // The bundle is forwarded exactly as the framework passes it, without the null check used
        // in onActivityCreated.
        if(activity instanceof ILifecycleOwner) {
            ((ILifecycleOwner) activity).obtainLifecycle().onRestoredInstanceState(activity, savedInstanceState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Activity activity = getActivity();

        // Forwards the request code and result arrays unchanged to every observer.
        if(activity instanceof ILifecycleOwner) {
            ((ILifecycleOwner) activity).obtainLifecycle().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }
}
