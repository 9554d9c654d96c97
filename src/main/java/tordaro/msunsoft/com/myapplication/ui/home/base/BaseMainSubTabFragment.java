/*
 * Adapts a sub-tab fragment's root view for use inside a bottom sheet and measures how much of it
 * shows when collapsed. behindCreateView detaches the root and wraps it in a NestedScrollView
 * unless it already scrolls. It then lays a full-size clickable overlay on top, whose click asks
 * the bottom callback to expand the sheet. collapsedDisplayHeight finds the first
 * CollapsedBottomView under the inner root and sums view tops up to the top parent view, caching
 * the result until onDestroyView. Slide offsets and sheet states become the onBottomExpanded,
 * onBottomCollapsed and onBottomDragging hooks, and the overlay is hidden when expanded and shown
 * when collapsed.
 */
package tordaro.msunsoft.com.myapplication.ui.home.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.view.ScrollingView;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import tordaro.msunsoft.com.myapplication.Utils.ViewUtil;
import tordaro.msunsoft.com.myapplication.View.CollapsedBottomView;

/**
 * function: 主界面底部场景Fragment的基类
 */
public abstract class BaseMainSubTabFragment extends BaseMainContentFragment {
    /**
     * View searched for the CollapsedBottomView: the original root, or the NestedScrollView when a
     * ScrollView was unwrapped. It must be a ViewGroup by the time getCollapsedView runs.
     */
    private View mInnerSubView;
    /**
     * Cached CollapsedBottomView; cleared in onDestroyView so a new view tree is searched again.
     */
    private View mCollByParentView;
    /**
     * Last slide offset seen by onCollapsedSlide. -1 means none yet, so the first call always
     * dispatches.
     */
    private float mRepetition = -1;
    /**
     * Cached collapsed height; -1 means not yet computed. A stored value of 0 or less is
     * recomputed on the next call, since only a positive value takes the fast path.
     */
    private int mCollapsedHeight = -1;
    /**
     * Subclasses can set these to false before the view is created, because behindCreateView reads
     * them only once, while building the root.
     */
    protected boolean mAutoAddScrollView = true;
    protected boolean mAutoAddEditCollapsedView = true;

    @Override
    protected final View behindCreateView(@NonNull View root, @Nullable Bundle savedInstanceState) {
        this.mInnerSubView = root;
        // detach parent
        ViewParent parentView = root.getParent();
        // Removing the root from any parent lets it be added to the wrappers below without a
        // second-parent error.
        if (parentView instanceof ViewGroup) {
            ((ViewGroup) parentView).removeView(root);
        }
        // add NestedScrollView
        if (mAutoAddScrollView && !(root instanceof ScrollingView)) {
            NestedScrollView scrollView = new NestedScrollView(root.getContext());
            scrollView.setId(ViewCompat.generateViewId());
            scrollView.setFillViewport(true);
            // The wrapper takes the root's layout params, so it fills the same space the root was
            // inflated for.
            scrollView.setLayoutParams(root.getLayoutParams());
            View realRoot = root;
            // A plain ScrollView is unwrapped and its single child moved into the
            // NestedScrollView, so there is one scrolling layer (findCollapsedBottomView then
            // searches from the NestedScrollView); an empty ScrollView is wrapped as it is.
            if (realRoot instanceof ScrollView) {
                ScrollView scroll = (ScrollView) realRoot;
                realRoot = scroll.getChildAt(0);
                if (realRoot != null) {
                    scroll.removeView(realRoot);
                    this.mInnerSubView = scrollView;
                } else {
                    realRoot = root;
                }
            }
            // Width matches the scroll view and height wraps the content, so taller content
            // scrolls; setFillViewport stretches shorter content to fill the viewport.
            scrollView.addView(realRoot, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            root = scrollView;
        }
        // add 编辑按钮
        if (mAutoAddEditCollapsedView) {
            // The overlay goes in after any scroll wrapping, so its placement depends on the final
            // root.
            root = addCollapsedView(root);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.mCollByParentView = null;
        this.mRepetition = -1;
        this.mCollapsedHeight = -1;
    }

    @Override
    public int collapsedDisplayHeight() {
        // Fast path, taken when a positive height has already been cached.
        if (mCollapsedHeight > 0) {
            // 写个快速判断, 不影响 fragment show/hidden, fragment 的 home view 隐藏较快
            ViewUtil.gone(getCollapsedView());
            return mCollapsedHeight;
        }
        View parentTarget;
        Fragment parent = getParentFragment();
        // A null parent fragment means this fragment sits directly in an activity, so its own view
        // is the top.
        if (parent == null) {
            // 第一层级 fragment 的 top parent view
            parentTarget = getView();
        } else {
            // child fragment 的 top parent view..
            parentTarget = parent.getView();
        }
        // check null
        if (parentTarget == null || parentTarget.getHeight() == 0) {
            // Returning 0 tells the caller there is nothing measurable yet, because the top view
            // is missing or not laid out.
            return 0;
        }
        View targetBottom = getCollapsedView();
        // When the check fails, the view is made VISIBLE and 0 returned, so a later call after
        // layout can measure it.
        if (!ViewUtil.isVisibility(targetBottom)) {
            // 再给个机会测量
            targetBottom.setVisibility(View.VISIBLE);
            return 0;
        }
        // Example: the collapsed view's top is 120 inside a LinearLayout at top 40, inside a
        // NestedScrollView at top 0 whose parent is parentTarget, giving 120 + 40 + 0 = 160.
        int height = targetBottom.getTop();
        Object parentView = targetBottom.getParent();
        while (true) {
            if (parentView == null) {
                break;
            }
            if (parentView == parentTarget) {
                break;
            }
            // A non-View parent means the walk has left the view hierarchy without meeting
            // parentTarget; the sum so far is used.
            if (parentView instanceof View) {
                View ancestor = (View) parentView;
                height += ancestor.getTop();
                parentView = ancestor.getParent();
            } else {
                parentView = null;
            }
        }
        // Subclasses can correct the summed offset here, before it is cached.
        height = amendCollapsedHeight(height);
        // fix visibility
        ViewUtil.gone(mCollByParentView);
        this.mCollapsedHeight = height;
        return mCollapsedHeight;
    }

    @Override
    public int getContentMaxHeight() {
        return 0;
    }

    @Override
    public void onCollapsedSlide(int top, float slideOffset) {
        // Repeated offsets are dropped so the hooks fire only on change. Exactly 1 and exactly 0
        // are the expanded and collapsed ends; anything else counts as a drag.
        if (this.mRepetition != slideOffset) {
            this.mRepetition = slideOffset;
            if (slideOffset == 1) {
                onBottomExpanded();
            } else if (slideOffset == 0) {
                onBottomCollapsed();
            } else {
                onBottomDragging(top, slideOffset);
            }
        }
    }

    @NonNull
    protected View getCollapsedView() {
        // Searched lazily, and only once per view tree.
        if (mCollByParentView == null) {
            mCollByParentView = findCollapsedBottomView((ViewGroup) mInnerSubView);
        }
        if (mCollByParentView == null) {
            // A subclass layout without a CollapsedBottomView cannot use collapsedDisplayHeight.
            throw new IllegalStateException("not found " + CollapsedBottomView.class.getName());
        }
        return mCollByParentView;
    }

    protected int amendCollapsedHeight(int height) {
        return height;
    }

    protected void onBottomExpanded() {
    }

    protected void onBottomCollapsed() {
    }

    protected void onBottomDragging(int top, float slideOffset) {
    }

    @Override
    public void onBottomStateChanged(int state) {
        switch (state) {
            // The overlay is hidden when expanded so the content beneath takes touches, and shown
            // when collapsed so a tap anywhere on it expands the sheet.
            case BottomSheetBehavior.STATE_EXPANDED:
                ViewUtil.gone(mCollView);
                onBottomExpanded();
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                ViewUtil.visibility(mCollView);
                onBottomCollapsed();
                break;
            default:
                break;
        }
    }

    ///////////// << 修改按钮逻辑处理 >> /////////

    private View mCollView;

    /**
     * Returns the view to use as the root. In the scroll case this is the scroll view itself, and
     * the recursive call's result is dropped.
     */
    private View addCollapsedView(@NonNull View root) {
        // For a scroll container the overlay goes inside its first child; the scroll view itself
        // stays the returned root. One without children yet is wrapped like any other view.
        if (root instanceof ScrollingView && ((ViewGroup) root).getChildCount() > 0) {
            ViewGroup parent = (ViewGroup) root;
            addCollapsedView(parent.getChildAt(0));
        } else if (root instanceof ConstraintLayout) {
            createCollView();
            ConstraintLayout parent = (ConstraintLayout) root;
            // Size 0 with all four edges tied to the parent means match-constraints, so the
            // overlay covers the whole layout.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
            params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            // Added last, so it draws above the other children and receives touches first.
            parent.addView(mCollView, params);
        } else if (root instanceof FrameLayout) {
            createCollView();
            FrameLayout parent = (FrameLayout) root;
            parent.addView(mCollView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            // Any other root is wrapped in a new FrameLayout that holds the root with the overlay
            // on top.
            FrameLayout parent = new FrameLayout(root.getContext());
            createCollView();
            ViewParent rootParent = root.getParent();
            // In the recursive case the child is still attached to the scroll view, so the new
            // FrameLayout takes its place with the child's layout params; a detached root is
            // simply wrapped.
            if (rootParent instanceof ViewGroup) {
                ViewGroup vgRootParent = (ViewGroup) rootParent;
                ViewGroup.LayoutParams rootLayoutParams = root.getLayoutParams();
                vgRootParent.removeView(root);
                vgRootParent.addView(parent, rootLayoutParams);
            }
            parent.addView(root);
            parent.addView(mCollView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            root = parent;
        }
        return root;
    }

    /**
     * 生成该效果的View
     */
    private void createCollView() {
        // A plain View with no background draws nothing, so the overlay only catches clicks.
        this.mCollView = new View(getContext());
        mCollView.setId(ViewCompat.generateViewId());
        mCollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the overlay requests the expanded state through the host's callback.
                getBottomCallback().setBottomCollapseState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }

    @Nullable
    private View findCollapsedBottomView(@NonNull ViewGroup rootParent) {
        // Depth-first, with children in index order, and the first CollapsedBottomView met is
        // returned. So a nested match inside an earlier child wins over a direct child later in
        // the list.
        for (int idx = 0, cnt = rootParent.getChildCount(); idx < cnt; idx++) {
            View check = rootParent.getChildAt(idx);
            if (check instanceof CollapsedBottomView) {
                // 已找到
                return check;
            }
            if (check instanceof ViewGroup) {
                // 看看子节点有没有？
                View child = findCollapsedBottomView((ViewGroup) check);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }
}
