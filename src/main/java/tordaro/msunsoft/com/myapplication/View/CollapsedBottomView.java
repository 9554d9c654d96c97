/*
 * Zero-size marker view that still takes its place in a layout, so its top edge can be read as the
 * lower limit of the content shown while the bottom sheet is collapsed.
 */
package tordaro.msunsoft.com.myapplication.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Marker put in a bottom content layout: its top is where the part that stays visible while the
 * bottom sheet is collapsed ends (see BaseMainSubTabFragment.collapsedDisplayHeight()).
 * It draws nothing and takes no space.
 */
public class CollapsedBottomView extends View {

    public CollapsedBottomView(Context context) {
        super(context);
    }

    public CollapsedBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent still gives the view a position, and only that position matters, so it
        // reports no size whatever width and height specs it is given.
        setMeasuredDimension(0, 0);
    }
}
