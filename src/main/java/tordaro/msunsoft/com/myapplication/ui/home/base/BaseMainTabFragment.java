/*
 * Hosts a TabLayout and a ControlTouchViewPager in a fixed layout, and in lazyInit fills the pager
 * with one child fragment per subclass-supplied title and class. Bottom-sheet calls are forwarded
 * to the children: height, max height and slide offsets go to the child whose user-visible hint is
 * set, and state changes go to every resumed child. The last top, offset and state are stored.
 * When a page is selected, a posted runnable replays them on the newly shown child and asks the
 * bottom callback to recompute the collapsed height. The page listener is registered only between
 * onResume and onPause.
 */
package tordaro.msunsoft.com.myapplication.ui.home.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.ReflectUtil;
import tordaro.msunsoft.com.myapplication.View.ControlTouchViewPager;
import tordaro.msunsoft.com.myapplication.ui.home.interfaces.IBottomContentBehavior;

import java.util.Arrays;
import java.util.List;

public abstract class BaseMainTabFragment extends BaseMainContentFragment implements ViewPager.OnPageChangeListener {
    private TabLayout mTabLayout;
    private ControlTouchViewPager mViewPager;
    /**
     * These store the last values passed in, which fDelayCallback replays after a page change.
     */
    private int mCurrentTop;
    private float mCurrentSlideOffset;
    private int mCurrentState;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabLayout = view.findViewById(R.id.home_tl_category);
        mViewPager = view.findViewById(R.id.home_vp_bottom_content);
    }

    /**
     * 延迟调用 onCollapsedSlide()
     */
    private final Runnable fDelayCallback = new Runnable() {
        @Override
        public void run() {
            // Posted rather than run inline from onPageSelected, so the replay happens after the
            // pager has finished handling the selection.
            BaseMainTabFragment.this.onCollapsedSlide(mCurrentTop, mCurrentSlideOffset);
            BaseMainTabFragment.this.onBottomStateChanged(mCurrentState);
            BaseMainTabFragment.this.getBottomCallback().updateBottomCollapsedHeight();
        }
    };

    @Override
    protected void lazyInit() {
        super.lazyInit();
        // Keeps two pages on each side of the current one alive, so their child fragments keep
        // their views while the user swipes.
        mViewPager.setOffscreenPageLimit(2);
        // 实例化 content fragment
        mViewPager.setAdapter(new InnerFragmentAdapter(getSubTabTitles(), getSubAttachFragments(), getChildFragmentManager()));
        // tab to viewpager
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @NonNull
    @Override
    protected final View getLayoutView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Never reached, because getLayoutResourceId is final and nonzero; making this final stops
        // subclasses from supplying another view.
        return super.getLayoutView(inflater, container, savedInstanceState);
    }

    @Override
    public int collapsedDisplayHeight() {
        // FragmentPagerAdapter sets the user-visible hint only on the current page's fragment, so
        // the first child with it set is the page being shown.
        List<Fragment> fs = getChildFragmentManager().getFragments();
        for (Fragment f : fs) {
            if (!f.getUserVisibleHint()) {
                continue;
            }
            if (f instanceof IBottomContentBehavior) {
                IBottomContentBehavior behavior = (IBottomContentBehavior) f;
                return behavior.collapsedDisplayHeight();
            } else {
                // A visible child without IBottomContentBehavior ends the search, and the method
                // returns 0.
                break;
            }
        }
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mViewPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onBottomStateChanged(int state) {
        mCurrentState = state;
        List<Fragment> fs = getChildFragmentManager().getFragments();
        for (Fragment f : fs) {
            // State goes to every resumed child, not just the visible one, so offscreen pages kept
            // alive also track expanded or collapsed.
            if (!f.isResumed()) {
                continue;
            }
            if (f instanceof IBottomContentBehavior) {
                IBottomContentBehavior behavior = (IBottomContentBehavior) f;
                behavior.onBottomStateChanged(state);
            }
        }
    }

    @Override
    public void onCollapsedSlide(int top, float slideOffset) {
        mCurrentTop = top;
        mCurrentSlideOffset = slideOffset;
        List<Fragment> fs = getChildFragmentManager().getFragments();
        for (Fragment f : fs) {
            if (!f.getUserVisibleHint()) {
                continue;
            }
            if (f instanceof IBottomContentBehavior) {
                IBottomContentBehavior behavior = (IBottomContentBehavior) f;
                behavior.onCollapsedSlide(top, slideOffset);
            }
            // Only the first visible child gets the offset; the loop stops there whether or not
            // that child implements the interface.
            break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        mViewPager.post(fDelayCallback);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public int getContentMaxHeight() {
        List<Fragment> fs = getChildFragmentManager().getFragments();
        for (Fragment f : fs) {
            // Unlike collapsedDisplayHeight, a visible child lacking the interface is skipped and
            // the search continues.
            if (f.getUserVisibleHint()) {
                if (f instanceof IBottomContentBehavior) {
                    IBottomContentBehavior behavior = (IBottomContentBehavior) f;
                    return behavior.getContentMaxHeight();
                }
            }
        }
        return 0;
    }

    //////////////////< 内部Viewpager的Adapter >/////////////////////

    private static class InnerFragmentAdapter extends FragmentPagerAdapter {
        private final String[] fTitles;
        private final Class<BaseMainContentFragment>[] fFragments;

        private InnerFragmentAdapter(String[] titles, Class<BaseMainContentFragment>[] fragments, FragmentManager fm) {
            super(fm);
            // Both arrays must be non-null and of equal length; for example, three titles with two
            // classes throws IllegalArgumentException.
            if (titles == null || fragments == null) {
                throw new NullPointerException("titles=" + Arrays.toString(titles) + ", fragments=" +
                        (fragments == null ? "null" : "size=" + fragments.length));
            }
            if (titles.length != fragments.length) {
                throw new IllegalArgumentException("titles size=" + titles.length + ", fragments size=" + fragments.length);
            }
            this.fTitles = titles;
            this.fFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the manager holds no fragment yet for that
            // position.
            return ReflectUtil.newInstance(fFragments[position], true);
        }

        @Override
        public int getCount() {
            // The page count follows the class array, whose length the constructor checked against
            // the titles.
            return fFragments.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return fTitles[position];
        }
    }

    protected abstract String[] getSubTabTitles();

    protected abstract Class<BaseMainContentFragment>[] getSubAttachFragments();

    @LayoutRes
    @Override
    protected final int getLayoutResourceId(@Nullable Bundle savedInstanceState) {
        return R.layout.home_fragment_main_bottom_tab;
    }
}
