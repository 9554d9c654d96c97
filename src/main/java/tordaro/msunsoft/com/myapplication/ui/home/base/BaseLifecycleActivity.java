/*
 * Base activity that acts as an ILifecycleOwner. It calls LifecycleFragment.init on itself during
 * onCreate and hands out a single LifecycleImpl through obtainLifecycle.
 */
package tordaro.msunsoft.com.myapplication.ui.home.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import tordaro.msunsoft.com.myapplication.ui.BaseActivity;
import tordaro.msunsoft.com.myapplication.ui.home.base.lifecycle.LifecycleFragment;
import tordaro.msunsoft.com.myapplication.ui.home.base.lifecycle.LifecycleImpl;
import tordaro.msunsoft.com.myapplication.ui.home.interfaces.ILifecycle;
import tordaro.msunsoft.com.myapplication.ui.home.interfaces.ILifecycleOwner;

/**
 * function: Activity 的基类
 */
public abstract class BaseLifecycleActivity extends BaseActivity implements ILifecycleOwner {
    /**
     * Created with the activity and never replaced, so every obtainLifecycle call returns the same
     * instance.
     */
    private final LifecycleImpl fImpl = new LifecycleImpl();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LifecycleFragment.init(this);
    }

    @NonNull
    @Override
    public ILifecycle obtainLifecycle() {
        return fImpl;
    }
}
