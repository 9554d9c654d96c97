/*
 * Bottom sheet logic for one CoordinatorLayout child. Touches come in through
 * onInterceptTouchEvent and onTouchEvent. They feed a lazily made ViewDragHelper, whose callback
 * clamps, captures and settles the sheet. Scrolls of the content inside the sheet arrive through
 * the nested scroll methods, which move the sheet before the content scrolls. Every path ends in
 * settle or setStateInternal, which keep mState and report changes and positions to the single
 * BottomSheetCallback. onLayoutChild must run first: it records the parent height and the sheet
 * view and creates the drag helper, and the touch paths check for that helper before using it.
 */
package tordaro.msunsoft.com.myapplication.View;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.math.MathUtils;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.WeakReference;

import static android.support.design.widget.BottomSheetBehavior.STATE_COLLAPSED;
import static android.support.design.widget.BottomSheetBehavior.STATE_DRAGGING;
import static android.support.design.widget.BottomSheetBehavior.STATE_EXPANDED;
import static android.support.design.widget.BottomSheetBehavior.STATE_HIDDEN;
import static android.support.design.widget.BottomSheetBehavior.STATE_SETTLING;

/**
 * Bottom sheet behavior for a direct child of a CoordinatorLayout (the main screen's ViewPager),
 * declared with app:layout_behavior. It works like the design library's BottomSheetBehavior and
 * uses its STATE_* values, with these differences:
 * <ul>
 * <li>{@link BottomSheetCallback#getContentMaxHeight(int)} may cap how tall the expanded sheet is
 * (0 = the child's full height);</li>
 * <li>{@link BottomSheetCallback#onSlide(View, int, float)} also gets the sheet's top;</li>
 * <li>the nested scrolling child is looked up in the page a ViewPager shows now, not in the
 * offscreen pages it keeps;</li>
 * <li>{@link #dispatchState()} reports the current state again.</li>
 * </ul>
 */
public class CustomBottomSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * Callbacks of the sheet's state and position.
     */
    public abstract static class BottomSheetCallback {

        /**
         * @param newState one of BottomSheetBehavior.STATE_*
         */
        public abstract void onStateChanged(@NonNull View bottomSheet, int newState);

        /**
         * @param top         the sheet's top in the CoordinatorLayout
         * @param slideOffset 0 collapsed, 1 expanded, below 0 on the way to hidden
         */
        public abstract void onSlide(@NonNull View bottomSheet, int top, float slideOffset);

        /**
         * @param currentStatus the state the sheet is in now
         * @return the most the expanded sheet may show, or 0 or less for the child's full height
         */
        public abstract int getContentMaxHeight(int currentStatus);
    }

    // Hides when the top, projected HIDE_FRICTION seconds ahead, ends more than HIDE_THRESHOLD
    // peek heights below the collapsed top.
    private static final float HIDE_THRESHOLD = 0.5f;
    private static final float HIDE_FRICTION = 0.1f;

    /**
     * Cap, in pixels per second, for the velocity read in getYVelocity.
     */
    private final float mMaximumVelocity;
    private int mPeekHeight;
    private boolean mHideable;
    private boolean mSkipCollapsed;
    /**
     * Starts collapsed, so the first layout puts the sheet at the collapsed offset unless setState
     * changed this beforehand.
     */
    private int mState = STATE_COLLAPSED;
    private ViewDragHelper mViewDragHelper;
    private boolean mIgnoreEvents;
    /**
     * Direction of the last nested pre-scroll step: above 0 means the content was pushed up.
     * onStopNestedScroll uses it to pick the resting state.
     */
    private int mLastNestedScrollDy;
    /**
     * Set once a nested pre-scroll step has run, so onStopNestedScroll settles only after an
     * actual nested drag.
     */
    private boolean mNestedScrolled;
    /**
     * Parent height taken at each layout. The hidden top and the base of the expanded and
     * collapsed offsets come from it.
     */
    private int mParentHeight;
    /**
     * The sheet view, held weakly and refreshed on every layout. Until the first layout it is
     * null, and setState and dispatchState treat the sheet as not yet shown.
     */
    private WeakReference<V> mViewRef;
    /**
     * The view whose nested scrolls move the sheet. It is replaced on each ACTION_DOWN and on each
     * nested scroll start.
     */
    private WeakReference<View> mNestedScrollingChildRef;
    private BottomSheetCallback mCallback;
    private VelocityTracker mVelocityTracker;
    /**
     * Set only when the touch lands on the scrolling child. tryCaptureView and getYVelocity read
     * it.
     */
    private int mActivePointerId = ViewDragHelper.INVALID_POINTER;
    /**
     * Y of the last ACTION_DOWN. Both touch methods compare moves against it and the touch slop.
     */
    private int mInitialY;
    /**
     * True from a down on the scrolling child until up or cancel. While it is set, tryCaptureView
     * refuses, so the nested scroll path moves the sheet instead.
     */
    private boolean mTouchingScrollingChild;

    public CustomBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mMaximumVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    /**
     * Gets the behavior attached to view through its CoordinatorLayout layout params. It throws
     * IllegalArgumentException when view is not a CoordinatorLayout child or carries a different
     * behavior.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> CustomBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof CustomBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with CustomBottomSheetBehavior");
        }
        return (CustomBottomSheetBehavior<V>) behavior;
    }

    public void setBottomSheetCallback(BottomSheetCallback callback) {
        this.mCallback = callback;
    }

    public void setHideable(boolean hideable) {
        this.mHideable = hideable;
    }

    /**
     * Only matters when hideable: a sheet dragged down from expanded hides instead of stopping at
     * collapsed.
     */
    public void setSkipCollapsed(boolean skipCollapsed) {
        this.mSkipCollapsed = skipCollapsed;
    }

    /**
     * Height shown while collapsed. A collapsed sheet is laid out again at once.
     */
    public void setPeekHeight(int peekHeight) {
        // A negative peek height becomes 0. An unchanged value returns early, so no layout is
        // requested.
        peekHeight = Math.max(0, peekHeight);
        if (mPeekHeight == peekHeight) return;
        this.mPeekHeight = peekHeight;
        V child = mViewRef == null ? null : mViewRef.get();
        // Only a collapsed sheet sits at a peek-based offset. Expanded and hidden tops do not
        // depend on the peek height.
        if (child != null && mState == STATE_COLLAPSED) {
            child.requestLayout();
        }
    }

    public int getState() {
        return mState;
    }

    /**
     * Moves the sheet to STATE_COLLAPSED, STATE_EXPANDED or (when hideable) STATE_HIDDEN, animated
     * once the sheet has been laid out.
     */
    public void setState(final int state) {
        // The same state is ignored. A sheet that is dragging or settling still gets animated to
        // the requested state.
        if (state == mState) return;
        final V child = mViewRef == null ? null : mViewRef.get();
        // Before the first layout, any state other than collapsed, expanded or hidden (when
        // hideable) is dropped silently. After layout, startSettlingAnimation throws for those
        // states.
        if (child == null) {
            // Not laid out yet: the first layout puts the sheet there.
            if (state == STATE_COLLAPSED || state == STATE_EXPANDED || (mHideable && state == STATE_HIDDEN)) {
                this.mState = state;
            }
            return;
        }
        ViewParent parent = child.getParent();
        // The pending layout could move the sheet under the animation. Posting runs the settle
        // after it.
        if (parent != null && parent.isLayoutRequested() && ViewCompat.isAttachedToWindow(child)) {
            // Waits for the pending layout, which may still change the offsets.
            child.post(new Runnable() {
                @Override
                public void run() {
                    startSettlingAnimation(child, state);
                }
            });
        } else {
            startSettlingAnimation(child, state);
        }
    }

    /**
     * Sends the current state to the callback again, e.g. after the peek height changed while the
     * state stayed the same.
     */
    public void dispatchState() {
        V child = mViewRef == null ? null : mViewRef.get();
        if (child != null && mCallback != null) {
            mCallback.onStateChanged(child, mState);
        }
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        // Lets the sheet get window insets when its CoordinatorLayout asks for them.
        if (ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
            child.setFitsSystemWindows(true);
        }
        // Read before the parent lays the child out again, so a dragging or settling sheet can go
        // back to where the user or the animation left it.
        int savedTop = child.getTop();
        // Puts the child at its normal layout position. The offset below then moves it to the top
        // for the current state.
        parent.onLayoutChild(child, layoutDirection);
        mParentHeight = parent.getHeight();
        // Refreshed on each layout, since the parent can create a new child view.
        mViewRef = new WeakReference<>(child);
        int top;
        if (mState == STATE_EXPANDED) {
            top = getExpandedOffset();
        } else if (mState == STATE_HIDDEN) {
            top = mParentHeight;
        } else if (mState == STATE_COLLAPSED) {
            top = getCollapsedOffset();
        } else {
            // Dragging or settling: stays where it was.
            top = savedTop;
        }
        // The offset is the distance from the laid-out top. With a parent of 1000 px and a
        // collapsed offset of 800, a child laid out at 0 moves down 800.
        ViewCompat.offsetTopAndBottom(child, top - child.getTop());
        // The helper is made once and bound to this parent. Until the first layout, touch handling
        // skips every helper step.
        if (mViewDragHelper == null) {
            mViewDragHelper = ViewDragHelper.create(parent, mDragCallback);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        // A hidden view ignores the whole gesture, up to its next up or cancel.
        if (!child.isShown()) {
            mIgnoreEvents = true;
            return false;
        }
        int action = event.getActionMasked();
        // Each gesture starts with a fresh velocity tracker and no active pointer.
        if (action == MotionEvent.ACTION_DOWN) {
            reset();
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The gesture ends here. A gesture that was ignored clears its flag and is not
                // intercepted.
                mTouchingScrollingChild = false;
                mActivePointerId = ViewDragHelper.INVALID_POINTER;
                if (mIgnoreEvents) {
                    mIgnoreEvents = false;
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                mInitialY = (int) event.getY();
                // Looked up on each touch, since the shown page may have changed.
                View scroll = findScrollingChild(child);
                mNestedScrollingChildRef = new WeakReference<>(scroll);
                // Only a down inside the scrolling child's bounds records the pointer.
                // tryCaptureView then leaves that drag to nested scrolling.
                if (scroll != null && parent.isPointInChildBounds(scroll, x, mInitialY)) {
                    mActivePointerId = event.getPointerId(event.getActionIndex());
                    mTouchingScrollingChild = true;
                }
                // A touch is ignored when it is neither on the scrolling child nor on the sheet
                // itself.
                mIgnoreEvents = mActivePointerId == ViewDragHelper.INVALID_POINTER
                        && !parent.isPointInChildBounds(child, x, mInitialY);
                break;
            default:
                break;
        }
        // The helper intercepts once it decides to capture the sheet, which tryCaptureView allows.
        if (!mIgnoreEvents && mViewDragHelper != null && mViewDragHelper.shouldInterceptTouchEvent(event)) {
            return true;
        }
        // A vertical drag outside the scrolling child moves the sheet.
        View scroll = mNestedScrollingChildRef == null ? null : mNestedScrollingChildRef.get();
        // Example: with a touch slop of 24 px, a move 30 px from the initial Y outside the
        // scrolling child is intercepted, and onTouchEvent then captures the sheet.
        return action == MotionEvent.ACTION_MOVE && scroll != null && !mIgnoreEvents
                && mState != STATE_DRAGGING && mViewDragHelper != null
                && !parent.isPointInChildBounds(scroll, (int) event.getX(), (int) event.getY())
                && Math.abs(mInitialY - event.getY()) > mViewDragHelper.getTouchSlop();
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        // Events for a hidden sheet are not consumed, so they fall through to views behind it.
        if (!child.isShown()) {
            return false;
        }
        int action = event.getActionMasked();
        // A new down while a drag is still running is consumed and not handed to the helper.
        if (mState == STATE_DRAGGING && action == MotionEvent.ACTION_DOWN) {
            return true;
        }
        // The helper sees every event first, including the down that starts a new gesture.
        if (mViewDragHelper != null) {
            mViewDragHelper.processTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_DOWN) {
            reset();
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        // Captures the sheet by hand when the helper did not, once the drag passes the slop.
        if (action == MotionEvent.ACTION_MOVE && !mIgnoreEvents && mViewDragHelper != null
                && Math.abs(mInitialY - event.getY()) > mViewDragHelper.getTouchSlop()) {
            mViewDragHelper.captureChildView(child, event.getPointerId(event.getActionIndex()));
        }
        // The sheet consumes the gesture unless it was marked as ignored.
        return !mIgnoreEvents;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Only scrolls by touch move the sheet; the content's own flings are left alone.
        if (type != ViewCompat.TYPE_TOUCH || (axes & ViewCompat.SCROLL_AXIS_VERTICAL) == 0) {
            return false;
        }
        // Per-gesture state: onStopNestedScroll settles only if this gesture moved anything.
        mLastNestedScrollDy = 0;
        mNestedScrolled = false;
        // The view that starts scrolling is the scrolling child from now on.
        mNestedScrollingChildRef = new WeakReference<>(target);
        return true;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target,
                                  int dx, int dy, @NonNull int[] consumed, int type) {
        View scrollingChild = mNestedScrollingChildRef == null ? null : mNestedScrollingChildRef.get();
        // Scrolls from any view other than the current scrolling child leave the sheet and the
        // content alone.
        if (target != scrollingChild) return;
        int currentTop = child.getTop();
        int newTop = currentTop - dy;
        if (dy > 0) {
            // Upward: the sheet moves up first, until expanded.
            int expandedOffset = getExpandedOffset();
            if (newTop < expandedOffset) {
                // Example: top 500, dy 150, expanded offset 400. The new top 350 overshoots, so
                // only 100 is consumed. The sheet stops at 400 and the other 50 px scroll the
                // content.
                consumed[1] = currentTop - expandedOffset;
                ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                setStateInternal(STATE_EXPANDED);
            } else {
                consumed[1] = dy;
                ViewCompat.offsetTopAndBottom(child, -dy);
                setStateInternal(STATE_DRAGGING);
            }
        } else if (dy < 0 && !target.canScrollVertically(-1)) {
            // Downward: the content scrolls back to its top first, then the sheet moves down.
            int collapsedOffset = getCollapsedOffset();
            // A hideable sheet may go below the collapsed offset. Otherwise the step is cut at the
            // collapsed offset.
            if (newTop <= collapsedOffset || mHideable) {
                consumed[1] = dy;
                ViewCompat.offsetTopAndBottom(child, -dy);
                setStateInternal(STATE_DRAGGING);
            } else {
                // Example: top 750, dy -100, collapsed offset 800. consumed[1] is -50, so the
                // sheet moves down 50 and stops collapsed.
                consumed[1] = currentTop - collapsedOffset;
                ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                setStateInternal(STATE_COLLAPSED);
            }
        }
        // Reported even when nothing moved, for instance when the content still has room to scroll
        // up.
        dispatchOnSlide(child.getTop());
        // Only the last step's direction counts, so a gesture that ends moving up expands even if
        // most of it went down.
        mLastNestedScrollDy = dy;
        mNestedScrolled = true;
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                   @NonNull View target, int type) {
        // A sheet that stops exactly at the expanded top becomes expanded even if this nested
        // scroll never moved it.
        int expandedOffset = getExpandedOffset();
        if (child.getTop() == expandedOffset) {
            setStateInternal(STATE_EXPANDED);
            return;
        }
        View scrollingChild = mNestedScrollingChildRef == null ? null : mNestedScrollingChildRef.get();
        // Only a nested drag that moved the sheet settles it. Other stops keep the state the
        // pre-scroll steps set.
        if (target != scrollingChild || !mNestedScrolled) return;
        int collapsedOffset = getCollapsedOffset();
        int top;
        int targetState;
        // Last step upward: expand. Downward: hide if the projected top passes the hide threshold.
        // No movement: go to the nearer end. Otherwise collapse.
        if (mLastNestedScrollDy > 0) {
            top = expandedOffset;
            targetState = STATE_EXPANDED;
        } else if (mHideable && shouldHide(child, getYVelocity())) {
            top = mParentHeight;
            targetState = STATE_HIDDEN;
        } else if (mLastNestedScrollDy == 0 && nearerExpanded(child.getTop(), expandedOffset, collapsedOffset)) {
            top = expandedOffset;
            targetState = STATE_EXPANDED;
        } else {
            top = collapsedOffset;
            targetState = STATE_COLLAPSED;
        }
        // Not a captured view, so the helper slides it without release velocity.
        settle(child, top, targetState, false);
        mNestedScrolled = false;
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                    @NonNull View target, float velocityX, float velocityY) {
        // Until expanded, a fling of the content is taken as a fling of the sheet.
        View scrollingChild = mNestedScrollingChildRef == null ? null : mNestedScrollingChildRef.get();
        // Before the sheet is expanded, the content's fling is consumed and the sheet settles in
        // onStopNestedScroll. Once expanded, the fling is passed to the base Behavior.
        return target == scrollingChild && (mState != STATE_EXPANDED
                || super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY));
    }

    /**
     * Top of the expanded sheet: the child shows whole, or only as much as the callback's
     * content max height allows.
     */
    private int getExpandedOffset() {
        V child = mViewRef == null ? null : mViewRef.get();
        // Before the first layout there is no child, and the whole parent height counts as
        // visible.
        int visible = child == null ? mParentHeight : child.getHeight();
        // The callback gets the current state, so it can return a different cap for each state.
        int maxHeight = mCallback == null ? 0 : mCallback.getContentMaxHeight(mState);
        if (maxHeight > 0) {
            visible = Math.min(visible, maxHeight);
        }
        // Example: parent 1000, child 1000, content max height 600. The expanded top is 400.
        // Without a cap, or when the child is taller than the parent, it is 0.
        return Math.max(0, mParentHeight - visible);
    }

    /**
     * Top of the collapsed sheet, never above the expanded one.
     */
    private int getCollapsedOffset() {
        // Example: parent 1000 and peek 200 give max(800, 400) = 800. A peek of 700 would give
        // 300, which is above the expanded top, so the collapsed top stays at 400.
        return Math.max(mParentHeight - mPeekHeight, getExpandedOffset());
    }

    private void startSettlingAnimation(View child, int state) {
        int top;
        if (state == STATE_COLLAPSED) {
            top = getCollapsedOffset();
        } else if (state == STATE_EXPANDED) {
            top = getExpandedOffset();
        } else if (mHideable && state == STATE_HIDDEN) {
            top = mParentHeight;
        } else {
            // Reached only through a posted or direct call from setState with a state the sheet
            // cannot rest in, or STATE_HIDDEN while not hideable.
            throw new IllegalArgumentException("Illegal state argument: " + state);
        }
        settle(child, top, state, false);
    }

    /**
     * Slides the child to top (the captured child when released from a drag), then enters
     * targetState.
     */
    private void settle(View child, int top, int targetState, boolean captured) {
        // settleCapturedViewAt needs a captured view and uses its release velocity.
        // smoothSlideViewTo can slide any child of the parent.
        boolean moving = captured ? mViewDragHelper.settleCapturedViewAt(child.getLeft(), top)
                : mViewDragHelper.smoothSlideViewTo(child, child.getLeft(), top);
        // False means the child is already at top, so the target state is entered at once and no
        // animation is posted.
        if (moving) {
            setStateInternal(STATE_SETTLING);
            ViewCompat.postOnAnimation(child, new SettleRunnable(child, targetState));
        } else {
            setStateInternal(targetState);
        }
    }

    private void setStateInternal(int state) {
        // Repeats are dropped, so the callback hears each change once. dispatchState is the way to
        // report the same state again.
        if (mState == state) return;
        mState = state;
        dispatchState();
    }

    private void reset() {
        mActivePointerId = ViewDragHelper.INVALID_POINTER;
        if (mVelocityTracker != null) {
            // The tracker goes back to the pool. The next event obtains a new one.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /** Whether a sheet at this top is nearer the expanded than the collapsed position. */
    private static boolean nearerExpanded(int top, int expandedOffset, int collapsedOffset) {
        // A tie goes to collapsed: with expanded 400 and collapsed 800, a top of 600 collapses and
        // 599 expands.
        return Math.abs(top - expandedOffset) < Math.abs(top - collapsedOffset);
    }

    private boolean shouldHide(View child, float yvel) {
        // With skip-collapsed set, any downward release or nested stop of a hideable sheet hides
        // it, even from above the collapsed offset.
        if (mSkipCollapsed) return true;
        int collapsedOffset = getCollapsedOffset();
        if (child.getTop() < collapsedOffset) {
            // It should not hide, but collapse.
            return false;
        }
        // Example: collapsed 800, peek 200, top 850, velocity 1000 px/s. The projected top is 950,
        // and |950 - 800| / 200 = 0.75 > 0.5, so the sheet hides.
        float newTop = child.getTop() + yvel * HIDE_FRICTION;
        return Math.abs(newTop - collapsedOffset) / (float) mPeekHeight > HIDE_THRESHOLD;
    }

    private float getYVelocity() {
        if (mVelocityTracker == null) return 0;
        // Units of 1000 give pixels per second, capped at the system's maximum fling velocity.
        mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
        return mVelocityTracker.getYVelocity(mActivePointerId);
    }

    /**
     * First view, depth first, that can scroll nested; inside a ViewPager only its shown page is
     * searched.
     */
    private View findScrollingChild(View view) {
        // Checked before the children, so the first nested-scrolling view in depth-first order
        // wins, and that can be the sheet itself.
        if (ViewCompat.isNestedScrollingEnabled(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                View child = group.getChildAt(i);
                if (group instanceof ViewPager) {
                    // The shown page is the one at the pager's scrolled left edge.
                    int left = group.getScrollX() + group.getPaddingLeft();
                    // Example: pages 1080 px wide at lefts 0, 1080 and 2160, with scrollX 1080 and
                    // no padding. Only the page spanning 1080 to 2160 is searched.
                    if (child.getLeft() > left || child.getRight() <= left) continue;
                }
                View scrolling = findScrollingChild(child);
                if (scrolling != null) {
                    return scrolling;
                }
            }
        }
        return null;
    }

    private void dispatchOnSlide(int top) {
        V bottomSheet = mViewRef == null ? null : mViewRef.get();
        if (bottomSheet != null && mCallback != null) {
            int collapsedOffset = getCollapsedOffset();
            float offset;
            // Below the collapsed top, the offset is scaled over the distance down to the parent
            // bottom: collapsed 800, parent 1000, top 900 gives -0.5.
            if (top > collapsedOffset) {
                // Above it, the offset is scaled over collapsed to expanded: collapsed 800,
                // expanded 400, top 600 gives 0.5.
                offset = (float) (collapsedOffset - top) / (mParentHeight - collapsedOffset);
            } else {
                offset = (float) (collapsedOffset - top) / (collapsedOffset - getExpandedOffset());
            }
            mCallback.onSlide(bottomSheet, top, offset);
        }
    }

    private final ViewDragHelper.Callback mDragCallback = new ViewDragHelper.Callback() {

        // Refuses while a drag is already running or while the down is on the scrolling child. The
        // scrolling child is left to nested scrolling.
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            if (mState == STATE_DRAGGING || mTouchingScrollingChild) {
                return false;
            }
            // Applies only to the pointer recorded on the scrolling child.
            if (mState == STATE_EXPANDED && mActivePointerId == pointerId) {
                // The content scrolls back to its top before the sheet can be dragged down.
                View scroll = mNestedScrollingChildRef == null ? null : mNestedScrollingChildRef.get();
                if (scroll != null && scroll.canScrollVertically(-1)) {
                    return false;
                }
            }
            // Only the laid-out sheet can be captured, never another child of the
            // CoordinatorLayout.
            return mViewRef != null && mViewRef.get() == child;
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            dispatchOnSlide(top);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Only the start of a drag changes the state here. Settling and idle states come from
            // settle and SettleRunnable.
            if (state == ViewDragHelper.STATE_DRAGGING) {
                setStateInternal(STATE_DRAGGING);
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int expandedOffset = getExpandedOffset();
            int collapsedOffset = getCollapsedOffset();
            int currentTop = releasedChild.getTop();
            int top;
            int targetState;
            // Y grows downward, so a negative velocity is a fling up.
            if (yvel < 0) {
                // Flung up.
                top = expandedOffset;
                targetState = STATE_EXPANDED;
            } else if (mHideable && shouldHide(releasedChild, yvel)
                    && (currentTop > collapsedOffset || Math.abs(xvel) < Math.abs(yvel))) {
                top = mParentHeight;
                targetState = STATE_HIDDEN;
            } else if ((yvel == 0 || Math.abs(xvel) > Math.abs(yvel))
                    && nearerExpanded(currentTop, expandedOffset, collapsedOffset)) {
                // Released without a vertical fling, nearer expanded than collapsed.
                top = expandedOffset;
                targetState = STATE_EXPANDED;
            } else {
                top = collapsedOffset;
                targetState = STATE_COLLAPSED;
            }
            // Example: expanded 400, collapsed 800, released at 550 with no velocity. |150| <
            // |250|, so the sheet expands.
            settle(releasedChild, top, targetState, true);
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // The sheet can be dragged from the expanded top down to the collapsed top, or to the
            // parent bottom when hideable.
            return MathUtils.clamp(top, getExpandedOffset(), mHideable ? mParentHeight : getCollapsedOffset());
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Horizontal drags never move the sheet.
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // A non-zero range lets the helper capture vertical drags. The value matches the
            // lowest allowed top.
            return mHideable ? mParentHeight : getCollapsedOffset();
        }
    };

    /**
     * Drives the settling animation frame by frame, then enters the target state.
     */
    private class SettleRunnable implements Runnable {
        private final View mView;
        private final int mTargetState;

        SettleRunnable(View view, int targetState) {
            this.mView = view;
            this.mTargetState = targetState;
        }

        @Override
        public void run() {
            // Posts itself on each animation frame while the helper is still moving the view, then
            // enters the target state once.
            if (mViewDragHelper != null && mViewDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(mView, this);
            } else {
                setStateInternal(mTargetState);
            }
        }
    }
}
