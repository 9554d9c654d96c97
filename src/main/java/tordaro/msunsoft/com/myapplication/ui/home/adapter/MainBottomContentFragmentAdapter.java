/*
 * Supplies the four bottom-tab pages of a ViewPager as fragments and keeps each one alive instead
 * of destroying it. A page leaving the pager is only hidden in destroyItem and queued in
 * fNeedDetachFragments. It is detached later, when lowMemory or saveState flushes that queue.
 * instantiateItem finds a page again by its tag, or creates it by reflection, then re-attaches and
 * shows it. Between the pager's startUpdate and finishUpdate calls, all of these changes collect
 * in one shared transaction, mCurTransaction. It is started lazily and committed synchronously in
 * finishUpdate.
 */
package tordaro.msunsoft.com.myapplication.ui.home.adapter;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.util.LogUtils;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.ui.home.base.BaseMainContentFragment;
import tordaro.msunsoft.com.myapplication.ui.home.fragments.MainTabCleanerFragment;
import tordaro.msunsoft.com.myapplication.ui.home.fragments.MainTabConstructionSiteFragment;
import tordaro.msunsoft.com.myapplication.ui.home.fragments.MainTabPartTimeFragment;
import tordaro.msunsoft.com.myapplication.ui.home.fragments.MainTabTailwindLegFragment;

public final class MainBottomContentFragmentAdapter extends PagerAdapter {
    /**
     * Array order defines the page positions 0 to 3. The constructor requires exactly one title
     * per entry.
     */
    private static final Class<?>[] TAB_FRAGMENTS = new Class[]{
            MainTabTailwindLegFragment.class,
            MainTabConstructionSiteFragment.class,
            MainTabPartTimeFragment.class,
            MainTabCleanerFragment.class,
    };
    private final FragmentManager fFragmentManager;
    /**
     * Maps each position to the fragment created or found for it, so getFragment can return pages
     * without a fragment-manager lookup.
     */
    private final SparseArray<Fragment> fActiveFragmentCache;
    /**
     * Hidden pages waiting to be detached, keyed by position; a later destroyItem for the same
     * position replaces the earlier entry.
     */
    private final SparseArray<Fragment> fNeedDetachFragments;
    private final String[] fTitles;

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (fTitles.length < position) {
            return super.getPageTitle(position);
        }
        return fTitles[position];
    }

    /**
     * Fails fast when the title array and the fragment list differ in length, because both are
     * indexed by the same position.
     */
    public MainBottomContentFragmentAdapter(@NonNull AppCompatActivity activity) {
        fFragmentManager = activity.getSupportFragmentManager();
        fTitles = activity.getResources().getStringArray(R.array.main_content_tab_titles);
        if (fTitles.length != TAB_FRAGMENTS.length) {
            throw new IllegalArgumentException("error length");
        }
        fActiveFragmentCache = new SparseArray<>(fTitles.length);
        fNeedDetachFragments = new SparseArray<>(fTitles.length);
    }

    @Override
    public int getCount() {
        return TAB_FRAGMENTS.length;
    }

    /**
     * Detaches every queued hidden page and commits at once. This destroys their views but keeps
     * the fragments in the manager, so instantiateItem can re-attach them. If a pager transaction
     * is open, its staged changes are committed here too.
     */
    @MainThread
    public void lowMemory() {
        if (fNeedDetachFragments.size() > 0) {
            if (mCurTransaction == null) {
                mCurTransaction = fFragmentManager.beginTransaction();
            }
            for (int i = 0; i < fNeedDetachFragments.size(); i++) {
                mCurTransaction.detach(fNeedDetachFragments.valueAt(i));
            }
            fNeedDetachFragments.clear();
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // The container id is part of every fragment tag and is the target of add, so a pager
        // without an id cannot host pages.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @Nullable
    public BaseMainContentFragment getFragment(int position) {
        // Returns null for positions outside 0..3 and for positions whose fragment has not been
        // instantiated yet.
        if (position < 0 || position >= TAB_FRAGMENTS.length) return null;
        return (BaseMainContentFragment) fActiveFragmentCache.get(position);
    }

    /**
     * Shared transaction that collects operations until finishUpdate, lowMemory or saveState
     * commits it and resets it to null.
     */
    private FragmentTransaction mCurTransaction = null;

    @SuppressLint("CommitTransaction")
    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = fFragmentManager.beginTransaction();
        }
        // Dropping the position from the detach queue first keeps a page that returns before a
        // flush from being detached while it is visible.
        fNeedDetachFragments.remove(position);
        final long itemId = getItemId(position);

        String name = makeFragmentName(container.getId(), itemId);
        // A fragment is found by tag when the manager still holds it, for example after the
        // activity was recreated, so the existing instance is reused rather than duplicated.
        Fragment fragment = fFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            fActiveFragmentCache.put(position, fragment);
            // Re-attach the fragment and show it again if it was hidden.
            if (fragment.isDetached()) {
                mCurTransaction.attach(fragment);
            }
            if (fragment.isHidden()) {
                mCurTransaction.show(fragment);
            }
        } else {
            // Uses a cached instance that the manager no longer tracks; otherwise creates one
            // through the class's no-argument constructor, and a failure ends in
            // IllegalStateException.
            fragment = fActiveFragmentCache.get(position);
            if (fragment == null) {
                try {
                    fragment = (Fragment) TAB_FRAGMENTS[position].newInstance();
                    fActiveFragmentCache.put(position, fragment);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    LogUtils.e("instance fragment fail", e);
                } catch (IllegalAccessException e) {
                    LogUtils.e("instance fragment fail", e);
                }
                if (fragment == null) {
                    throw new IllegalStateException("fragment instance fail");
                }
            }
            mCurTransaction.add(container.getId(), fragment, makeFragmentName(container.getId(), itemId));
        }
        // Pages other than the current primary item start with menu and visible hint off, so only
        // the page chosen in setPrimaryItem reports itself as visible.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        // getFragment casts cached pages to BaseMainContentFragment, so every tab class must
        // extend it.
        if (!(fragment instanceof BaseMainContentFragment)) {
            throw new IllegalArgumentException("fragment must extends " + BaseMainContentFragment.class.getName());
        }
        return fragment;

    }

    @SuppressLint("CommitTransaction")
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = fFragmentManager.beginTransaction();
        }
        Fragment fragment = (Fragment) object;
        fNeedDetachFragments.put(position, fragment);
        // Hiding instead of removing keeps the fragment's view and state, which makes returning to
        // the tab cheap.
        mCurTransaction.hide(fragment);
    }

    /**
     * Same tag format the support library's FragmentPagerAdapter uses; for view id 7 and position
     * 2 it yields "android:switcher:7:2".
     */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * The item id equals the position, so each tab keeps the same tag across pager updates.
     */
    private long getItemId(int position) {
        return position;
    }

    private Fragment mCurrentPrimaryItem = null;

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @Nullable Object object) {
        Fragment fragment = (Fragment) object;
        // Only acts on a change: the old primary page loses menu and visible hint, the new one
        // gains them, and null clears the primary page.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (mCurTransaction != null) {
            // Commits synchronously, so the added and shown fragments have views before the pager
            // lays them out.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are fragments, so a pager child belongs to a page when it is that fragment's root
        // view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Flushes the detach queue the same way lowMemory does before state is saved. No pager
        // state is returned, so pages are recovered by tag instead.
        if (fNeedDetachFragments.size() > 0) {
            if (mCurTransaction == null) {
                mCurTransaction = fFragmentManager.beginTransaction();
            }
            int size = fNeedDetachFragments.size();
            for (int i = 0; i < size; i++) {
                Fragment fragment = fNeedDetachFragments.valueAt(i);
                mCurTransaction.detach(fragment);
            }
            fNeedDetachFragments.clear();
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
        // no state
        return null;
    }

    /**
     * Only forgets the adapter's references; the fragments stay in the fragment manager.
     */
    public void release() {
        fActiveFragmentCache.clear();
        fNeedDetachFragments.clear();
    }
}
