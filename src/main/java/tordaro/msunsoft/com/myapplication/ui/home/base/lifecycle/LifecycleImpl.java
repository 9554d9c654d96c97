/*
 * Keeps a list of observers and the last lifecycle state, and passes each event from
 * LifecycleFragment to every observer in the order they were added. dispatchState stores the state
 * before notifying. addObserver uses that stored state to replay the missed calls to a late
 * observer, together with the most recent activity, which is held weakly. The ON_CREATE bundle is
 * read from the activity's intent extra and removed after use. ON_DESTROY notifies the observers
 * and then empties the list.
 */
package tordaro.msunsoft.com.myapplication.ui.home.base.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import tordaro.msunsoft.com.myapplication.ui.home.interfaces.ILifecycle;
import tordaro.msunsoft.com.myapplication.ui.home.interfaces.ILifecycleObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class LifecycleImpl implements ILifecycle {
    /**
     * Starts as NONE and changes only in dispatchState; the save, restore and permission calls
     * leave it as it is.
     */
    private ILifecycle.State mCurrentState;
    private final ArrayList<ILifecycleObserver> fObservers = new ArrayList<>(4);
    /**
     * Held weakly so this object does not keep the activity alive; it is set by checkWeakAct on
     * the first event.
     */
    private WeakReference<Activity> mWeakActivity;

    public LifecycleImpl() {
        mCurrentState = ILifecycle.State.NONE;
    }

    @Override
    public void addObserver(@NonNull ILifecycleObserver observer) {
        // A duplicate is neither added again nor replayed.
        if(!fObservers.contains(observer)) {
            fObservers.add(observer);

            // Replays after the add, so the new observer is already in the list when it catches
            // up.
            dispatchToCurrentState(observer);
        }
    }

    @Override
    public void removeObserver(@NonNull ILifecycleObserver observer) {
        // Removing an observer that is not in the list changes nothing.
        fObservers.remove(observer);
    }

    @NonNull
    @Override
    public State getCurrentState() {
        return mCurrentState;
    }

    @Override
    public void dispatchState(@NonNull Activity activity, @NonNull State state) {
        // Records the activity before anything else, so a later addObserver can replay with it.
        checkWeakAct(activity);
        // Stored before notifying, so getCurrentState already reports the new state while
        // observers handle it.
        mCurrentState = state;
        //改变状态
        switch (state) {
            case ON_CREATE:
                Intent intent = activity.getIntent();
                Bundle bundle = null;
                if (intent != null) {
                    // The bundle is null when the extra was never put or was put as null by the
                    // fragment.
                    bundle = intent.getBundleExtra(ILifecycle.State.ON_CREATE.name());
                }
                //遍历所有观察者事件
                for (ILifecycleObserver observer : fObservers) {
                    observer.onCreate(activity, bundle);
                }
                //删除缓存在intent中的bundle数据
                if (bundle != null) {
                    // Removed only after every observer has run, so all of them get the same
                    // bundle; a replay afterwards gets null. The intent is non-null here because
                    // the bundle is only read from a non-null intent.
                    intent.removeExtra(State.ON_CREATE.name());
                }
                break;
            case ON_START:
                for (ILifecycleObserver observer : fObservers) {
                    observer.onStart(activity);
                }
                break;
            case ON_RESUME:
                for (ILifecycleObserver observer : fObservers) {
                    observer.onResume(activity);
                }
                break;
            case ON_PAUSE:
                for (ILifecycleObserver observer : fObservers) {
                    observer.onPause(activity);
                }
                break;
            case ON_STOP:
                for (ILifecycleObserver observer : fObservers) {
                    observer.onStop(activity);
                }
                break;
            case ON_DESTROY:
                for (ILifecycleObserver observer : fObservers) {
                    observer.onDestroy(activity);
                }
                // After destroy the list is empty, so observers must be added again to hear from a
                // later activity.
                fObservers.clear();
                break;
            case ON_LOW_MEMORY:
                for (ILifecycleObserver observer : fObservers) {
                    observer.onLowMemory(activity);
                }
                break;
            // NONE only updates the stored state and notifies no one.
            default:
                break;
        }
    }

    /**
     * 底层Fragment的onSaveInstanceState回调，分发给所有观察者
     *
     * @param activity
     * @param outState
     */
    @Override
    public void onSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        // Saving does not touch mCurrentState.
        checkWeakAct(activity);
        for (ILifecycleObserver observer : fObservers) {
            observer.onSaveInstanceState(activity, outState);
        }
    }

    /**
     * 恢复之前保存的数据，分发给所有观察者
     * 同时，该方法还会在onCreate之后
     *
     * @param activity
     * @param savedInstanceState
     */
    @Override
    public void onRestoredInstanceState(@NonNull Activity activity, @NonNull Bundle savedInstanceState) {
        checkWeakAct(activity);
        for (ILifecycleObserver observer : fObservers) {
            observer.onRestoreInstanceState(activity, savedInstanceState);
        }
    }

    @Override
    public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        checkWeakAct(activity);
        for (ILifecycleObserver observer : fObservers) {
            observer.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    /**
     * 将当前的Activity所处的生命周期状态补发给所有观察者
     *
     * @param observer 新加入的观察者
     */
    private void dispatchToCurrentState(@NonNull ILifecycleObserver observer) {
        // Before the first dispatch there is no activity and nothing to replay; the observer just
        // waits for the next event.
        if (mWeakActivity == null) {
            return;
        }

        Activity activity = mWeakActivity.get();
        Bundle bundle = null;
        //取出数据
        Intent intent = activity.getIntent();
        if (intent != null) {
            bundle = intent.getBundleExtra(ILifecycle.State.ON_CREATE.name());
        }

        // Replays the chain up to the stored state to the new observer only. For example, a stored
        // ON_PAUSE gives onCreate, onStart, onResume, onPause in that order, while ON_DESTROY and
        // ON_LOW_MEMORY send only their own call.
        switch (mCurrentState) {
            // The single-element loop runs once, only for the new observer; the others are not
            // called again.
            case ON_CREATE:
                for (ILifecycleObserver fObserver : Collections.singletonList(observer)) {
                    fObserver.onCreate(activity, bundle);
                    //删除缓存在intent中的bundle数据
                    if (bundle != null) {
                        // Removing the extra here means any later replay or ON_CREATE dispatch
                        // gets a null bundle.
                        intent.removeExtra(ILifecycle.State.ON_CREATE.name());
                    }
                }
                break;
            case ON_START:
                for (ILifecycleObserver fObserver : Collections.singletonList(observer)) {
                    fObserver.onCreate(activity, bundle);
                    fObserver.onStart(activity);
                    if (bundle != null) {
                        intent.removeExtra(ILifecycle.State.ON_CREATE.name());
                    }
                }
                break;
            case ON_RESUME:
                for (ILifecycleObserver fObserver : Collections.singletonList(observer)) {
                    fObserver.onCreate(activity, bundle);
                    if (bundle != null) {
                        intent.removeExtra(ILifecycle.State.ON_CREATE.name());
                    }
                    fObserver.onStart(activity);
                    fObserver.onResume(activity);
                }
                break;
            case ON_PAUSE:
                for (ILifecycleObserver fObserver : Collections.singletonList(observer)) {
                    fObserver.onCreate(activity, bundle);
                    if (bundle != null) {
                        intent.removeExtra(ILifecycle.State.ON_CREATE.name());
                    }
                    fObserver.onStart(activity);
                    fObserver.onResume(activity);
                    fObserver.onPause(activity);
                }
                break;
            case ON_STOP:
                for (ILifecycleObserver fObserver : Collections.singletonList(observer)) {
                    fObserver.onCreate(activity, bundle);
                    if (bundle != null) {
                        intent.removeExtra(ILifecycle.State.ON_CREATE.name());
                    }
                    fObserver.onStart(activity);
                    fObserver.onResume(activity);
                    fObserver.onPause(activity);
                    fObserver.onStop(activity);
                }
                break;
            case ON_DESTROY:
                for (ILifecycleObserver fObserver : Collections.singletonList(observer)) {
                    fObserver.onDestroy(activity);
                }
                // Clearing here also drops every observer that was registered earlier, including
                // the one just replayed to.
                fObservers.clear();
                break;

            case ON_LOW_MEMORY:
                for (ILifecycleObserver fObserver : Collections.singletonList(observer)) {
                    fObserver.onLowMemory(activity);
                }
                break;
            default:
                break;
        }
    }

    private void checkWeakAct(Activity activity) {
        // The activity is replaced only when none is stored or the stored one has been collected;
        // a different live activity passed later is not recorded.
        if (mWeakActivity == null || mWeakActivity.get() == null) {
            mWeakActivity = new WeakReference<>(activity);
        }
    }
}
