/*
 * Links the home screen's bottom ViewPager, its category tabs and a background holder view, and
 * answers bottom-sheet queries by delegating to the fragment of a given or current page. onCreate
 * must run first: it looks up the views and creates the adapter that every later callback uses.
 * The page-change and layout listeners are added in onResume and removed in onPause. Collapse
 * state and saved state are handled by the shared MainVpBottomContentListener.
 */
package tordaro.msunsoft.com.myapplication.ui.home.control;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.ui.home.adapter.MainBottomContentFragmentAdapter;
import tordaro.msunsoft.com.myapplication.ui.home.interfaces.IBottomCallback;
import tordaro.msunsoft.com.myapplication.ui.home.interfaces.IBottomContentBehavior;
import tordaro.msunsoft.com.myapplication.ui.home.interfaces.ILifecycleObserver;
import tordaro.msunsoft.com.myapplication.ui.home.listeners.MainVpBottomContentListener;

/**
 * 主界面内容的ViewPager，默认数据填充，Collapsed额外数据的容器（因遮罩层，才把父容器拆分得更细）
 */
public class MainBottomContentControl extends ILifecycleObserver.LifecycleObserverAdapter implements ViewTreeObserver.OnGlobalLayoutListener,
        IBottomCallback, MainVpBottomContentListener.IDataProvider {
    private View mHolderBgView;
    private ViewPager mVpBottomContent;
    private MainBottomContentFragmentAdapter mAdapter;
    private final MainVpBottomContentListener fListener = new MainVpBottomContentListener();

    @Override
    public void onCreate(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Any other activity type throws, because the views are found through AppCompatActivity.
        if (!(activity instanceof AppCompatActivity)) {
            throw new IllegalStateException("activity must extends" + AppCompatActivity.class.getName());
        }

        AppCompatActivity act = (AppCompatActivity) activity;
        mHolderBgView = act.findViewById(R.id.home_view_holder_bg);
        //内容配置
        mVpBottomContent = act.findViewById(R.id.home_vp_bottom_content);
        mAdapter = new MainBottomContentFragmentAdapter(act);
        mVpBottomContent.setAdapter(mAdapter);

        //类目

        TabLayout tlCategory = act.findViewById(R.id.home_tl_category);
        // The tabs take their items from the pager's adapter and stay in step with page changes.
        tlCategory.setupWithViewPager(mVpBottomContent);
    }

    @Override
    public void onResume(@NonNull Activity activity) {
        // The listener is given the pager and this object as its data provider before being
        // attached.
        fListener.checkInit(mVpBottomContent, this);
        //绑定事件
        mVpBottomContent.addOnPageChangeListener(fListener);
        // Called on each layout pass, so the holder view is realigned whenever the pager moves.
        mVpBottomContent.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onPause(@NonNull Activity activity) {
        //删除绑定事件
        mVpBottomContent.removeOnPageChangeListener(fListener);
        // The removal method exists only from API 16, so on older versions the layout listener
        // stays registered and each onResume adds it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mVpBottomContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onLowMemory(@NonNull Activity activity) {
        mAdapter.lowMemory();
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {
        mAdapter.release();
    }

    @Override
    public int getContentMaxHeight(int state) {
        // Returns 0 when the adapter has no fragment for the current page.
        IBottomContentBehavior fragment = mAdapter.getFragment(mVpBottomContent.getCurrentItem());
        return fragment != null ? fragment.getContentMaxHeight() : 0;
    }

    @Override
    public void onCollapsedSlide(int top, float slideOffset) {
        IBottomContentBehavior fragment = mAdapter.getFragment(mVpBottomContent.getCurrentItem());
        if (fragment != null) {
            fragment.onCollapsedSlide(top, slideOffset);
        }

        // The holder's top follows the slide position even when there is no current fragment.
        mHolderBgView.setTop(top);
    }

    @Override
    public int obtainPageCollapsedHeight(int position) {
        // Uses the given position, not the current page, so any page's collapsed height can be
        // asked for.
        IBottomContentBehavior fragment = mAdapter.getFragment(position);
        return fragment != null ? fragment.collapsedDisplayHeight() : 0;
    }

    @Override
    public void onBottomStateChanged(int state) {
        IBottomContentBehavior fragment = mAdapter.getFragment(mVpBottomContent.getCurrentItem());
        if (fragment != null) {
            fragment.onBottomStateChanged(state);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        // Only the listener's state is saved here; the pager and adapter save nothing through this
        // path.
        fListener.onSaveInstance(outState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Activity activity, @NonNull Bundle savedInstanceState) {
        fListener.onRestoreState(savedInstanceState);
    }

    @Override
    public boolean updateBottomCollapsedHeight() {
        // Returns the listener's result unchanged.
        return fListener.update();
    }

    @Override
    public void setBottomCollapseState(int state) {
        fListener.setCollapseState(state);
    }

    @Override
    public int getBottomCollapseState() {
        return fListener.getCollapseState();
    }

    @Override
    public void onGlobalLayout() {
        // Keeps the holder's top edge level with the pager's top after every layout.
        mHolderBgView.setTop(mVpBottomContent.getTop());
    }
}
