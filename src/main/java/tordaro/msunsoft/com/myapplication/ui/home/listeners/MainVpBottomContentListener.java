/*
 * Keeps a collapse state for each page of a ViewPager used as a bottom sheet, so each page returns
 * to its own collapsed or expanded state with its own peek height. checkInit must run first: it
 * stores weak references to the pager and the data provider, attaches a CustomBottomSheetBehavior
 * with the internal callback, and seeds every page as collapsed. Page selection, setCollapseState
 * and update all go through the private onPageSelected, which asks the provider for the page's
 * peek height and drives the behavior. Behavior callbacks flow back to record each page's new
 * state and to forward slides to the provider. The state map can be saved to a Bundle and restored
 * from one.
 */
package tordaro.msunsoft.com.myapplication.ui.home.listeners;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.ViewUtil;
import tordaro.msunsoft.com.myapplication.View.CustomBottomSheetBehavior;
import tordaro.msunsoft.com.myapplication.ui.home.interfaces.IBottomBehaviorTouchListener;

import java.lang.ref.WeakReference;

/**
 * description ：main vp page listener  底部内容变化监听
 */
public final class MainVpBottomContentListener implements ViewPager.OnPageChangeListener {
    /**
     * Held weakly, so this listener does not keep the pager or the provider alive. Every get()
     * result is checked for null before use.
     */
    private WeakReference<ViewPager> mWeakViewPager;
    private WeakReference<IDataProvider> mWeakIDataProvider;
    /**
     * Created once, from the first pager passed to checkInit. getCollapseState, setCollapseState
     * and onPageSelected use it without a null check.
     */
    private CustomBottomSheetBehavior<ViewPager> mBottomSheetBehavior;
    // page index -> bottom sheet state, -1 unknown
    private final SparseIntArray fStateList = new SparseIntArray(8);
    /**
     * Sends behavior events back to the provider and records the settled states of the page
     * currently shown.
     */
    private final CustomBottomSheetBehavior.BottomSheetCallback fCallback = new CustomBottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int newState) {
            IDataProvider provider = mWeakIDataProvider.get();
            if (null == provider) return;

            if (view instanceof ViewPager) {
                int item = ((ViewPager) view).getCurrentItem();
                // If the current page has no entry, this throws instead of treating the page as
                // collapsed.
                int state = fStateList.get(item, -1);
                if (state == -1) throw new NullPointerException("content state null");

                // The provider hears every new state, including dragging and settling, before it
                // is recorded.
                provider.onBottomStateChanged(newState);
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        fStateList.put(item, newState);
                        // A jump from expanded to collapsed sends a final offset. For example, a
                        // stored EXPANDED with newState COLLAPSED calls onCollapsedSlide(top,
                        // 0.0f). Collapsed to collapsed sends nothing.
                        if (state == BottomSheetBehavior.STATE_EXPANDED) {
                            provider.onCollapsedSlide(view.getTop(), 0.0f);
                        }
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        fStateList.put(item, newState);
                        if (state == BottomSheetBehavior.STATE_COLLAPSED) {
                            provider.onCollapsedSlide(view.getTop(), 1.0f);
                        }
                        break;
                    // Hidden is recorded but sends no slide. States not listed here, such as
                    // settling, are never recorded.
                    case BottomSheetBehavior.STATE_HIDDEN:
                        fStateList.put(item, newState);
                        break;

                    case BottomSheetBehavior.STATE_DRAGGING:
                        // Hides the soft keyboard from the focused page as soon as dragging
                        // starts.
                        View focus = ((ViewPager) view).getFocusedChild();
                        if (null != focus) {
                            ViewUtil.hideSoftInputMethod(focus);
                        }
                        break;
                }
            }
        }

        @Override
        public void onSlide(@NonNull View view, int bottom, float slideOffset) {
            IDataProvider provider = mWeakIDataProvider.get();
            if (null != provider) {
                provider.onCollapsedSlide(bottom, slideOffset);
            }
        }

        @Override
        public int getContentMaxHeight(int currentStatus) {
            IDataProvider provider = mWeakIDataProvider.get();
            ViewPager viewPager = mWeakViewPager.get();
            if (null != provider && null != viewPager) {
                return provider.getContentMaxHeight(viewPager.getCurrentItem());
            }

            return 0;
        }
    };

    /**
     * Can be called more than once. The references are replaced only when they are missing or
     * cleared, so a second call with a different pager keeps the first pager while it is alive.
     * The behavior is built and configured only on the first call. Each call reruns initDefConfig,
     * which needs an adapter with at least one page.
     */
    public void checkInit(@NonNull ViewPager vp,
                          @NonNull IDataProvider provider) {

        if (null == mWeakViewPager || null == mWeakViewPager.get()) {
            this.mWeakViewPager = new WeakReference<>(vp);
        }

        if (null == mWeakIDataProvider || null == mWeakIDataProvider.get()) {
            this.mWeakIDataProvider = new WeakReference<>(provider);
        }

        if (null == this.mBottomSheetBehavior) {
            this.mBottomSheetBehavior = CustomBottomSheetBehavior.from(vp);
            this.mBottomSheetBehavior.setBottomSheetCallback(this.fCallback);
            // The sheet cannot be hidden, and it keeps its collapsed stop.
            this.mBottomSheetBehavior.setHideable(false);
            this.mBottomSheetBehavior.setSkipCollapsed(false);
        }

        initDefConfig(vp);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A newly shown page brings its own stored state and peek height to the sheet.
        onPageSelected(false, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 获取折叠状态
     *
     * @return {@link BottomSheetBehavior#getState()}
     */
    public int getCollapseState() {
        // Requires checkInit first. Returns the state recorded for the current page, and falls
        // back to the behavior's live state when the page has no entry or the pager has been
        // collected.
        ViewPager vp = mWeakViewPager.get();
        return vp != null ? fStateList.get(vp.getCurrentItem(), mBottomSheetBehavior.getState())
                : mBottomSheetBehavior.getState();
    }

    /**
     * 设置折叠状态
     *
     * @param state {@link BottomSheetBehavior#getState()}
     */
    public void setCollapseState(int state) {
        // Returns early when the behavior already shows the requested state, even if the page's
        // stored state differs.
        if (mBottomSheetBehavior.getState() == state) return;
        ViewPager vp = mWeakViewPager.get();
        if (null == vp) return;

        int item = vp.getCurrentItem();
        if (fStateList.get(item, -1) == -1) {
            throw new NullPointerException("content state null");
        }

        // Only collapsed and expanded are stored and applied. Any other state is ignored once the
        // checks above pass.
        if (state == BottomSheetBehavior.STATE_COLLAPSED || state == BottomSheetBehavior.STATE_EXPANDED) {
            fStateList.put(item, state);
            onPageSelected(false, item);
        }
    }

    /**
     * 更新当前底部折叠高度
     *
     * @return 是否更新成功  true:update success   false:update fail
     */
    public boolean update() {
        // Returns false only when the pager has been collected. A true result does not mean a
        // height was obtained, because onPageSelected may still be retrying.
        ViewPager vp = mWeakViewPager.get();
        if (null != vp) {
            onPageSelected(false, vp.getCurrentItem());
            return true;
        }

        return false;
    }

    public void onSaveInstance(@NonNull Bundle outState) {
        // SparseIntArray iterates in ascending key order, so value i belongs to the i-th smallest
        // page index. The keys themselves are not written.
        int size = fStateList.size();
        outState.putInt("vp_listen_state_size", size);
        for (int i = 0; i < size; i++) {
            outState.putInt("vp_listen_state_i+" + i, fStateList.valueAt(i));
        }
    }

    public void onRestoreState(@NonNull Bundle savedInstanceState) {
        // A missing size reads as 0, so nothing is restored. Each value i is put back under page
        // index i.
        int size = savedInstanceState.getInt("vp_listen_state_size");

        for (int i = 0; i < size; i++) {
            fStateList.put(i, savedInstanceState.getInt("vp_listen_state_i+" + i));
        }
    }

    private void initDefConfig(@NonNull ViewPager vp) {
        PagerAdapter adapter = vp.getAdapter();
        // Fails fast, because without pages there is no state to seed.
        if (null == adapter || adapter.getCount() <= 0)
            throw new IllegalArgumentException(
                    "vp must set adapter and adapter.getCount > 0");

        // Seeds every page as collapsed only when the entry count differs from the page count, so
        // a restored map of matching size is kept. For example, 3 pages with 3 restored entries
        // keep those entries, while 3 pages with an empty map get three collapsed entries.
        if (fStateList.size() != adapter.getCount()) {
            for (int i = 0, len = adapter.getCount(); i < len; i++) {
                fStateList.put(i, BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
        // Applies the current page immediately, so the sheet matches that page's stored state.
        onPageSelected(true, vp.getCurrentItem());
    }

    /**
     * 负责底部内容折叠高度的更新
     *
     * @param initInvoking 是否是第一次调用此方法
     */
    private void onPageSelected(final boolean initInvoking, final int position) {
        // Does nothing when either weak reference has been cleared. Otherwise it applies the
        // page's stored state and the provider's height to the behavior.
        IDataProvider provider = mWeakIDataProvider.get();
        final ViewPager vp = mWeakViewPager.get();
        if (null != provider && null != vp) {
            final int state = fStateList.get(position, -1);
            if (state == -1) throw new NullPointerException("content state null");

            int peekHeight = provider.obtainPageCollapsedHeight(position);
            // A height of 0 or less means the page has not been measured yet, so the call is
            // retried on a later frame. A pager tag counts the attempts since the last measured
            // height, and once it reaches 10 the method logs and gives up.
            if (peekHeight > 0) vp.setTag(R.id.main_content_recursion_limit, null);
            // Trace with a height that stays at 0: the first call sets the tag to 1 and posts, and
            // later calls raise it to 2, 3 and so on. The call that finds 10 logs and stops, so
            // the first call runs plus ten posted retries.
            if (peekHeight <= 0) {
                Object tag = vp.getTag(R.id.main_content_recursion_limit);
                if (!(tag instanceof Integer)) {
                    vp.setTag(R.id.main_content_recursion_limit, 1);
                } else {
                    int recursion = (int) tag;
                    if (recursion >= 10) {
                        LogUtils.e("obtain collapsed height fail");
                        return;
                    }
                    vp.setTag(R.id.main_content_recursion_limit, ++recursion);
                }

                // The retry runs later on the UI thread through the pager's message queue, not
                // recursively on the current stack.
                vp.post(new Runnable() {
                    @Override
                    public void run() {
                        onPageSelected(initInvoking, position);
                    }
                });

            } else if (state == mBottomSheetBehavior.getState()) {
                // The page's state already matches the behavior, so only the peek height changes
                // and dispatchState is called instead of setState.
                mBottomSheetBehavior.setPeekHeight(peekHeight);
                mBottomSheetBehavior.dispatchState();
            } else if (state == BottomSheetBehavior.STATE_EXPANDED
                    && mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                // In this branch and the ones below, the peek height is set before setState, so
                // the move to the page's state uses this page's height.
                mBottomSheetBehavior.setPeekHeight(peekHeight);
                mBottomSheetBehavior.setState(state);
            } else if (state == BottomSheetBehavior.STATE_COLLAPSED
                    && mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                mBottomSheetBehavior.setPeekHeight(peekHeight);
                mBottomSheetBehavior.setState(state);
            } else {
                mBottomSheetBehavior.setPeekHeight(peekHeight);
                mBottomSheetBehavior.setState(state);
            }
        }
    }

    /**
     * Supplies heights for each page and receives the sheet's slide and state events. A collapsed
     * height of 0 or less makes onPageSelected retry later. getContentMaxHeight answers the
     * behavior callback for the current page.
     */
    public interface IDataProvider extends IBottomBehaviorTouchListener {

        //obtain PeekHeight
        int obtainPageCollapsedHeight(int position);

        //obtain current  content Max Height
        int getContentMaxHeight(int position);

    }
}
