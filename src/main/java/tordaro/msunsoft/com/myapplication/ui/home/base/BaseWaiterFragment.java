/*
 * Grows and shrinks one section of a bottom-sheet page as the sheet moves. After the view is
 * created, it measures the natural height of cl_state_content. It then gives that section its full
 * height when expanded, 0 when collapsed, and a proportional height while dragging. Dividers in
 * the content parent are shown only when the sheet is expanded. amendCollapsedHeight subtracts the
 * section and its dividers so the cached collapsed height matches the collapsed layout.
 */
package tordaro.msunsoft.com.myapplication.ui.home.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.view.ViewGroup;

import tordaro.msunsoft.com.myapplication.R;

public abstract class BaseWaiterFragment extends BaseMainSubTabFragment {
    private View mCtStateContent;
    private int mCtContentHeight;
    protected LinearLayoutCompat mLlContentParent;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCtStateContent = view.findViewById(R.id.cl_state_content);
        // Posted so the measure runs after the view is attached; until then mCtContentHeight stays
        // 0.
        mCtStateContent.post(new Runnable() {
            @Override
            public void run() {
                // 获取内容的高度
                mCtStateContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // UNSPECIFIED in both directions yields the height the content wants with no
                // limit.
                mCtContentHeight = mCtStateContent.getMeasuredHeight();
            }
        });
        mLlContentParent = view.findViewById(R.id.cos_pack_person_root);
    }

    @LayoutRes
    @Override
    protected int getLayoutResourceId(@Nullable Bundle savedInstanceState) {
        return R.layout.home_fragment_main_tab_part_time_waiter;
    }

    @Override
    protected void onBottomExpanded() {
        mLlContentParent.setShowDividers(LinearLayoutCompat.SHOW_DIVIDER_MIDDLE);
        ViewGroup.LayoutParams layoutParams = mCtStateContent.getLayoutParams();
        // setLayoutParams is skipped when the height is already right, which avoids a needless
        // layout request.
        if (layoutParams.height != mCtContentHeight) {
            layoutParams.height = mCtContentHeight;
            mCtStateContent.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected int amendCollapsedHeight(int height) {
        boolean isExpanded = getBottomCallback().getBottomCollapseState() == BottomSheetBehavior.STATE_EXPANDED; // 是否展开状态
        // When the sheet is expanded, the summed offset includes the open section and the visible
        // dividers, so they are removed. Example: offset 500, section 300, collapsed view at index
        // 2 and a divider of 1 give 500 - 300 - 2 = 198.
        if (isExpanded) {
            height -= mCtContentHeight;
            Drawable divider = mLlContentParent.getDividerDrawable();
            if (divider != null) {
                // With middle dividers, one divider sits before each child after the first, so the
                // child at index N has N dividers above it.
                height -= ((mLlContentParent.indexOfChild(getCollapsedView())) * divider.getIntrinsicHeight());
            }
        }
        return height;
    }

    @Override
    protected void onBottomCollapsed() {
        mLlContentParent.setShowDividers(LinearLayoutCompat.SHOW_DIVIDER_NONE);
        ViewGroup.LayoutParams layoutParams = mCtStateContent.getLayoutParams();
        if (layoutParams.height != 0) {
            layoutParams.height = 0;
            mCtStateContent.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onBottomDragging(int top, float slideOffset) {
        ViewGroup.LayoutParams layoutParams = mCtStateContent.getLayoutParams();
        // Example: a section of 300 at offset 0.4 gives a height of 120.
        layoutParams.height = Math.round(mCtContentHeight * slideOffset);
        mCtStateContent.setLayoutParams(layoutParams);
    }
}
